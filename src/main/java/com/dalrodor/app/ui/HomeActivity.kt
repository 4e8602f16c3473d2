/*
 * Hosts a full-screen WebView that shows the page at baseUrl, surrounded by app controls for
 * locate-me, place search, share, a privacy link and a slide-out menu. configWeb sets up the
 * WebView and loads baseUrl when the device is online; otherwise it swaps in the no-network
 * layout. onCreate, the retry button and renderer recovery all go through configWeb. The shared
 * client hides parts of the page after each load, sends mail and social links out to other apps,
 * and handles load errors and a lost renderer. Location fixes and place-search results both end in
 * gotoLoc, which reloads the page centred on the given coordinates.
 */
package com.dalrodor.app.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.app.shfaa.extintions.click
import com.app.shfaa.extintions.collapseHeight
import com.app.shfaa.extintions.expandHeight
import com.app.shfaa.extintions.hide
import com.app.shfaa.extintions.hideFade
import com.app.shfaa.extintions.show
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.dalrodor.app.R
import com.dalrodor.app.ui.dialog.RatingDialog
import com.dalrodor.app.utils.AdsManager
import com.dalrodor.app.utils.SpLocation
import com.dalrodor.app.utils.Utils
import com.dalrodor.app.utils.ext.fixFont
import com.dalrodor.app.utils.logger.Log

