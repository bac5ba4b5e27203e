/*
 * Runs the main screen that starts and stops a WebDAV server service and shows the server's URLs.
 * LiveData from MainViewModel drives the button, status and URL views. The URLs are also kept in
 * currentUrls so the copy, share and open handlers can read them. The companion holds the click
 * handlers, which receive the activity explicitly and use with(activity) to reach its private
 * members. Update checks run on background threads that write their timestamps to AppSettings and
 * return to the UI thread before showing a dialog.
 */
package com.norvabex.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.norvabex.R
import com.norvabex.databinding.ActivityMainBinding
import com.norvabex.service.WebDavService
import com.norvabex.settings.AppSettings
import com.norvabex.updater.UpdateChecker
import com.norvabex.updater.UpdateDialogFragment
import com.norvabex.updater.UpdateInfo
import com.google.android.material.color.DynamicColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.concurrent.thread

class MainActivity : AppCompatActivity() {

    private val viewModel: MainViewModel by viewModels()
    private lateinit var binding: ActivityMainBinding
    private lateinit var settings: AppSettings

    // Store the current URL list for copy/share
    private var currentUrls: List<String> = emptyList()

    /**
     * The launcher must be registered as a field, before the activity is started, because
     * registerForActivityResult is not allowed after onCreate has begun.
     */
    private val notifPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* granted or not — we respect the result silently */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and inflation so the wallpaper-based color overlay is
        // already on the theme when the layout is built.
        DynamicColors.applyToActivityIfAvailable(this)
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        settings = AppSettings(this)

        // Both permission requests run on every creation, including rotation. Each one returns
        // early once its permission is held.
        requestNotifPermission()
        requestAllFilesPermission()

        // Check for updates on start (cached by interval inside)
        scheduleUpdateCheck(force = true)

        // A null value before the first update counts as stopped for the toggle handler. A stop
        // also clears the URL text and disables the URL buttons. They stay disabled until
        // serverUrls emits a non-empty list.
        viewModel.running.observe(this) { running ->
            binding.btnToggle.text = getString(
                if (running) R.string.action_stop else R.string.action_start
            )
            binding.btnToggle.setIconResource(
                if (running) R.drawable.ic_stop else R.drawable.ic_play
            )
            binding.statusIndicator.setImageResource(
                if (running) R.drawable.ic_status_on else R.drawable.ic_status_off
            )
            binding.tvStatus.text = getString(
                if (running) R.string.status_running else R.string.status_stopped
            )
            if (!running) {
                binding.tvUrl.text = ""
                binding.btnOpenBrowser.isEnabled = false
                binding.btnCopyUrl.isEnabled = false
                binding.btnShareUrl.isEnabled = false
            }
        }

        // The list is copied into currentUrls because the companion handlers read it directly
        // rather than the LiveData. An empty list disables all three URL buttons.
        viewModel.serverUrls.observe(this) { urls ->
            currentUrls = urls
            // Show each URL on its own line
            binding.tvUrl.text = urls.joinToString("\n")
            val hasUrls = urls.isNotEmpty()
            binding.btnOpenBrowser.isEnabled = hasUrls
            binding.btnCopyUrl.isEnabled = hasUrls
            binding.btnShareUrl.isEnabled = hasUrls
        }

        // Any non-null message is shown as a long toast. A null value is ignored.
        viewModel.error.observe(this) { err ->
            if (err != null) Toast.makeText(this, err, Toast.LENGTH_LONG).show()
        }

