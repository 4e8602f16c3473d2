/*
 * Asks for the fine and coarse location permissions as soon as an instance is built and, once they
 * are granted, reads the fused provider's last known location and passes it to the callback.
 * Denial and blocking are handled by empty handlers, so the callback then never runs. The get
 * factory only calls the constructor; construction itself starts the work, so the returned object
 * need not be kept.
 */
package com.dalrodor.app.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.dalrodor.app.R
import com.dalrodor.app.utils.permission.PermissionHandler
import com.dalrodor.app.utils.permission.Permissions

class SpLocation(
    private var mCntx: Activity,
    callback: (Location) -> Unit
) {

    val mCallback = callback

    companion object {
        fun get(context: Activity, callback: (Location) -> Unit) = SpLocation(context, callback)
    }

    /**
     * This is declared above init, so it is already set when onGranted calls locate from inside
     * that block.
     */
    private val client = LocationServices.getFusedLocationProviderClient(mCntx)


    init {

        Permissions.check(
            mCntx,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            mCntx.getString(R.string.askLoc),
            Permissions.Options().setRationaleDialogTitle("Info"),
            object : PermissionHandler() {
                // This is the only path that leads to the callback.
                override fun onGranted() {
                    locate()
                }

                override fun onDenied(context: Context, deniedPermissions: ArrayList<String>) {

                }

                override fun onBlocked(
                    context: Context,
                    blockedList: ArrayList<String>
                ): Boolean {
                    return false
                }

                override fun onJustBlocked(
                    context: Context,
                    justBlockedList: ArrayList<String>,
                    deniedPermissions: ArrayList<String>
                ) {

                }
            })
    }

    private fun locate() {
        // The listener is tied to the activity, so it is dropped when the activity stops. The last
        // known location may be null, or the request may fail, and then the callback is skipped.
        client.lastLocation.addOnCompleteListener(mCntx) {
            if (it.isSuccessful) it.result?.let { mCallback(it) }
        }
    }


}
