package com.norvabex

import android.os.Looper
import updateserver.UpdateServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** The host's part that Robolectric leaves to the tests and the start. */
object TestHost {
    /** A phone always has primary external storage; MainActivity asks whether it may manage it. */
    fun prepare() {
        ShadowEnvironment.addExternalDir("storage")
    }

    /** Runs what other threads posted to the main thread until [done] holds. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The stand-in update host on 127.0.0.1:443 (prepared by stubs/update-server/prepare.sh). */
    fun startUpdateServer() =
        UpdateServer(File("target/update-server/www"), File("target/update-server/server.p12"), 443)
}