@Suppress("PropertyName")
class HomeActivity : BaseActivity() {
    /**
     * This URL has three roles: it is the load target, the prefix gotoLoc builds on, and the page
     * onBackPressed treats as home. It ends in a slash so gotoLoc can append its orthographic
     * segment directly, and any change here moves all three together.
     */
    internal var baseUrl = "https://earth.nullschool.net/#current/wind/surface/level/"
    /**
     * One client instance serves every WebView that configWeb sets up, including a replacement
     * built after the renderer is lost. Several of its callbacks look the WebView up by
     * R.id.mWebView rather than holding a reference to it.
     */
    val client: WebViewClient = object : WebViewClient() {

        override fun onLoadResource(view: WebView, url: String) {
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        }

        // Runs after every finished load, including a gotoLoc reload and the bundled 404 page. The
        // progress fade, the AdsManager.showAd call and the script injections therefore repeat
        // each time.
        override fun onPageFinished(view: WebView, url: String) {
            findViewById<FrameLayout>(R.id.progerss).hideFade()
            AdsManager.showAd()
            // Hide the page's own chrome so only the globe is visible
            view.loadUrl("javascript:var element =document.getElementById('sponsor').style='display:none'; ")
            view.loadUrl("javascript:var element = document.getElementById('menu').className='invisible'; ")
            view.loadUrl("javascript:var element2 = document.getElementById('earth').style='margin-bottom: 5px;'")
            view.loadUrl("javascript:var element2 = document.getElementById('show-menu').innerHTML=' 🌎';")

            Log.oldLog("onPageFinished", findViewById<WebView>(R.id.mWebView).url)
        }

        // Always returns true, so the WebView never navigates for these requests. A mailto link
        // opens an email chooser, and every other link goes to the older overload's social links.
        override fun shouldOverrideUrlLoading(view: WebView, req: WebResourceRequest): Boolean {
            val url = req.url.toString()
            if (url.contains("mailto:")) {
                val mailTo: String =
                        url.replaceFirst("mailto:".toRegex(), "")
                startActivity(Intent.createChooser(
                        Intent(Intent.ACTION_SEND)
                                .apply {
                                    type = "message/rfc822"
                                    putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo))
                                }, "Send Email"))
            } else shouldOverrideUrlLoading(view, url)
            return true
        }

        // The request overload calls this for non-mail URLs and then returns true itself, so the
        // values returned here are discarded on that path. Each host test is a substring match on
        // the whole URL. A match reloads the current page and opens a fixed external page in
        // another app.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.contains("mailto:")) {
                val mailTo: String =
                        url.replaceFirst("mailto:".toRegex(), "")
                startActivity(Intent.createChooser(
                        Intent(Intent.ACTION_SEND)
                                .apply {
                                    type = "message/rfc822"
                                    putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo))
                                }, "Send Email"))

            }
            if (url.contains("facebook")) {
                view.loadUrl(view.url)
                val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://web.facebook.com/ExampleApps")
                )
                startActivity(webIntent)

                return false
            }
            if (url.contains("twitter")) {
                view.loadUrl(view.url)
                val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/Example_App")
                )
                startActivity(webIntent)

                return false
            }
            if (url.contains("youtube")) {
                view.loadUrl(view.url)
                val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=zliKBgWHj4c")
                )
                startActivity(webIntent)
            }

            return false
        }

        // When the device is online, a failed page load shows the bundled 404 asset; a failed image
        // or script leaves the page. When offline, the no-network layout replaces the WebView, and
        // the retry button reloads baseUrl.
        override fun onReceivedError(webView: WebView, request: WebResourceRequest, error: WebResourceError) {

            if (Utils.isOnline(this@HomeActivity)) {
                if (!request.isForMainFrame) return
                Log.oldLog("onReceivedError", "onReceivedError")
                findViewById<WebView>(R.id.mWebView).loadUrl("file:///android_asset/404.html")
            } else {
                findViewById<FrameLayout>(R.id.noNetLay).show()
                findViewById<WebView>(R.id.mWebView).hide()
            }
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            // Returning true tells the WebView the app has handled the lost renderer, which needs the
            // dead WebView destroyed and a new one in its place. Returning false after a real crash
            // lets the system end the app process.
            if (!detail.didCrash()) { // Renderer was killed because the system ran out of memory.
                Log.e("MY_APP_TAG", "System killed the WebView rendering process to reclaim memory. Recreating...")
                // The replacement takes the old view's child index and layout params and reuses
                // R.id.mWebView, so findViewById resolves to it. It must be attached before
                // configWeb runs, because configWeb finds the WebView by that id.
                val parent = view.parent as ViewGroup
                val index = parent.indexOfChild(view)
                parent.removeView(view)
                view.destroy()
                parent.addView(WebView(this@HomeActivity).apply { id = R.id.mWebView }, index, view.layoutParams)
                configWeb()
                return true
            }
            Log.e("MY_APP_TAG", "The WebView rendering process crashed!")
            return false
        }
    }

    var interstitialAd: InterstitialAd? = null
    /**
     * This request code ties the place-search launch to its handling in onActivityResult, and both
     * sides read this same field.
     */
    var PLACE_AUTOCOMPLETE_REQUEST_CODE: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home)

        AdsManager.initialize(this)

        // The progress overlay stays shown until onPageFinished fades it.
        findViewById<FrameLayout>(R.id.progerss).show()

        AdsManager.LoadAd(this) {
        }

        // configWeb runs before any click listener is set. showDialog then calls show on the
        // rating dialog each time onCreate runs.
        configWeb()
        showDialog()
        findViewById<ImageView>(R.id.myLoc).click {
            // SpLocation.get hands a location to this callback, which recentres the page at scale
            // 3000 through gotoLoc.
            SpLocation.get(this) {
                gotoLoc(it.latitude, it.longitude, 3000)
            }
        }
        findViewById<ImageView>(R.id.share).click {
            share()
        }
        // Retry brings the globe back once the device is online; while offline, noNetLay stays.
        findViewById<Button>(R.id.retry).click {
            configWeb()
        }
        findViewById<ImageView>(R.id.more).click {
            val menu: LinearLayout = findViewById(R.id.menu)
            // The current visibility picks the direction: a visible menu collapses, and INVISIBLE
            // or GONE expands it.
            if (menu.visibility == View.VISIBLE)
                menu.collapseHeight {
                }
            else {
                menu.expandHeight {
                }
            }
        }
        findViewById<ImageView>(R.id.privacy).click {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://privacy.example/privacypolicy.html")
                    )
            )
            val menu: LinearLayout = findViewById(R.id.menu)
            menu.collapseHeight {
            }
        }
        findViewById<ImageView>(R.id.search).click {
            val menu: LinearLayout = findViewById(R.id.menu)
            menu.collapseHeight {
            }
            // If Play services is missing or needs repair, its error dialog says so and offers the
            // repair.
            try
            {
                // The overlay search returns its result to onActivityResult under
                // PLACE_AUTOCOMPLETE_REQUEST_CODE.
                val intent = PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                        .build(this)
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE)
            }
            catch (e: GooglePlayServicesRepairableException)
            {
                // The 0 is the request code for the error dialog's own result. getErrorDialog can
                // return null, and then nothing is shown.
                GoogleApiAvailability.getInstance().getErrorDialog(this, e.connectionStatusCode, 0)?.show()
            }
            catch (e: GooglePlayServicesNotAvailableException)
            {
                GoogleApiAvailability.getInstance().getErrorDialog(this, e.errorCode, 0)?.show()
            }
        }
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * Reapplies every setting and the shared client on each call, which is what a WebView
     * recreated after renderer loss needs. A call on a view already in use reloads baseUrl and
     * drops any gotoLoc position.
     */
    fun configWeb() {

        // When offline, the WebView is neither configured nor loaded until Retry calls this again.
        if (Utils.isOnline(this)) {
            findViewById<FrameLayout>(R.id.noNetLay).hide()
            findViewById<WebView>(R.id.mWebView).show()

            findViewById<WebView>(R.id.mWebView).setBackgroundColor(Color.TRANSPARENT)
            // JavaScript is needed both by the page and by the javascript: URLs that
            // onPageFinished injects.
            findViewById<WebView>(R.id.mWebView).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.mWebView).settings.setSupportZoom(false)
            findViewById<WebView>(R.id.mWebView).settings.builtInZoomControls = false
            findViewById<WebView>(R.id.mWebView).settings.displayZoomControls = false
            findViewById<WebView>(R.id.mWebView).isVerticalScrollBarEnabled = false
            findViewById<WebView>(R.id.mWebView).isHorizontalScrollBarEnabled = false
            findViewById<WebView>(R.id.mWebView).isScrollContainer = false
            findViewById<WebView>(R.id.mWebView).settings.useWideViewPort = false
            findViewById<WebView>(R.id.mWebView).settings.cacheMode = WebSettings.LOAD_DEFAULT
            findViewById<WebView>(R.id.mWebView).settings.loadWithOverviewMode = true
            findViewById<WebView>(R.id.mWebView).fixFont()
            // Swallow long presses so no text selection or context menu appears
            findViewById<WebView>(R.id.mWebView).setOnLongClickListener(object : View.OnLongClickListener {

                override fun onLongClick(v: View): Boolean {
                    return true
                }
            })
            findViewById<WebView>(R.id.mWebView).webChromeClient = WebChromeClient()
            findViewById<WebView>(R.id.mWebView).webViewClient = client

            findViewById<WebView>(R.id.mWebView).loadUrl(baseUrl)
        } else {
            // GONE takes the WebView out of the layout, leaving noNetLay as the visible content.
            findViewById<FrameLayout>(R.id.noNetLay).visibility = View.VISIBLE

            findViewById<WebView>(R.id.mWebView).visibility = View.GONE

        }

    }

    fun gotoLoc(lat: Double, lon: Double, scale: Int) {
        // Longitude comes before latitude in the fragment. For example, gotoLoc(24.5, 46.7, 3000)
        // loads baseUrl followed by "orthographic=46.7,24.5,3000".
        val url = "${baseUrl}orthographic=$lon,$lat,$scale"
        Log.e("Url", url)
        findViewById<WebView>(R.id.mWebView).loadUrl(url)
    }

    fun share() {


        val appPackageId = "com.earthweather.app"
        // The shared text is the app name, two spaces and a store address built from appPackageId.
        // It is sent as plain text through a chooser titled with R.string.share_using.
        val shareText =
                (getString(R.string.app_name)
                        + "  "
                        + "https://play.google.com/store/apps/details?id="
                        + appPackageId)
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here")
        share.putExtra(Intent.EXTRA_TEXT, shareText)
        startActivity(
                Intent.createChooser(
                        share,
                        resources.getString(R.string.share_using)
                )
        )


    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    private fun showDialog() {
        // Feedback typed into the dialog's form is sent by email through a chooser. The
        // rating-selected callback does nothing.
        val dialog = RatingDialog.Builder(this)
                .session(5)
                .threshold(3f)
                .title(getString(R.string.rateTitle))
                .titleTextColor(R.color.black)
                .positiveButtonText(getString(R.string.notnow))
                .negativeButtonText(getString(R.string.Never))
                .positiveButtonTextColor(R.color.colorPrimary)
                .negativeButtonTextColor(R.color.grey_500)
                .formTitle(getString(R.string.SubmitFeedback))
                .formHint(getString(R.string.improve))
                .formSubmitText(getString(R.string.Submit))
                .formCancelText(getString(R.string.Cancel))
                .ratingBarColor(R.color.yellow)
                .onRatingChanged(object : RatingDialog.RatingDialogListener {
                    override fun onRatingSelected(rating: Float, thresholdCleared: Boolean) {
                    }
                })
                .onRatingBarFormSumbit(object : RatingDialog.RatingDialogFormListener {
                    override fun onFormSubmitted(feedback: String) {
                        val emailIntent = Intent(Intent.ACTION_SEND)
                        emailIntent.type = "message/rfc822"
                        // EXTRA_EMAIL is passed an array here, as in the mailto handlers.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "DalroDor")
                        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback)
                        // If no activity can handle the chooser, the ActivityNotFoundException is
                        // caught and a toast reports the problem instead.
                        try {
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmail)))
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(this@HomeActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }).build()
        dialog.show()
    }


    override fun onBackPressed() {
        // Back does not walk WebView history. Any loaded page other than baseUrl, such as a
        // gotoLoc view or the 404 asset, returns to baseUrl. Back leaves the activity only on
        // baseUrl or before the first load, when url is null. For example, after gotoLoc the first
        // back shows baseUrl and the second one finishes.
        if (findViewById<WebView>(R.id.mWebView).url != null && findViewById<WebView>(R.id.mWebView).url != baseUrl) {
            findViewById<WebView>(R.id.mWebView).loadUrl(baseUrl)
        } else {
            super.onBackPressed()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful search recentres the page on the chosen place at scale 3000. RESULT_ERROR
        // only logs the status message, and any other result code, such as a cancel, is ignored.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                val place = PlaceAutocomplete.getPlace(this, data)
                Log.i("onActivityResult", "Place: ${place.name}")
                gotoLoc(place.latLng.latitude, place.latLng.longitude, 3000)
            }
            else if (resultCode == PlaceAutocomplete.RESULT_ERROR)
            {
                val status = PlaceAutocomplete.getStatus(this, data)
                Log.i("onActivityResult", status.statusMessage)
            }
        }
    }

}
