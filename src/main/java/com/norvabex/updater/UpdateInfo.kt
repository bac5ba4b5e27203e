/*
 * Holds one channel's release from the manifest, with its resolved APK URL.
 */
package com.norvabex.updater

data class UpdateInfo(
    val channel: String,
    val versionName: String,
    val versionCode: Int,
    val releaseDate: String,
    val releaseTime: String,
    val changelog: String,
    val apkUrl: String,
)
