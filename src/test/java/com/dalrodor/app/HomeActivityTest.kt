/*
 * Robolectric tests for HomeActivity's globe WebView, its buttons, its offline screen and its
 * WebViewClient, plus top-level helpers that the other test files share. Tests call the activity's
 * WebViewClient methods directly to play page events. They read what the activity started from
 * Robolectric's record of started intents.
 */
package com.dalrodor.app

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dalrodor.app.ui.HomeActivity
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the activity through create, start and resume, then drains the main looper, so posted work
 * is done before a test looks.
 */
fun startHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }

/**
 * Robolectric's paused main looper runs tasks only when told to. idleFor advances its clock by
 * millis and runs everything due, and 0 runs only what is due now.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun HomeActivity.web(): WebView = findViewById(R.id.mWebView)

/**
 * Clicks, then waits one second of looper time so that click animations and posted work finish.
 */
fun HomeActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle(1000) }

fun HomeActivity.visibility(id: Int) = findViewById<View>(id).visibility

/**
 * Takes the next started intent off Robolectric's queue, so each call returns a later one, or null
 * when none is left.
 */
fun HomeActivity.nextStarted(): Intent = shadowOf(this).nextStartedActivity

/**
 * Unwraps a chooser: the intent to choose a target for sits in EXTRA_INTENT.
 */
fun Intent.chosen(): Intent = getParcelableExtra(Intent.EXTRA_INTENT)!!

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val home = startHome()
    private val client = shadowOf(home.web()).webViewClient

    /**
     * A minimal WebResourceRequest; passing false for mainFrame makes it a subresource such as an
     * image.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun globeStartLoadsBaseUrlUnderOverlayThatFadesOnFinish() {
        assertEquals(View.VISIBLE, home.visibility(R.id.progerss))
        assertTrue(home.web().settings.javaScriptEnabled)
        assertEquals(home.baseUrl, home.web().url)
        // Plays the page-finished event; the overlay is expected to be gone once its fade has had
        // a second.
        client.onPageFinished(home.web(), home.baseUrl)
        idle(1000)
        assertEquals(View.GONE, home.visibility(R.id.progerss))
    }

    @Test
    fun shareOffersAppNameAndStoreLink() {
        home.tap(R.id.share)
        val chooser = home.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // This is the exact text, with both spaces between the name and the link.
        assertEquals("DalroDor  https://play.google.com/store/apps/details?id=com.earthweather.app",
                chooser.chosen().getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun moreTogglesMenuAndPrivacyOpensPolicy() {
        home.tap(R.id.more)
        assertEquals(View.VISIBLE, home.visibility(R.id.menu))
        home.tap(R.id.more)
        assertEquals(View.GONE, home.visibility(R.id.menu))
        home.tap(R.id.more)
        home.tap(R.id.privacy)
        // Privacy is expected to open the policy page and close the menu.
        assertEquals(Uri.parse("http://privacy.example/privacypolicy.html"), home.nextStarted().data)
        assertEquals(View.GONE, home.visibility(R.id.menu))
    }

    @Test
    fun backReturnsToGlobeThenLeaves() {
        // Moving away from the globe makes the first back return to baseUrl instead of closing the
        // activity.
        home.gotoLoc(30.0, 31.2, 3000)
        home.onBackPressed()
        assertEquals(home.baseUrl, home.web().url)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun retryBringsGlobeBackOnlyOnceOnline() {
        val manager = home.getSystemService(ConnectivityManager::class.java)
        val connectivity = shadowOf(manager)
        val network = manager.activeNetworkInfo
        // With no active network, Utils.isOnline returns false, so the activity started next opens
        // offline. The saved info is restored later to go online again.
        connectivity.setActiveNetworkInfo(null)
        val offline = startHome()
        assertEquals(View.VISIBLE, offline.visibility(R.id.noNetLay))
        offline.tap(R.id.retry)
        assertEquals(View.VISIBLE, offline.visibility(R.id.noNetLay))
        assertEquals(View.GONE, offline.visibility(R.id.mWebView))
        connectivity.setActiveNetworkInfo(network)
        offline.tap(R.id.retry)
        assertEquals(View.GONE, offline.visibility(R.id.noNetLay))
        assertEquals(View.VISIBLE, offline.visibility(R.id.mWebView))
        assertEquals(offline.baseUrl, offline.web().url)
    }

    @Test
    fun pageLoadErrorWhileOnlineShows404PageButImageErrorDoesNot() {
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "lookup failed"
        }
        // A failed request that is not for the main frame must not replace the page.
        client.onReceivedError(home.web(), request(home.baseUrl + "logo.png", false), error)
        assertEquals(home.baseUrl, home.web().url)
        client.onReceivedError(home.web(), request(home.baseUrl), error)
        // A main-frame failure switches to the bundled 404 page.
        assertEquals("file:///android_asset/404.html", home.web().url)
    }

    @Test
    fun killedRendererGetsNewWebViewOnGlobe() {
        val old = home.web()
        // didCrash false describes a renderer the system killed. Returning true tells WebView the
        // app handled it, and a new WebView must then take the old one's id and reload the globe.
        assertTrue(client.onRenderProcessGone(old, object : RenderProcessGoneDetail() {
            override fun didCrash() = false
            override fun rendererPriorityAtExit() = WebView.RENDERER_PRIORITY_BOUND
        }))
        assertTrue(shadowOf(old).wasDestroyCalled())
        assertNotSame(old, home.web())
        assertEquals(home.baseUrl, home.web().url)
    }

    @Test
    fun mailtoLinksAddressTheLinksOwnAddress() {
        assertTrue(client.shouldOverrideUrlLoading(home.web(), request("mailto:a@b.c")))
        assertArrayEquals(arrayOf("a@b.c"), home.nextStarted().chosen().getStringArrayExtra(Intent.EXTRA_EMAIL))
        // Both shouldOverrideUrlLoading overloads, request and string, must address the mail to
        // the link's own address.
        client.shouldOverrideUrlLoading(home.web(), "mailto:d@e.f")
        assertArrayEquals(arrayOf("d@e.f"), home.nextStarted().chosen().getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun socialLinkOpensFixedProfile() {
        // false is expected even though the fixed profile page opens.
        assertFalse(client.shouldOverrideUrlLoading(home.web(), "https://twitter.com/intent/tweet"))
        assertEquals(Uri.parse("https://twitter.com/Example_App"), home.nextStarted().data)
    }

    @Test
    fun searchResultMovesGlobeOnlyWhenOk() {
        home.tap(R.id.search)
        val search = shadowOf(home).nextStartedActivityForResult
        assertEquals(home.PLACE_AUTOCOMPLETE_REQUEST_CODE, search.requestCode)
        assertEquals(PlaceAutocomplete.ACTION, search.intent.action)
        val url = home.web().url
        // An error result and a cancel must both leave the URL unchanged.
        shadowOf(home).receiveResult(search.intent, PlaceAutocomplete.RESULT_ERROR,
                Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, Status(13, "failed")))
        shadowOf(home).receiveResult(search.intent, Activity.RESULT_CANCELED, null)
        assertEquals(url, home.web().url)
        shadowOf(home).receiveResult(search.intent, Activity.RESULT_OK, Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, "Cairo")
                .putExtra(PlaceAutocomplete.EXTRA_LAT_LNG, LatLng(30.0, 31.2)))
        // Longitude comes first, then latitude, then 3000: LatLng(30.0, 31.2) gives
        // orthographic=31.2,30.0,3000.
        assertEquals(home.baseUrl + "orthographic=31.2,30.0,3000", home.web().url)
    }
}
