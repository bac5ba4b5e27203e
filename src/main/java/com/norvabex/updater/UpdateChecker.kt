/*
 * Checks a remote XML manifest for a newer build of the app on a chosen release channel, then
 * downloads the matching APK and hands it to the system installer. check fetches the manifest and
 * gives its stream to parse, which gathers one channel's fields and asks resolveApkUrl for the APK
 * that suits this device. downloadAndInstall takes the UpdateInfo that check returned, streams the
 * file into the cache, confirms its package name matches this app and then starts install.
 * Failures come back as null from check or through onError.
 */
package com.norvabex.updater

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.util.Xml
import androidx.core.content.FileProvider
import com.norvabex.BuildConfig
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import org.xmlpull.v1.XmlPullParser

object UpdateChecker {

    private const val TAG = "UpdateChecker"
    private const val CONNECT_TIMEOUT = 10_000
    private const val READ_TIMEOUT = 15_000

    /**
     * Returns null on a non-200 response, when the channel or a usable APK is missing, when the
     * version code is not above the installed one, or on any exception, which is only logged.
     */
    fun check(channel: String): UpdateInfo? {
        return try {
            // Timeouts are in milliseconds.
            val conn = URL(BuildConfig.UPDATE_URL).openConnection() as HttpURLConnection
            conn.connectTimeout = CONNECT_TIMEOUT
            conn.readTimeout = READ_TIMEOUT
            conn.connect()
            if (conn.responseCode != 200) return null
            val info = parse(conn.inputStream, channel) ?: return null
            // Only offer versions newer than the installed build
            if (info.versionCode <= BuildConfig.VERSION_CODE) null else info
        } catch (t: Throwable) {
            Log.w(TAG, "Update check failed: ${t.message}")
            null
        }
    }

    fun downloadAndInstall(
        context: Context,
        info: UpdateInfo,
        onProgress: (Int) -> Unit,
        onError: (String) -> Unit,
    ) {
        try {
            // One fixed file name is used, so each download overwrites the previous one.
            val dir = File(context.cacheDir, "apk_updates").also { it.mkdirs() }
            val file = File(dir, "update.apk")
            val url = URL(info.apkUrl)
            // The scheme is checked before any connection opens, so a non-HTTPS entry fails
            // without network traffic.
            if (!url.protocol.equals("https", ignoreCase = true)) {
                onError("Update URL must use HTTPS")
                return
            }
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = CONNECT_TIMEOUT
            // The read timeout here is 60 seconds, against 15 for the manifest.
            conn.readTimeout = 60_000
            conn.connect()
            // contentLength is -1 when the server sends no length, so no progress is reported
            // until the final 100.
            val total = conn.contentLength.toLong()
            conn.inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    val buf = ByteArray(8 * 1024)
                    var downloaded = 0L
                    var n: Int
                    while (input.read(buf).also { n = it } != -1) {
                        output.write(buf, 0, n)
                        downloaded += n
                        // Multiplying in Long before dividing gives whole percents. For example,
                        // 4194304 bytes of 10485760 gives 419430400 / 10485760 = 40.
                        if (total > 0) onProgress(((downloaded * 100) / total).toInt())
                    }
                }
            }
            // A null result for an unreadable or non-APK file also fails the comparison, so the
            // file is deleted.
            val archive = context.packageManager.getPackageArchiveInfo(file.path, 0)
            if (archive?.packageName != context.packageName) {
                file.delete()
                onError("Downloaded file is not an update for this app")
                return
            }
            // This is sent even when no intermediate progress could be computed.
            onProgress(100)
            install(context, file)
        } catch (t: Throwable) {
            onError(t.message ?: "Download failed")
        }
    }

    private fun install(context: Context, file: File) {
        // The authority must match a FileProvider declared with a path covering the cache
        // apk_updates folder, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            context, context.packageName + ".provider", file
        )
        val i = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The installer is another app and needs read access to the content URI. NEW_TASK is
            // required when context is not an Activity.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(i)
    }

    /**
     * Makes one pass over pull events and keeps fields only inside the channel whose id matches.
     * That channel's end tag returns the result, and reaching the document end without it returns
     * null.
     */
    private fun parse(stream: InputStream, channel: String): UpdateInfo? {
        val parser = Xml.newPullParser()
        parser.setInput(stream, "UTF-8")
        var inChannel = false
        var baseUrl = ""
        val apks = mutableMapOf<String, String>()
        var version = ""
        var versionCode = 0
        var releaseDate = ""
        var releaseTime = ""
        var changelog = ""
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            val name = parser.name.orEmpty()
            when (event) {
                XmlPullParser.START_TAG -> when (name) {
                    "channel" -> {
                        // Each channel start clears the APK map and base URL, so an earlier
                        // channel's entries cannot carry into this one.
                        inChannel = parser.getAttributeValue(null, "id").orEmpty() == channel
                        apks.clear()
                        baseUrl = ""
                    }
                    "version" -> if (inChannel) {
                        version = parser.getAttributeValue(null, "name").orEmpty()
                        // A missing or non-numeric code becomes 0, which is not above any positive
                        // installed version code.
                        versionCode = parser.getAttributeValue(null, "code")?.toIntOrNull() ?: 0
                    }
                    "released" -> if (inChannel) {
                        releaseDate = parser.getAttributeValue(null, "date").orEmpty()
                        releaseTime = parser.getAttributeValue(null, "time").orEmpty()
                    }
                    "apks" -> if (inChannel) baseUrl = parser.getAttributeValue(null, "base").orEmpty()
                    "apk" -> if (inChannel) {
                        val arch = parser.getAttributeValue(null, "arch").orEmpty()
                        val file = parser.getAttributeValue(null, "file").orEmpty()
                        // A later apk with the same arch replaces the earlier one.
                        if (arch.isNotEmpty() && file.isNotEmpty()) apks[arch] = file
                    }
                    "changelog" -> if (inChannel) changelog = parser.nextText()
                }
                XmlPullParser.END_TAG -> if (name == "channel" && inChannel) {
                    // A matching channel with no usable APK returns null without looking at later
                    // channels.
                    val apkUrl = resolveApkUrl(baseUrl, apks) ?: return null
                    return UpdateInfo(channel, version, versionCode, releaseDate, releaseTime, changelog, apkUrl)
                }
            }
            event = parser.next()
        }
        return null
    }

    /**
     * Tries Build.SUPPORTED_ABIS in order, most preferred first, then a universal entry. For
     * example, ABIs [arm64-v8a, armeabi-v7a] with entries for armeabi-v7a and universal pick
     * armeabi-v7a. The base is prepended with no separator added.
     */
    private fun resolveApkUrl(baseUrl: String, apks: Map<String, String>): String? {
        val supported = Build.SUPPORTED_ABIS.toList()
        for (abi in supported) {
            apks[abi]?.let { return baseUrl + it }
        }
        apks["universal"]?.let { return baseUrl + it }
        return null
    }
}
