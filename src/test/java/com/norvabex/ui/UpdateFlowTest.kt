/*
 * Runs the update check, the update dialog and the APK download from MainActivity and
 * AboutActivity against the local HTTPS update server. That server is started when each test
 * instance is built and stopped in @After. The dialog is a DialogFragment tagged "update":
 * dialogOf looks it up by that tag, and awaitDialog polls TestHost.idleUntil until it exists.
 * Checks and downloads finish off the main thread, so before asserting, the tests wait by polling,
 * by watching thread names, or by joining the download thread.
 */
package com.norvabex.ui

import android.content.Intent
import android.text.Spanned
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.norvabex.R
import com.norvabex.TestHost
import com.norvabex.settings.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import updateserver.UpdateServer
import java.io.File
import java.net.InetAddress

/** The update jobs of the main screen, About and the update dialog, against the stand-in update host. */
@RunWith(RobolectricTestRunner::class)
class UpdateFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings = AppSettings(app)
    /**
     * Started at construction, before setUp, so every test, including the one that stops it early,
     * has a running host.
     */
    private val updates = TestHost.startUpdateServer()

    @Before
    fun setUp() = TestHost.prepare()

    @After
    fun stop() = updates.stop()

    /**
     * Returns null while the fragment is missing or has not yet created its dialog.
     */
    private fun dialogOf(activity: FragmentActivity): AlertDialog? =
        (activity.supportFragmentManager.findFragmentByTag("update") as DialogFragment?)?.dialog as AlertDialog?

    private fun awaitDialog(activity: FragmentActivity): AlertDialog {
        TestHost.idleUntil { dialogOf(activity) != null }
        return dialogOf(activity)!!
    }

    private fun closeDialog(activity: FragmentActivity) {
        (activity.supportFragmentManager.findFragmentByTag("update") as DialogFragment).dismiss()
        TestHost.idle()
    }

    private fun text(dialog: AlertDialog, id: Int) = dialog.requireViewById<TextView>(id).text.toString()

    @Test
    fun mainScreenOffersEachVersionOnceAndChecksAgainWhenTheChannelChanges() {
        // Building the activity starts two checks, one from onCreate and one from onResume; the
        // loop below waits until no "update-check" thread remains.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Both first-start checks (onCreate and onResume) answer before the screen shows either result
        while (Thread.getAllStackTraces().keys.any { it.name == "update-check" }) Thread.sleep(20)
        awaitDialog(main.get())
        // Two checks still produce only one dialog, and the offered stable version code 7 is
        // stored as seen.
        assertEquals(1, main.get().supportFragmentManager.fragments.count { it.tag == "update" })
        assertEquals(7, settings.lastSeenVersionCode)
        closeDialog(main.get())

        // Zeroing the last check time makes the next screen check again.
        settings.lastUpdateCheckMs = 0L
        val again = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestHost.idleUntil { settings.lastUpdateCheckMs != 0L }
        // The sleep and idle give a late result time to reach the screen; none must, because
        // version 7 was already offered.
        Thread.sleep(200)
        TestHost.idle()
        assertNull(dialogOf(again.get()))

        // A fresh check is not repeated on return, unless the channel changed.
        val checked = settings.lastUpdateCheckMs
        // A pause and resume soon after a check does not check again, so the stored time stays the
        // same.
        again.pause().resume()
        assertEquals(checked, settings.lastUpdateCheckMs)
        settings.updateChannel = "beta"
        // After the channel changes, the same resume does check, and beta offers the unseen
        // version 8.
        again.pause().resume()
        assertEquals("Version 1.2.0-beta1 (8)", text(awaitDialog(again.get()), R.id.tvUpdateVersion))

        closeDialog(again.get())
        // A manual check from the menu shows the dialog again even though version 8 was already
        // offered.
        shadowOf(again.get()).clickMenuItem(R.id.action_check_updates)
        awaitDialog(again.get())
    }

    @Test
    fun aboutShowsVersionChannelTextAndChecksForUpdates() {
        settings.updateChannel = "beta"
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Version name, version code and channel are joined on one line.
        assertEquals("Version 1.0.0 (6) · beta channel", about.requireViewById<TextView>(R.id.tvVersion).text)
        val content = about.requireViewById<TextView>(R.id.tvAboutContent).text
        // The About text is rendered from markup: no "#" is left and styling spans are present.
        assertFalse(content.contains("#"))
        assertTrue((content as Spanned).getSpans(0, content.length, Any::class.java).isNotEmpty())

        val button = about.requireViewById<Button>(R.id.btnCheckUpdates)
        button.performClick()
        // The button is disabled while the check runs and enabled again once the dialog shows.
        assertFalse(button.isEnabled)
        assertEquals("Version 1.2.0-beta1 (8)", text(awaitDialog(about), R.id.tvUpdateVersion))
        assertTrue(button.isEnabled)
        closeDialog(about)

        // With the host stopped, the check ends in the up-to-date toast and the button gets its
        // normal label back.
        updates.stop()
        button.performClick()
        TestHost.idleUntil { ShadowToast.getTextOfLatestToast() == about.getString(R.string.update_up_to_date) }
        assertEquals(about.getString(R.string.update_check_now), button.text)
    }

    @Test
    fun dialogShowsTheUpdateAndInstallsItWithThePermission() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.requireViewById<Button>(R.id.btnCheckUpdates).performClick()
        val dialog = awaitDialog(about)
        assertEquals("Version 1.1.0 (7)", text(dialog, R.id.tvUpdateVersion))
        assertEquals("2026-12-01  10:00  [stable]", text(dialog, R.id.tvUpdateDate))
        assertEquals("Faster folder listings.", text(dialog, R.id.tvChangelog))

        val install = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // Without permission to install packages, Install opens the unknown-sources settings for
        // this app instead of downloading.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        install.performClick()
        val settingsScreen = shadowOf(about).nextStartedActivity
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settingsScreen.action)
        assertEquals("package:com.norvabex", settingsScreen.dataString)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        install.performClick()
        // With permission, Install disables itself, downloads to full progress, and opens the
        // installer on a content URI under apk_updates.
        assertFalse(install.isEnabled)
        TestHost.idleUntil { shadowOf(about).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val installer = shadowOf(about).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("content://com.norvabex.provider/apk_updates/update.apk", installer.dataString)
        assertEquals(100, dialog.requireViewById<ProgressBar>(R.id.updateProgress).progress)
    }

    @Test
    fun laterWhileTheApkDownloadsLeavesTheAppRunning() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.requireViewById<Button>(R.id.btnCheckUpdates).performClick()
        val dialog = awaitDialog(about)
        // The update host now answers only when the test lets it, after Later has closed the dialog
        updates.stop()
        // Uses the same key file as the update server so the app's TLS handshake succeeds against
        // this hand-driven socket on loopback port 443.
        val tls = UpdateServer.tls(File("target/update-server/server.p12"))
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Records uncaught exceptions from any thread instead of letting them end the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        tls.serverSocketFactory.createServerSocket(443, 1, InetAddress.getLoopbackAddress()).use { host ->
            val before = Thread.getAllStackTraces().keys
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // The download thread is the one new thread with a default "Thread-" name that appears
            // after Install is tapped.
            val download = (Thread.getAllStackTraces().keys - before).single { it.name.startsWith("Thread-") }
            // Later closes the dialog while the download is still waiting for the host to accept.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            TestHost.idle()
            assertNull(about.supportFragmentManager.findFragmentByTag("update"))
            host.accept().use { socket ->
                val request = socket.getInputStream().bufferedReader()
                // Reads request lines up to the blank line that ends the headers, then answers.
                while (request.readLine().isNotEmpty()) continue
                // Announces 100000 bytes but sends only 8192 before closing, so the download ends
                // short after the dialog is already gone.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".toByteArray() + ByteArray(8192))
            }
            // Waits up to 15 seconds for the download thread to finish.
            download.join(15_000)
        }
        Thread.setDefaultUncaughtExceptionHandler(handler)
        // The download failing after Later must not throw on any thread.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun anApkOfAnotherPackageEndsInTheErrorAndInstallCanBeTappedAgain() {
        // On the beta channel the served APK belongs to another package, so the download ends in
        // the error.
        settings.updateChannel = "beta"
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.requireViewById<Button>(R.id.btnCheckUpdates).performClick()
        val dialog = awaitDialog(about)
        val install = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        install.performClick()
        // Install is enabled again once the error is shown, so it can be tapped once more.
        TestHost.idleUntil { install.isEnabled }
        assertEquals(about.getString(R.string.update_error, "Downloaded file is not an update for this app"),
            text(dialog, R.id.tvUpdateStatus))
    }
}
