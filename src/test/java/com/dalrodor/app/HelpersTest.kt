/*
 * Robolectric tests for shared helpers: ProgressD's single loading dialog, the view animation
 * extensions, the toolbar up-button lookup and AdsManager's ad callbacks. Each test runs against a
 * fresh HomeActivity from startHome() and moves time with idle(), so animations, dialog
 * transactions and timeouts happen only when the looper is advanced.
 */
package com.dalrodor.app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.app.shfaa.extintions.circularReveal
import com.app.shfaa.extintions.collapseWidth
import com.app.shfaa.extintions.expandWidth
import com.app.shfaa.extintions.getUpBtn
import com.app.shfaa.extintions.showFade
import com.app.shfaa.extintions.slideX
import com.app.shfaa.extintions.slideY
import com.dalrodor.app.ui.dialog.progress.ProgressD
import com.dalrodor.app.utils.AdsManager
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own HomeActivity.
     */
    private val home = startHome()

    /**
     * Counts the fragments whose dialog is on screen, which catches a second loading dialog that a
     * reused reference would hide.
     */
    private fun shownDialogs() = home.supportFragmentManager.fragments.count { (it as DialogFragment).dialog?.isShowing == true }

    @Test
    fun progressDialogShowsOnceHidesAndTimesOut() {
        ProgressD.showLoading(home)
        idle()
        // The dialog is expected to exist once idle() has run the fragment transaction, and its
        // message defaults to Loading….
        val dialog = ProgressD.getmProgressDialog()!!
        assertEquals("Loading…", dialog.dialog!!.findViewById<TextView>(R.id.message).text)
        // A second showLoading while one is showing must reuse the same dialog and leave only one
        // on screen.
        ProgressD.showLoading(home)
        idle()
        assertSame(dialog, ProgressD.getmProgressDialog())
        assertEquals(1, shownDialogs())
        ProgressD.hidePD()
        idle()
        assertEquals(0, shownDialogs())
        ProgressD.showLoading(home)
        // Ten seconds of looper time with no hidePD are expected to close the dialog and clear the
        // reference.
        idle(10000)
        assertNull(ProgressD.getmProgressDialog())
        assertEquals(0, shownDialogs())
    }

    @Test
    fun hidePDLeavesNoDialogAfterTwoMessages() {
        // Two messages in a row followed by one hidePD must still leave nothing on screen.
        ProgressD.showPD(home, "first")
        idle()
        ProgressD.showPD(home, "second")
        idle()
        ProgressD.hidePD()
        idle()
        assertEquals(0, shownDialogs())
    }

    @Test
    fun viewHelpersEndWherePromised() {
        val view = TextView(home).apply { text = "helper" }
        // Placed in the content frame at 200 by 100, so the width helpers have a width to change.
        home.findViewById<ViewGroup>(android.R.id.content).addView(view, FrameLayout.LayoutParams(200, 100))
        idle()
        var finished = 0
        view.alpha = 0f
        view.visibility = View.INVISIBLE
        // showFade and circularReveal take no callback, so finished counts only slideX, slideY,
        // expandWidth and collapseWidth, four in all.
        view.showFade()
        view.slideX(50f) { finished++ }
        view.slideY(70f) { finished++ }
        // One second lets the fade and slides end; x and y are then expected to be exactly 50 and
        // 70.
        idle(1000)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(1f, view.alpha)
        assertEquals(50f, view.x)
        assertEquals(70f, view.y)
        view.visibility = View.INVISIBLE
        view.circularReveal(Color.RED)
        idle(1000)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(Color.RED, (view.background as ColorDrawable).color)
        view.expandWidth { finished++ }
        idle(1000)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.layoutParams.width)
        view.collapseWidth { finished++ }
        idle(1000)
        assertEquals(View.GONE, view.visibility)
        assertEquals(4, finished)

        val toolbar = Toolbar(home)
        // getUpBtn is expected to return null until a navigation icon makes the toolbar create its
        // button.
        assertNull(toolbar.getUpBtn())
        toolbar.navigationIcon = ColorDrawable(Color.BLACK)
        assertTrue(toolbar.getUpBtn() is ImageButton)
    }

    @Test
    fun interstitialLoadsThenOpensAndCloses() {
        // Status codes are recorded in the order AdsManager reports them.
        val reports = mutableListOf<Int>()
        AdsManager.LoadAd(home) { reports += it }
        idle()
        AdsManager.showAd()
        assertEquals(listOf(AdsManager.Loaded, AdsManager.Opened, AdsManager.Closed), reports)
    }

    @Test
    fun bannerStaysHiddenUntilLoaded() {
        val banner = AdView(home).apply { adUnitId = "banner" }
        FrameLayout(home).addView(banner)
        AdsManager.loadBanner(banner)
        // The banner stays GONE until the looper runs the load result.
        assertEquals(View.GONE, banner.visibility)
        idle()
        assertEquals(View.VISIBLE, banner.visibility)
    }

    @Test
    fun bigBannerWithEmptyIdNeverCallsOnLoad() {
        var loaded = false
        AdsManager.getBigBanner(home) { loaded = true }
        idle()
        assertFalse(loaded)
    }
}
