package com.dalrodor.app.utils.permission

import android.content.Context

/**
 * Receives what Permissions.check found out.
 */
abstract class PermissionHandler {

    /**
     * Called when every requested permission is granted, either at once or after the request.
     */
    abstract fun onGranted()

    /**
     * Does nothing by default.
     */
    open fun onDenied(context: Context, deniedPermissions: ArrayList<String>) {
    }

    /**
     * For permissions that were already blocked before this request. Returning false lets
     * Permissions offer the app's settings page.
     */
    open fun onBlocked(context: Context, blockedList: ArrayList<String>): Boolean {
        // The default false makes Permissions show the dialog that leads to the app's settings
        // page.
        return false
    }

    /**
     * For permissions that the user blocked ("don't ask again") in this request.
     */
    open fun onJustBlocked(context: Context, justBlockedList: ArrayList<String>, deniedPermissions: ArrayList<String>) {
        // By default a new block is reported as a plain denial, with the full denied list.
        onDenied(context, deniedPermissions)
    }
}
