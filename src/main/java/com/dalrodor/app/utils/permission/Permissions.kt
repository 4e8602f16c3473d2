/*
 * Requests runtime permissions through a separate activity, so the result comes back there and not
 * to the caller. check() either calls onGranted at once, or it parks a Request in pending and
 * starts PermissionsActivity. That activity takes the Request in onCreate, asks, clears pending on
 * the result and calls one handler method. The "Permissions" SharedPreferences file records which
 * permissions were asked before, so that a permission with no rationale can be told apart as
 * blocked rather than never asked.
 */
package com.dalrodor.app.utils.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dalrodor.app.R

object Permissions {

    internal class Request(
        val context: Context,
        val permissions: Array<String>,
        val rationale: String?,
        val options: Options,
        val handler: PermissionHandler
    )

    /**
     * The request that PermissionsActivity is making; only one is made at a time.
     */
    internal var pending: Request? = null

    class Options {
        internal var rationaleDialogTitle = "Permissions Required"

        fun setRationaleDialogTitle(title: String) = apply { rationaleDialogTitle = title }
    }

    /**
     * Calls handler.onGranted() at once when every permission is granted. Otherwise
     * PermissionsActivity asks for them, after the rationale where Android says to show one, and
     * hands the result to handler.
     */
    fun check(context: Context, permissions: Array<String>, rationale: String?, options: Options, handler: PermissionHandler) {
        if (permissions.all { granted(context, it) }) {
            handler.onGranted()
            return
        }
        // There is a single slot: a check() made while another is pending replaces its Request.
        pending = Request(context, permissions, rationale, options, handler)
        context.startActivity(Intent(context, PermissionsActivity::class.java))
    }

    internal fun granted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Makes the system request for Permissions.check, so that the result comes back here. A
 * permission counts as blocked when it has been asked for before and Android offers no rationale
 * for it any more.
 */
class PermissionsActivity : Activity() {
    private lateinit var request: Permissions.Request
    private lateinit var blockedBefore: List<String>
    private val asked by lazy { getSharedPreferences("Permissions", MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no pending request, for example after a result has already cleared it, the activity
        // finishes without asking.
        request = Permissions.pending ?: return finish()
        val denied = request.permissions.filter { !Permissions.granted(this, it) }
        // A permission is blocked before this request when it was asked earlier and Android offers
        // no rationale now. A permission never asked has no rationale either, which is why the
        // asked flag is needed.
        blockedBefore = denied.filter { asked.getBoolean(it, false) && !rationale(it) }
        // The rationale dialog appears only when a rationale text is given and Android offers a
        // rationale for at least one denied permission. Cancelling it skips the system request and
        // reports the current state through onRequestPermissionsResult.
        if (request.rationale != null && denied.any { rationale(it) }) {
            AlertDialog.Builder(this)
                    .setTitle(request.options.rationaleDialogTitle)
                    .setMessage(request.rationale)
                    .setPositiveButton(android.R.string.ok) { _, _ -> ask(denied) }
                    .setOnCancelListener { onRequestPermissionsResult(0, arrayOf(), intArrayOf()) }
                    .show()
        } else {
            ask(denied)
        }
    }

    private fun ask(denied: List<String>) {
        // Marked before the request, so a later check can count a permission without a rationale
        // as blocked.
        denied.forEach { asked.edit().putBoolean(it, true).apply() }
        ActivityCompat.requestPermissions(this, denied.toTypedArray(), 1)
    }

    private fun rationale(permission: String) = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Pending is cleared and the activity finishes before the handler runs, which is why the
        // settings dialog below is built on the caller's context and not on this finishing
        // activity.
        Permissions.pending = null
        finish()
        val context = request.context
        val handler = request.handler
        // The outcome is recomputed from what is granted now, and grantResults is not read; that
        // is what lets the cancel path pass empty arrays.
        val denied = ArrayList(request.permissions.filter { !Permissions.granted(this, it) })
        val blocked = ArrayList(denied.filter { !rationale(it) })
        val justBlocked = ArrayList(blocked - blockedBefore.toSet())
        // The first matching case wins. Example: a permission denied with "don't ask again" is
        // blocked but not in blockedBefore, so onJustBlocked runs. On the next check it is in
        // blockedBefore, so only blocked is non-empty and onBlocked runs, and its default of false
        // shows the settings dialog.
        when {
            denied.isEmpty() -> handler.onGranted()
            justBlocked.isNotEmpty() -> handler.onJustBlocked(context, justBlocked, denied)
            blocked.isNotEmpty() -> if (!handler.onBlocked(context, blocked)) {
                AlertDialog.Builder(context)
                        .setTitle(request.options.rationaleDialogTitle)
                        .setMessage(R.string.permBlocked)
                        .setPositiveButton(R.string.settings) { _, _ ->
                            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.packageName, null)))
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            }
            else -> handler.onDenied(context, denied)
        }
    }
}
