/*
 * Sets the WebView's default font size from the screen's shorter side, converted with
 * scaledDensity, and caps it at 25, or 18 in landscape.
 */
package com.dalrodor.app.utils.ext

import android.util.DisplayMetrics
import android.util.Log
import android.webkit.WebView

fun WebView.fixFont() {
    val metrics: DisplayMetrics = resources.displayMetrics
    val dpi = (160 * metrics.density).toInt()
    Log.e(
        "densityDpi",
        "metrics.density=" + metrics.density + " " + dpi + " "
    )

    // The division by 16 is done on integers before scaling: a shorter side of 1080 px at
    // scaledDensity 3 gives 67 / 3, so 22.
    val pt: Int = ((Math.min(
        metrics.widthPixels,
        metrics.heightPixels
    ) / 16) / metrics.scaledDensity).toInt()
    Log.e("pt", "${pt} ")
    var psp = Math.min(pt, 25)
    // Landscape screens get a smaller maximum font size
    if (metrics.heightPixels < metrics.widthPixels) {
        psp = Math.min(psp, 18)
    }
    Log.e("getDefaultFontSize", this.settings.defaultFontSize.toString())
    this.settings.defaultFontSize = psp
}
