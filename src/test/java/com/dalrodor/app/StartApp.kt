/*
 * Finds the launcher activity from the manifest's launch intent rather than by name and runs it
 * through setup. It then reports which main views are visible and captures the screen as a PNG.
 */
package com.dalrodor.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric as Android does, plays the WebView engine's part for the page
 * that it loads, prints what the screen holds and saves it to target/start.png. It is not a test:
 * run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val web = activity.findViewById<WebView>(R.id.mWebView)
        val url = web.url
        val client = shadowOf(web).webViewClient
        // Robolectric loads no page, so nothing calls these on its own; a start followed by a
        // finish lets the activity hide its loading overlay.
        client.onPageStarted(web, url, null)
        client.onPageFinished(web, url)
        // One second lets the fades finish before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        println("Started ${activityClass.simpleName}; mWebView shows $url")
        // Only VISIBLE prints visible; INVISIBLE and GONE both print hidden.
        for ((name, id) in listOf("progerss" to R.id.progerss, "noNetLay" to R.id.noNetLay,
                "mWebView" to R.id.mWebView, "menu" to R.id.menu)) {
            println("$name: " + if (activity.findViewById<View>(id).visibility == View.VISIBLE) "visible" else "hidden")
        }

        val root = activity.window.decorView
        // NATIVE graphics mode makes draw() render real pixels; the bitmap takes the decor view's
        // laid-out size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, PNG ignores the quality of 100, and use
        // closes the stream.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the screen to target/start.png")
    }
}
