/*
 * Exercises SettingsActivity and reads back what it stores through separate AppSettings and
 * UserManager objects on the same application context. click() and confirm() follow each tap with
 * TestHost.idle, so posted work and dialog results land before the checks. saveNetwork fills the
 * three network fields and taps Save. For the user list, rows() measures and lays out the
 * RecyclerView itself so its row views exist, and fillUser finds the edit dialog through its
 * fragment tag. Tests that need other users write them through UserManager and rebuild the
 * activity so the list reloads.
 */
package com.norvabex.ui

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.norvabex.R
import com.norvabex.TestHost
import com.norvabex.auth.User
import com.norvabex.auth.UserManager
import com.norvabex.settings.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Property initializers run before setUp, so these objects exist before TestHost.prepare; the
     * tests only read through them after the screen has written.
     */
    private val settings = AppSettings(app)
    private val users = UserManager(app)
    private lateinit var activity: SettingsActivity

    @Before
    fun setUp() {
        TestHost.prepare()
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    /**
     * By default this searches the whole window; passing a row or dialog view as root finds the
     * copy of an id inside that view.
     */
    private fun <T : View> view(id: Int, root: View = activity.window.decorView): T = root.requireViewById(id)

    private fun click(id: Int, root: View = activity.window.decorView) {
        view<View>(id, root).performClick()
        TestHost.idle()
    }

    /**
     * Taps the positive button of the most recent dialog, such as the regenerate or delete
     * confirmation.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestHost.idle()
    }

    private fun saveNetwork(port: String, address: String, root: String) {
        view<EditText>(R.id.etPort).setText(port)
        view<AutoCompleteTextView>(R.id.etNetworkInterface).setText(address)
        view<EditText>(R.id.etServerRoot).setText(root)
        click(R.id.btnSaveNetwork)
    }

    /** The rows of the user list, laid out as the screen shows them. */
    private fun rows(): List<View> {
        val list = view<RecyclerView>(R.id.rvUsers)
        // Fixes the width at 1000 px and allows at most 3000 px of height, then lays the list out
        // at its measured height; only rows that fit get child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * single() fails if no row, or more than one row, shows that name.
     */
    private fun row(name: String) = rows().single { view<TextView>(R.id.tvUsername, it).text == name }

    /** Fills the user dialog that is showing and taps Save; returns the dialog's view. */
    private fun fillUser(name: String?, password: String, write: Boolean = true): View {
        // Idles first so the dialog fragment opened by the last tap is attached and has a view.
        TestHost.idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("user_edit") as UserEditDialogFragment).requireView()
        // A null name leaves the field as it is, which the edit case needs because the name field
        // is disabled there.
        if (name != null) view<EditText>(R.id.etUsername, dialog).setText(name)
        view<EditText>(R.id.etPassword, dialog).setText(password)
        view<CompoundButton>(R.id.switchWrite, dialog).isChecked = write
        click(R.id.btnSave, dialog)
        return dialog
    }

    @Test
    fun savesAValidPortAnInterfaceAndTheRoot() {
        saveNetwork("9090", "Localhost only (127.0.0.1)", " /data/share ")
        assertEquals(9090, settings.port)
        assertEquals("127.0.0.1", settings.networkInterface)
        assertEquals("/data/share", settings.serverRootPath)
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        // An address typed by hand, rather than picked from the menu, is stored as typed.
        saveNetwork("8081", "10.0.0.7", "/data/share")
        assertEquals("10.0.0.7", settings.networkInterface)
    }

    @Test
    fun refusesAPortOutOfRangeOrNotANumberAndSavesNothing() {
        for (port in listOf("0", "65536", "web")) {
            saveNetwork(port, "10.0.0.7", "/elsewhere")
            assertEquals(activity.getString(R.string.error_invalid_port), view<TextInputLayout>(R.id.tilPort).error)
            assertEquals(8080, settings.port)
            assertEquals("0.0.0.0", settings.networkInterface)
        }
    }

    @Test
    fun sslSwitchEnablesRegenerationAndAuthSwitchIsStored() {
        // The switches store their value as soon as they change, without Save, and SSL on enables
        // the regenerate button.
        assertFalse(view<Button>(R.id.btnRegenCert).isEnabled)
        view<CompoundButton>(R.id.switchSsl).isChecked = true
        assertTrue(settings.useSSL)
        assertTrue(view<Button>(R.id.btnRegenCert).isEnabled)
        view<CompoundButton>(R.id.switchAuth).isChecked = false
        assertFalse(settings.requireAuth)
    }

    @Test
    fun regeneratesTheCertificateAfterConfirmation() {
        view<CompoundButton>(R.id.switchSsl).isChecked = true
        val keystore = File(app.filesDir, "server.bks")
        click(R.id.btnRegenCert)
        // Nothing is written until the confirmation is accepted.
        assertFalse(keystore.exists())
        confirm()
        val first = keystore.readBytes()
        assertEquals(activity.getString(R.string.cert_regenerated), ShadowToast.getTextOfLatestToast())
        click(R.id.btnRegenCert)
        confirm()
        // A second regeneration must produce different bytes from the first, so the key really is
        // new.
        assertFalse(first.contentEquals(keystore.readBytes()))
    }

    @Test
    fun changingTheChannelResetsTheLastCheck() {
        settings.lastUpdateCheckMs = 123L
        settings.lastSeenVersionCode = 7
        val channel = view<AutoCompleteTextView>(R.id.etUpdateChannel)
        // The listener is called directly with null views. Item 0 leaves the stored check data
        // alone; item 1 stores "beta" and zeroes both the last check time and the last seen
        // version.
        channel.onItemClickListener.onItemClick(null, null, 0, 0)
        assertEquals(7, settings.lastSeenVersionCode)
        channel.onItemClickListener.onItemClick(null, null, 1, 0)
        assertEquals("beta", settings.updateChannel)
        assertEquals(0L, settings.lastUpdateCheckMs)
        assertEquals(0, settings.lastSeenVersionCode)
    }

    @Test
    fun listsUsersWithRoleAndRights() {
        val admin = row("admin")
        assertEquals("Admin", view<TextView>(R.id.tvRole, admin).text)
        // An admin row shows R/W/L; the user added below with write off shows R/L.
        assertEquals("R/W/L", view<TextView>(R.id.tvPerms, admin).text)
        click(R.id.btnAddUser)
        fillUser("reader", "pw", write = false)
        assertEquals("User", view<TextView>(R.id.tvRole, row("reader")).text)
        assertEquals("R/L", view<TextView>(R.id.tvPerms, row("reader")).text)
    }

    @Test
    fun addsAUserOnlyWithNameAndPassword() {
        assertNotNull(users.authenticate("admin", "admin"))
        click(R.id.btnAddUser)
        // A name of only spaces counts as empty.
        val dialog = fillUser("  ", "secret")
        assertEquals(activity.getString(R.string.error_empty_username), view<TextInputLayout>(R.id.tilUsername, dialog).error)
        // The dialog stays open after an error, so later fillUser calls refill the same dialog
        // view.
        fillUser("bob", "")
        assertEquals(activity.getString(R.string.error_empty_password), view<TextInputLayout>(R.id.tilPassword, dialog).error)
        fillUser("bob", "secret")
        // The new user is appended at the end of the stored list, with the password stored as its
        // hash.
        assertEquals(User("bob", users.hashPassword("secret"), false, true, true, true), users.getUsers().last())
        assertEquals("2bb1b87d13acad6621975845e70f331de99e587ba9d7a8235e210fccde5a0411", users.hashPassword("secret"))
        assertEquals(listOf("admin", "bob"), rows().map { view<TextView>(R.id.tvUsername, it).text })
    }

    @Test
    fun editsAUserKeepingABlankPasswordAndDeletesOneAfterConfirmation() {
        // Users are written straight to storage, then the activity is rebuilt so its list loads
        // them.
        users.saveUsers(listOf(User("admin", users.hashPassword("admin"), true), User("bob", users.hashPassword("secret"))))
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        click(R.id.btnEdit, row("bob"))
        // A blank password on edit keeps the stored hash, while turning write off changes only
        // that flag.
        val dialog = fillUser(null, "", write = false)
        assertFalse(view<EditText>(R.id.etUsername, dialog).isEnabled)
        assertEquals(User("bob", users.hashPassword("secret"), false, true, false, true), users.getUsers().last())

        click(R.id.btnDelete, row("bob"))
        // Tapping delete alone removes nothing; the user goes only after confirmation.
        assertNotEquals(null, users.getUsers().find { it.username == "bob" })
        confirm()
        assertNull(users.getUsers().find { it.username == "bob" })
        assertEquals(listOf("admin"), rows().map { view<TextView>(R.id.tvUsername, it).text })
    }
}
