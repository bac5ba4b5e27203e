/*
 * Drives MainActivity under Robolectric against a real WebDAV server on a loopback port. Each test
 * first writes the network settings (loopback interface, a free port, a fresh temp root), then
 * builds the activity, so both the screen and the service it starts read those values. toggle()
 * taps the button and then has TestHost run the started service, which is what actually binds the
 * server. Screen texts and drawables are checked against resources, and the URL text against
 * urls(), built from the same device IP list the app uses. tearDown stops the service so a running
 * server and its port do not carry into the next test.
 */
package com.norvabex.ui

import android.Manifest
import android.app.AppOpsManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norvabex.R
import com.norvabex.TestHost
import com.norvabex.service.WebDavService
import com.norvabex.settings.AppSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Binding port 0 lets the OS pick a free port; the socket is closed at once so the server can
     * bind that port later.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Runs before the settings are written and before the activity is built, so both start
        // from TestHost's prepared state.
        TestHost.prepare()
        // The settings are stored before buildActivity because the activity and the service read
        // them when they start.
        AppSettings(app).apply {
            networkInterface = "127.0.0.1"
            port = this@MainActivityTest.port
            serverRootPath = Files.createTempDirectory("root").toString()
        }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = TestHost.stopService()

    private fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()

    private fun enabled(id: Int) = activity.requireViewById<Button>(id).isEnabled

    private fun urls() = (WebDavService.Companion).allDeviceIps().joinToString("\n") { "http://${it.second}:$port" }

    private fun toggle() {
        activity.requireViewById<Button>(R.id.btnToggle).performClick()
        // The click only asks for the service to start; running the started service is what binds
        // the server, so the assertions that follow need this step.
        TestHost.runStartedServices()
    }

    @Test
    fun toggleStartsTheServerAndItsNotificationStopsIt() {
        toggle()
        assertEquals(activity.getString(R.string.status_running), text(R.id.tvStatus))
        assertEquals(activity.getString(R.string.action_stop), text(R.id.btnToggle))
        assertEquals(R.drawable.ic_status_on,
            shadowOf(activity.requireViewById<ImageView>(R.id.statusIndicator).drawable).createdFromResId)
        assertEquals(urls(), text(R.id.tvUrl))
        // A real request to the root proves the server is listening; the header is HTTP Basic
        // auth, base64 of "user:password".
        val connection = URL("http://127.0.0.1:$port/").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".toByteArray()))
        assertEquals(200, connection.responseCode)

        // The title and text are read from the extras of the foreground notification; the text
        // must end with ":port".
        val notification = shadowOf(TestHost.service()).lastForegroundNotification
        assertEquals(activity.getString(R.string.notif_title), notification.extras.getString("android.title"))
        assertTrue(notification.extras.getCharSequence("android.text")!!.endsWith(":$port"))
        // single() also checks that the notification has exactly one action.
        val stop = notification.actions.single()
        assertEquals(activity.getString(R.string.action_stop), stop.title)
        // Sends the Stop action's saved intent to the service, as a tap would; idle then lets the
        // screen pick up the stopped state.
        TestHost.run(shadowOf(stop.actionIntent).savedIntent)
        TestHost.idle()
        assertEquals(activity.getString(R.string.status_stopped), text(R.id.tvStatus))
        assertEquals("", text(R.id.tvUrl))
    }

    @Test
    fun aStartThatFailsShowsTheErrorAndStaysStopped() {
        // Holds the port on loopback while toggling, so the server's bind fails; the socket is
        // released right after the start attempt.
        ServerSocket(port, 1, java.net.InetAddress.getByName("127.0.0.1")).use {
            toggle()
        }
        // Only checks that some error toast appeared, not its wording.
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        assertFalse((WebDavService.Companion).getServerRunning())
        assertEquals(activity.getString(R.string.status_stopped), text(R.id.tvStatus))
    }

    @Test
    fun toggleStopsTheServerAndDisablesTheUrlButtons() {
        toggle()
        assertTrue(enabled(R.id.btnCopyUrl))
        toggle()
        // The second toggle stops the server; the stopped screen clears the URL and disables all
        // three URL buttons.
        assertFalse((WebDavService.Companion).getServerRunning())
        assertEquals("", text(R.id.tvUrl))
        assertFalse(enabled(R.id.btnOpenBrowser) || enabled(R.id.btnCopyUrl) || enabled(R.id.btnShareUrl))
        assertEquals(R.drawable.ic_status_off,
            shadowOf(activity.requireViewById<ImageView>(R.id.statusIndicator).drawable).createdFromResId)
    }

    @Test
    fun urlButtonsOpenCopyAndShare() {
        toggle()
        // Open in browser uses only the first URL, while Copy and Share use the whole list.
        val first = urls().lines().first()
        activity.requireViewById<Button>(R.id.btnOpenBrowser).performClick()
        // nextStartedActivity removes the intent it returns, so the later chooser check sees only
        // the share intent.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(first), view.data)

        activity.requireViewById<Button>(R.id.btnCopyUrl).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        assertEquals(urls(), clipboard.primaryClip!!.getItemAt(0).text)

        activity.requireViewById<Button>(R.id.btnShareUrl).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual SEND intent in EXTRA_INTENT; its text is the header string,
        // a newline, then every URL.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(activity.getString(R.string.share_message_header) + "\n" + urls(), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun returningToTheScreenRereadsTheServiceState() {
        // Starts the service directly, without the toggle, so the new screen below can only learn
        // the running state by reading it from the service.
        TestHost.run((WebDavService.Companion).startIntent(app))
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.status_running), second.requireViewById<TextView>(R.id.tvStatus).text)
        assertEquals(urls(), second.requireViewById<TextView>(R.id.tvUrl).text.toString())
    }

    @Test
    fun asksForNotificationsAndAllFilesAccess() {
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // No all-files access yet: the dialog offers the system setting.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(92, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        // A new activity is built after the mode is set to errored, because the all-files check
        // runs during setup and shows the dialog.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestHost.idle()
        val settings = shadowOf(second).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        // The settings intent targets this app through a package: URI.
        assertEquals("package:com.norvabex", settings.dataString)
    }

    @Test
    fun menuOpensSettingsAboutAndAChecksForUpdates() {
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        shadowOf(activity).clickMenuItem(R.id.action_about)
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        shadowOf(activity).clickMenuItem(R.id.action_check_updates)
        // Waits until the latest toast is the up-to-date message, because the update check ends
        // after the menu tap returns.
        TestHost.idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.update_up_to_date) }
    }
}
