package com.norvabex

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.norvabex.service.WebDavService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowEnvironment
import updateserver.UpdateServer
import java.io.File

/** The host's part that Robolectric leaves to the tests and the start. */
object TestHost {
    private var service: ServiceController<WebDavService>? = null

    /**
     * A phone always has primary external storage; MainActivity asks whether it may manage it.
     * Each test has a new Application, but the ViewModel factory keeps the first one it saw.
     */
    fun prepare() {
        ShadowEnvironment.addExternalDir("storage")
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Runs the service intents the app started, as Android would, on one service instance. */
    fun runStartedServices() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            run(intent)
        }
        idle()
    }

    /** The service instance that the started intents ran on. */
    fun service(): WebDavService = service!!.get()

    fun run(intent: Intent): WebDavService {
        val controller = service?.withIntent(intent)
            ?: Robolectric.buildService(WebDavService::class.java, intent).create().also { service = it }
        controller.startCommand(0, 1)
        return controller.get()
    }

    /** Stops a server a test left running, so that the next test starts clean. */
    fun stopService() {
        if ((WebDavService.Companion).getServerRunning()) service?.get()?.stopServer()
        service?.destroy()
        service = null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs what other threads posted to the main thread until [done] holds. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The stand-in update host on 127.0.0.1:443 (prepared by stubs/update-server/prepare.sh). */
    fun startUpdateServer() =
        UpdateServer(File("target/update-server/www"), File("target/update-server/server.p12"), 443)
}
