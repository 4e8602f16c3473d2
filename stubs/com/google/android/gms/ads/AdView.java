// Stand-in for the Google Mobile Ads SDK's banner view. There is no ad server: a load reports later
// on the main looper, loaded when an ad unit id is set and failed when it is empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId = "";
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The ad size is ignored, while the SDK throws IllegalStateException when size or unit id is
     * unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            if (adUnitId.isEmpty()) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            else adListener.onAdLoaded();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
