/*
 * Finds the launcher activity through the package manager, builds it and makes it visible, then
 * drains the main looper. It then measures, lays out and draws the decor view into a bitmap and
 * writes that bitmap as a PNG. The server is stopped in the finally block whether or not any of
 * these steps fails.
 */
package com.hzdj.photo.syxjzt

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import app.feedback.data.fetch.source.FeedbackDataSource
import app.feedback.server.FeedbackServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host (build/run-app.sh; not part of the test suite): the feedback server
 * stand-in on this machine, then the manifest's launcher activity, and saves a PNG of its screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {

    @Test
    fun run() {
        val server = FeedbackServer().start()
        // The property is set before the activity is built, so any feedback request goes to the
        // local server.
        System.setProperty(FeedbackDataSource.URL_PROPERTY, server.url())
        try {
            val context = RuntimeEnvironment.getApplication()
            // The !! ends the run at once if the manifest declares no launcher activity.
            val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            // The class is loaded by name, so whichever activity the manifest names is started
            // with its own launch intent.
            val activity = Robolectric.buildActivity(
                Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher
            ).setup().visible().get()
            // Work posted during startup runs before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idle()
            val decor = activity.window.decorView
            val w = 720
            val h = 1280
            // A fixed 720 by 1280 measure and layout gives the drawing the same size as the bitmap
            // it is drawn into.
            decor.measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
            )
            decor.layout(0, 0, w, h)
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            // The "screenshot" property chooses the output file, defaulting to
            // target/screenshots/launch.png. Missing folders are created on the next line.
            val out = File(System.getProperty("screenshot", "target/screenshots/launch.png"))
            out.parentFile!!.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("${launcher.component!!.className} is running; its screen is in ${out.absolutePath}")
        } finally {
            server.stop()
        }
    }
}
