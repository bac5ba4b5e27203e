package com.norvabex.server

import com.norvabex.auth.UserManager
import com.norvabex.settings.AppSettings
import com.norvabex.ssl.SslManager

class WebDavServer(
    private val settings: AppSettings,
    private val userManager: UserManager,
    private val sslManager: SslManager,
    private val assets: AssetsProvider,
) {
    @JvmName("start_d1pmJ48")
    fun start(): Result<Unit> = runCatching { }

    fun stop() {}

    fun isRunning(): Boolean = false
}
