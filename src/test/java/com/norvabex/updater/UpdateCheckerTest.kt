/*
 * Calls UpdateChecker.check against the local update server started for each test instance, with
 * three channel names. Stable returns the full UpdateInfo with the universal APK; beta returns the
 * APK built for the armeabi-v7a ABI; a channel the server does not list returns null.
 */
package com.norvabex.updater

import com.norvabex.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val updates = TestHost.startUpdateServer()

    @After
    fun stop() = updates.stop()

    @Test
    fun readsTheChannelAndTheApkForThisDevice() {
        val stable = UpdateChecker.check("stable")!!
        assertEquals(UpdateInfo("stable", "1.1.0", 7, "2026-12-01", "10:00", "Faster folder listings.",
            "https://updates.example/swdav/norvabex-1.1.0-universal.apk"), stable)
        assertEquals("https://updates.example/swdav/norvabex-1.2.0-beta1-armeabi-v7a.apk",
            UpdateChecker.check("beta")!!.apkUrl)
        assertNull(UpdateChecker.check("old"))
    }
}
