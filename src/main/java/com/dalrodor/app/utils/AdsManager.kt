package com.dalrodor.app.utils

import android.content.Context
import android.view.View
import com.app.shfaa.extintions.hide
import com.app.shfaa.extintions.show
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.dalrodor.app.ui.BaseActivity
import com.dalrodor.app.utils.logger.Log

object AdsManager {

    /**
     * Passed to MobileAds.initialize in initialize.
     */
    val AppID: String = "YOUR_ADMOB_APP_ID"

    /**
     * Empty unit ids: loadBanner never sets a unit id, and getBigBanner sets big_bannerId.
     */
    val bannerId = ""
    val big_bannerId = ""

    var interstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    var adPerPost = 100
        private set

    fun initialize(context: Context) {


        MobileAds.initialize(context, AppID)

    }

    fun loadBanner(adView: AdView) {

        // Kept hidden until onAdLoaded, so a failed request leaves no empty space.
        adView.hide()

        val adRequest: AdRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // The listener is set after loadAd is called; this relies on the load finishing later, on
        // a later callback.
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e("BannerAd>>>>>>>", "onAdLoaded")
                adView.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                Log.e("BannerAd>>>>>>>", "onAdFailedToLoad $errorCode")
            }

            override fun onAdOpened() {

                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.e("BannerAd>>>>>>>", "onAdLeftApplication")
            }

            override fun onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        })
    }

    /**
     * Returns the view at once; callers are told through onLoad when it has content. On failure
     * the view is destroyed but still the one returned.
     */
    fun getBigBanner(activity: Context, onLoad: () -> Unit): AdView {

        val view = AdView(activity)
        view.adSize = AdSize.MEDIUM_RECTANGLE
        view.adUnitId = big_bannerId


        val adRequest = AdRequest.Builder()
                .build()
        view.loadAd(adRequest)
        view.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Log.e(
                        "interstitialAd>>>>>>>", "onAdFailedToLoad " + errorCode.toString() + " "
                )
                try {
                    view.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                view.visibility = View.VISIBLE
                view.isFocusable = false
                onLoad()
            }
        }

        return view
    }


    internal var interstitialAd: InterstitialAd? = null

    var baseActivity: BaseActivity? = null


    /**
     * Status codes passed to LoadAd's callback: 1 loaded, 2 failed, 3 closed, 4 opened.
     */
    var Loaded = 1
        private set
    var FailedToLoad = 2
        private set
    var Closed = 3
        private set
    var Opened = 4
        private set


    /**
     * Each call replaces interstitialAd, so only the last loaded ad can be shown by showAd.
     */
    fun LoadAd(activity: BaseActivity, callBack: (Int) -> Unit) {
        baseActivity = activity
        this.interstitialAd = InterstitialAd(activity)
        // switch to the alternative ad unit on roughly half of the loads
        var unitId = interstitialId
        if (System.currentTimeMillis().toInt() % 2 == 0)
            unitId = "YOUR_ALT_INTERSTITIAL_AD_UNIT_ID"

        interstitialAd?.setAdUnitId(unitId)
        val adRequest = AdRequest.Builder()
                .build()
        interstitialAd?.loadAd(adRequest)



        interstitialAd?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e(
                        "interstitialAd>>>>>>>", "onAdLoaded"
                )
                callBack(Loaded)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.

                Log.e(
                        "interstitialAd>>>>>>>", "onAdFailedToLoad " + errorCode
                )
                callBack(FailedToLoad)
            }

            override fun onAdOpened() {

                Log.e(
                        "interstitialAd>>>>>>>", "onAdOpened"
                )
                // Code to be executed when the ad is displayed.
                callBack(Opened)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                callBack(Closed)
            }
        })

    }

    /**
     * Does nothing unless an ad has finished loading and showads is true.
     */
    fun showAd(showads:Boolean = true) {

        if (interstitialAd?.isLoaded == true && showads) {

            interstitialAd?.show()
            Log.e(
                    "interstitialAd>>>>>>>", "showAd"
            )
        }
    }
}
