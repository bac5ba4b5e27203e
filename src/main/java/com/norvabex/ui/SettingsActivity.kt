/*
 * Shows and edits the server's settings: port, bind address, root path, SSL, authentication,
 * update channel and the user list. onCreate creates the binding and the three stores, then the
 * setup methods fill the views from AppSettings and attach listeners. Port, interface and root
 * path are written together, only when the save action runs. The SSL, auth and channel controls
 * write through as soon as they change. interfaceEntries is shared between setup and save, and
 * maps dropdown labels back to addresses.
 */
package com.norvabex.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.norvabex.R
import com.norvabex.auth.User
import com.norvabex.auth.UserManager
import com.norvabex.databinding.ActivitySettingsBinding
import com.norvabex.service.WebDavService
import com.norvabex.settings.AppSettings
import com.norvabex.ssl.SslManager
import com.google.android.material.color.DynamicColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Every lateinit field is assigned in onCreate, so no handler below may run before it.
 */
class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySettingsBinding
    private lateinit var settings: AppSettings
    private lateinit var userManager: UserManager
    private lateinit var sslManager: SslManager
    private lateinit var userAdapter: UserAdapter

    // Populated by setupNetworkSettings; kept as (display name, address) pairs.
    private val interfaceEntries = mutableListOf<Pair<String, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and inflation so that dynamic colours, where the device
        // supports them, reach the views created below.
        DynamicColors.applyToActivityIfAvailable(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        settings = AppSettings(this)
        userManager = UserManager(this)
        sslManager = SslManager(this)

        // All three stores exist before this point because each setup reads them at once to fill
        // its views.
        setupNetworkSettings()
        setupServerSettings()
        setupUserList()
    }

    private fun setupNetworkSettings() {
        // Port
        binding.etPort.setText(settings.port.toString())

        // Server root path
        binding.etServerRoot.setText(settings.serverRootPath)

        // Build the interface dropdown: the two built-ins first, then every
        // address reported for the device.
        interfaceEntries.clear()
        // The two built-ins keep the list from ever being empty, so first() below cannot throw.
        interfaceEntries.add(Pair("All interfaces (0.0.0.0)", "0.0.0.0"))
        interfaceEntries.add(Pair("Localhost only (127.0.0.1)", "127.0.0.1"))
        for ((name, address) in (WebDavService.Companion).allDeviceIps()) {
            interfaceEntries.add(Pair("$name  ($address)", address))
        }

        val ifaceNames = interfaceEntries.map { it.first }
        val ifaceAdapter = ArrayAdapter(
            this, android.R.layout.simple_dropdown_item_1line,
            ifaceNames
        )
        binding.etNetworkInterface.setAdapter(ifaceAdapter)
        binding.etNetworkInterface.setOnItemClickListener { _, _, _, _ -> }

        // Restore saved value — match by address, fall back to the first entry
        val savedAddr = settings.networkInterface
        // If the saved address is no longer reported, the field shows All interfaces, but the
        // setting stays unchanged until saved. Passing false to setText stops the dropdown from
        // filtering and popping up.
        val savedDisplay = interfaceEntries.firstOrNull { it.second == savedAddr }?.first
            ?: interfaceEntries.first().first
        binding.etNetworkInterface.setText(savedDisplay, false)

        binding.btnSaveNetwork.setOnClickListener(ArgClickListener(this, 0, binding.etNetworkInterface))
    }

    /**
     * Handlers take the activity as an explicit first parameter and run inside with(activity), so
     * they can reach its private binding and stores. Their remaining parameters match view-click,
     * checked-change and dialog-button callbacks.
     */
    companion object {
        @JvmStatic
        fun onSaveNetworkClick(activity: SettingsActivity, field: AutoCompleteTextView, view: View) = with(activity) {
            val portStr = binding.etPort.text?.toString().orEmpty()
            val port = portStr.toIntOrNull()
            // Validation runs before anything is written. "8080" is saved, while "0" or "80a"
            // shows the error and also leaves the interface and root path unsaved.
            if (port == null || port !in 1..65535) {
                binding.tilPort.error = getString(R.string.error_invalid_port)
                return@with
            }
            binding.tilPort.error = null
            settings.port = port

            // Resolve what the user typed: might be a display name or raw address
            val typed = binding.etNetworkInterface.text?.toString().orEmpty()
            val resolvedAddr = interfaceEntries.firstOrNull { it.first == typed }?.second
                ?: typed  // treat as raw address if not a preset
            settings.networkInterface = resolvedAddr

            // Only null text keeps the previous path; otherwise the trimmed text replaces it.
            settings.serverRootPath = binding
                .etServerRoot.text?.toString()?.trim()
                ?: settings.serverRootPath
            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun onAddUserClick(activity: SettingsActivity, view: View) = with(activity) { showUserDialog(null) }

        @JvmStatic
        fun onSslSwitchChanged(activity: SettingsActivity, button: CompoundButton, on: Boolean) = with(activity) {
            // Writes through immediately with no save step, and keeps the regenerate button
            // enabled only while SSL is on.
            settings.useSSL = on
            binding.btnRegenCert.isEnabled = on
        }

        @JvmStatic
        fun onRegenCertClick(activity: SettingsActivity, view: View) = with(activity) {
            // Asks for confirmation first. The cancel button has no listener, so it only dismisses
            // the dialog.
            val builder = MaterialAlertDialogBuilder(this)
            builder.setTitle(R.string.regen_cert_title)
            builder.setMessage(R.string.regen_cert_msg)
            builder.setPositiveButton(R.string.regenerate, DialogClickListener(this, 1))
            builder.setNegativeButton(android.R.string.cancel, null)
            builder.create().show()
        }

        @JvmStatic
        fun onRegenerateCertConfirmed(activity: SettingsActivity, dialog: DialogInterface, which: Int) = with(activity) {
            // Runs only after confirmation, and the toast appears once regenerateCert returns.
            sslManager.regenerateCert()
            Toast.makeText(this, R.string.cert_regenerated, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupUserList() {
        // The adapter gets a mutable copy, and later changes reach it only through refreshUsers,
        // which reloads from UserManager.
        val users = userManager.getUsers().toMutableList()
        userAdapter = UserAdapter(
            users,
            { user -> showUserDialog(user) },
            { user ->
                val builder = MaterialAlertDialogBuilder(this)
                builder.setTitle(R.string.delete_user_title)
                builder.setMessage(getString(R.string.delete_user_msg, user.username))
                builder.setPositiveButton(R.string.delete) { _, _ ->
                    userManager.removeUser(user.username)
                    refreshUsers()
                }
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.create().show()
            }
        )
        binding.rvUsers.layoutManager = LinearLayoutManager(this)
        binding.rvUsers.adapter = userAdapter
        binding.btnAddUser.setOnClickListener(DispatchClickListener(1, this))
    }

    private fun refreshUsers() {
        userAdapter.updateUsers(userManager.getUsers())
    }

    private fun setupServerSettings() {
        // SSL
        binding.switchSsl.isChecked = settings.useSSL
        // Attached only after isChecked was restored above, so restoring the stored state does not
        // fire the handler or write back.
        binding.switchSsl.setOnCheckedChangeListener(CheckedChangeListener(this, 0))

        // Require auth
        binding.switchAuth.isChecked = settings.requireAuth
        // Also attached after the restore; each toggle writes requireAuth at once.
        binding.switchAuth.setOnCheckedChangeListener { _, on ->
            settings.requireAuth = on
        }

        // Regenerate cert
        binding.btnRegenCert.isEnabled = settings.useSSL
        binding.btnRegenCert.setOnClickListener(ActionClickListener(0, this))

        // Update channel — "stable" or "beta". Changing it resets the last update
        // check time and the last seen version code.
        val channels = listOf("stable", "beta")
        val channelAdapter = ArrayAdapter(
            this, android.R.layout.simple_dropdown_item_1line, channels
        )
        binding.etUpdateChannel.setAdapter(channelAdapter)
        binding.etUpdateChannel.setText(settings.updateChannel, false)
        // position indexes channels directly because the adapter was built from that same list.
        // Reselecting the current channel leaves the check time and version code untouched.
        binding.etUpdateChannel.setOnItemClickListener { _, _, position, _ ->
            val chosen = channels[position]
            if (chosen != settings.updateChannel) {
                settings.updateChannel = chosen
                settings.lastUpdateCheckMs = 0L
                settings.lastSeenVersionCode = 0
            }
        }
    }

    /**
     * A null user opens the dialog for a new account. On save the result goes to
     * UserManager.addUser and the list is reloaded from it.
     */
    private fun showUserDialog(user: User?) {
        val dialog = (UserEditDialogFragment.Companion).newInstance(user)
        dialog.setOnSave { updatedUser ->
            userManager.addUser(updatedUser)
            refreshUsers()
        }
        dialog.show(supportFragmentManager, "user_edit")
    }

    /**
     * Up in the toolbar just closes this screen; returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
