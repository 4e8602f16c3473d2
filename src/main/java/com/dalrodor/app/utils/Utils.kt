/*
 * Reports connectivity: isOnline is true only when an active network exists and is connected, and
 * no active network counts as offline.
 */
package com.dalrodor.app.utils

import android.content.Context
import android.net.ConnectivityManager

object Utils {

    /**
     * True when the active network is connected.
     */
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
