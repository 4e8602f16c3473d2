/*
 * Robolectric tests for the myLoc button, which asks for fine and coarse location through
 * Permissions and then moves the globe to the last known GPS location. Each answer is given by
 * calling PermissionsActivity.onRequestPermissionsResult directly.
 */
package com.dalrodor.app

import android.Manifest
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.dalrodor.app.utils.permission.PermissionsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MyLocationTest {
    private val home = startHome()
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * Latitude 30.0 and longitude 31.2 appear in the URL with longitude first.
     */
    private val globeThere = home.baseUrl + "orthographic=31.2,30.0,3000"

    private fun setLastKnownLocation() {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.0
            longitude = 31.2
        }
        shadowOf(home.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /** Taps myLoc, lets PermissionsActivity make the request, and answers it. */
    private fun tapAndAnswer(grant: Boolean) {
        home.tap(R.id.myLoc)
        // Builds PermissionsActivity from the intent that myLoc started, so it takes the pending
        // request in onCreate as it would on a device.
        val ask = Robolectric.buildActivity(PermissionsActivity::class.java, home.nextStarted()).setup().get()
        assertArrayEquals(permissions, shadowOf(ask).lastRequestedPermission.requestedPermissions)
        // Clears leftover started intents, so the next nextStarted() sees only what the answer
        // starts.
        shadowOf(home.application).clearNextStartedActivities()
        if (grant) shadowOf(home.application).grantPermissions(*permissions)
        // The result array is not read; PermissionsActivity checks what is granted now, which
        // grant set just above.
        ask.onRequestPermissionsResult(1, permissions, IntArray(2))
        idle()
    }

    @Test
    fun grantedMyLocMovesGlobeToLastKnownLocation() {
        shadowOf(home.application).grantPermissions(*permissions)
        val url = home.web().url
        home.tap(R.id.myLoc)
        // With the permissions granted but no last known location, the globe does not move.
        assertEquals(url, home.web().url)
        setLastKnownLocation()
        home.tap(R.id.myLoc)
        assertEquals(globeThere, home.web().url)
    }

    @Test
    fun myLocAsksFirstAndMovesOnlyWhenGranted() {
        setLastKnownLocation()
        val url = home.web().url
        tapAndAnswer(grant = false)
        assertEquals(url, home.web().url)
        // With no rationale offered, the first denial counts as just blocked. On the second, both
        // permissions were asked before and count as blocked, so the settings dialog appears.
        tapAndAnswer(grant = false)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, home.nextStarted().action)
        tapAndAnswer(grant = true)
        assertEquals(globeThere, home.web().url)
    }
}
