/*
 * Launches the app's main activity under Robolectric, clicks the toggle, and runs the service
 * intents it started through TestHost so that the server comes up. It then prints status, URL,
 * latest toast and root, and keeps idling the main looper until the server stops or the time limit
 * passes.
 */
package com.norvabex

import android.widget.TextView
import com.norvabex.service.WebDavService
import com.norvabex.settings.AppSettings
import com.norvabex.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as Android would and keeps it serving (not part of the normal test run):
 * `mvn -q test -Dtest=AppStart -Dstart.seconds=600 [-Dstart.port=8080] [-Dstart.root=/some/folder]`
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        TestHost.prepare()
        val app = RuntimeEnvironment.getApplication()
        val settings = AppSettings(app)
        // Port and root are overridden before the activity is built and the toggle is clicked.
        System.getProperty("start.port")?.let { settings.port = it.toInt() }
        System.getProperty("start.root")?.let { settings.serverRootPath = it }

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        activity.requireViewById<TextView>(R.id.btnToggle).performClick()
        TestHost.runStartedServices()
        println(activity.requireViewById<TextView>(R.id.tvStatus).text)
        println(activity.requireViewById<TextView>(R.id.tvUrl).text)
        ShadowToast.getTextOfLatestToast()?.let { println(it) }
        println("Server root: " + settings.serverRootDir + ", port " + settings.port)

        // Default 600 s; with -Dstart.seconds=60 the loop ends 60 000 ms after this line.
        val end = System.currentTimeMillis() + (System.getProperty("start.seconds") ?: "600").toLong() * 1000
        while ((WebDavService.Companion).getServerRunning() && System.currentTimeMillis() < end) {
            // Idling runs what the service or other threads posted to the main looper.
            TestHost.idle()
            Thread.sleep(100)
        }
        TestHost.stopService()
    }
}