        // The button actions come from listeners built with this activity and an index. Toggle and
        // copy use index 0 and 1 of one listener type. Open and share use index 0 and 1 of the
        // other.
        binding.btnToggle.setOnClickListener(MainClickListener(this, 0))
        binding.btnOpenBrowser.setOnClickListener(MainSecondaryClickListener(this, 0))
        binding.btnCopyUrl.setOnClickListener(MainClickListener(this, 1))
        binding.btnShareUrl.setOnClickListener(MainSecondaryClickListener(this, 1))
    }

    companion object {
        /**
         * Works out to 21,600,000 ms. A check older than this counts as stale.
         */
        private const val UPDATE_CHECK_INTERVAL_MS = 6 * 60 * 60 * 1000L // 6 hours

        @JvmStatic
        fun onToggleClick(activity: MainActivity, view: View) = with(activity) {
            // Only an explicit true stops the server. False or a not-yet-set null starts it.
            if (viewModel.running.value == true) stopServer() else startServer()
        }

        @JvmStatic
        fun onOpenBrowserClick(activity: MainActivity, view: View) = with(activity) {
            // Only the first URL is opened. With no URLs the handler returns without starting
            // anything.
            val url = currentUrls.firstOrNull() ?: return@with
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        @JvmStatic
        fun onCopyUrlClick(activity: MainActivity, view: View) = with(activity) {
            val text = currentUrls.joinToString("\n")
            // The blank check keeps an empty clip and the "copied" toast from appearing when no
            // URLs exist.
            if (text.isNotBlank()) {
                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("WebDAV URL", text))
                Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun onShareUrlClick(activity: MainActivity, view: View) = with(activity) {
            val urls = currentUrls
            if (urls.isEmpty()) return@with
            val header = getString(R.string.share_message_header)
            // The text is the header followed by each URL on its own line. trim drops the trailing
            // newline left by appendLine, so header H with URLs a and b gives "H\na\nb".
            val text = buildString {
                appendLine(header)
                urls.forEach { appendLine(it) }
            }.trim()
            val send = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
                putExtra(Intent.EXTRA_TEXT, text)
            }
            startActivity(Intent.createChooser(send, getString(R.string.btn_share_url)))
        }

        @JvmStatic
        fun onAllFilesGrantClick(activity: MainActivity, dialog: DialogInterface, which: Int): Unit = with(activity) {
            // First tries the app-specific all-files settings page. If startActivity throws, it
            // falls back to the general all-files access list.
            runCatching {
                startActivity(
                    Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                        data = Uri.parse("package:$packageName")
                    }
                )
            }.onFailure {
                startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
            }
        }

        @JvmStatic
        fun onManualUpdateResult(activity: MainActivity, info: UpdateInfo?) = with(activity) {
            if (info != null) {
                // Recording the version here keeps the automatic check from showing the same
                // release again. The manual result is shown even if that version was seen before.
                settings.lastSeenVersionCode = info.versionCode
                // The result arrives from a background thread. The activity may have closed by
                // then, and showing a fragment on a finishing or destroyed activity would fail.
                if (!isFinishing && !isDestroyed) {
                    (UpdateDialogFragment.Companion).newInstance(info)
                        .show(supportFragmentManager, "update")
                }
            } else {
                Toast.makeText(this, R.string.update_up_to_date, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ── Menu ─────────────────────────────────────────────────────────────────

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_settings -> { startActivity(Intent(this, SettingsActivity::class.java)); true }
        R.id.action_check_updates -> { checkForUpdatesNow(); true }
        R.id.action_about    -> { startActivity(Intent(this, AboutActivity::class.java)); true }
        else -> super.onOptionsItemSelected(item)
    }

    // ── Permissions ───────────────────────────────────────────────────────────

    private fun requestNotifPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    private fun requestAllFilesPermission() {
        // All-files access only exists from API 30 (R) onward. On earlier versions the dialog is
        // skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        if (Environment.isExternalStorageManager()) return
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.perm_files_title)
            .setMessage(R.string.perm_files_msg)
            .setPositiveButton(R.string.perm_files_grant, DialogClickListener(this, 0))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // ── Server control ────────────────────────────────────────────────────────

    private fun startServer() {
        // On API 26 and above this starts the service as a foreground service. That requires
        // WebDavService to enter the foreground promptly after it starts.
        ContextCompat.startForegroundService(this, (WebDavService.Companion).startIntent(this))
    }

    private fun stopServer() {
        // Stopping is sent as an ordinary start request with a stop intent, so the service handles
        // shutdown itself.
        startService((WebDavService.Companion).stopIntent(this))
    }

    // ── Update checking ───────────────────────────────────────────────────────

    private fun scheduleUpdateCheck(force: Boolean) {
        val now = System.currentTimeMillis()
        val lastCheck = settings.lastUpdateCheckMs
        val currentChannel = settings.updateChannel
        // A channel that differs from the one last checked makes the cached result stale, whatever
        // its age.
        val channelChanged = currentChannel != settings.lastUpdateChannel
        // Re-check early when the user switches channels
        val stale = now - lastCheck > UPDATE_CHECK_INTERVAL_MS ||
            channelChanged
        // Both guards return when the last check is recent and the channel is unchanged. For
        // example, a check 1 hour ago on the same channel returns, while one 7 hours ago proceeds.
        // A lastCheck of 0 gives a difference larger than the interval, so a first run is always
        // stale.
        if (!force && !stale) return
        if (force && lastCheck != 0L && !stale) return
        thread(name = "update-check") {
            val info = UpdateChecker.check(currentChannel)
            // The timestamp and channel are written even when the check returns null, so a failed
            // or empty check still waits a full interval before retrying.
            settings.lastUpdateCheckMs = System.currentTimeMillis()
            settings.lastUpdateChannel = currentChannel
            if (info == null) return@thread
            // Releases at or below the last version shown are skipped. This way each release
            // triggers the dialog only once.
            if (info.versionCode <= settings.lastSeenVersionCode) return@thread
            runOnUiThread {
                // The tag lookup stops a second dialog when two checks finish close together, such
                // as those started from onCreate and onResume. showNow commits synchronously, so
                // the tag is visible to the next check.
                if (!isFinishing && !isDestroyed &&
                    supportFragmentManager.findFragmentByTag("update") == null
                ) {
                    settings.lastSeenVersionCode = info.versionCode
                    (UpdateDialogFragment.Companion).newInstance(info)
                        .showNow(supportFragmentManager, "update")
                }
            }
        }
    }

    // Manual update check triggered from the menu — always does a live check
    fun checkForUpdatesNow() {
        thread(name = "update-check-manual") {
            val info = UpdateChecker.check(settings.updateChannel)
            settings.lastUpdateCheckMs = System.currentTimeMillis()
            settings.lastUpdateChannel = settings.updateChannel
            // The result, which may be null, is posted to the UI thread without comparing it to
            // lastSeenVersionCode.
            runOnUiThread(UpdateRunnable(this, info))
        }
    }

    override fun onResume() {
        super.onResume()
        // The running state is refreshed on every return to the screen, since the service may have
        // changed while the activity was in the background.
        viewModel.syncRunningState()
        scheduleUpdateCheck(force = false)
    }
}
