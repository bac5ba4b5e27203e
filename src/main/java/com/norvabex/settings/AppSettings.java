/*
 * Stores the server and update-check settings in a private SharedPreferences file named
 * "app_settings", one key per setting. Each getter reads its key on every call and falls back to a
 * fixed default when the key is absent, so nothing is cached in this object. Each setter opens an
 * editor, writes its single key and calls apply, which updates the in-memory values at once and
 * writes to disk in the background.
 */
package com.norvabex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class AppSettings {
    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // MODE_PRIVATE: the file is readable only by this app.
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * Falls back to the fixed "/storage/emulated/0" path when the platform returns no external
     * storage directory.
     */
    private final String defaultRoot() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String absolutePath = externalStorageDirectory != null ? externalStorageDirectory.getAbsolutePath() : null;
        return absolutePath == null ? "/storage/emulated/0" : absolutePath;
    }

    public final int getLastSeenVersionCode() {
        // Returns 0 when no version code has been saved yet.
        return prefs.getInt("last_seen_vc", 0);
    }

    public final String getLastUpdateChannel() {
        String string = prefs.getString("last_update_channel", "");
        // Maps a null result back to the empty-string default.
        return string == null ? "" : string;
    }

    public final long getLastUpdateCheckMs() {
        // Returns 0 when no check time has been saved yet.
        return prefs.getLong("last_update_check", 0L);
    }

    public final String getNetworkInterface() {
        String string = prefs.getString("network_interface", "0.0.0.0");
        return string == null ? "0.0.0.0" : string;
    }

    public final int getPort() {
        // Defaults to 8080; setPort stores any int without range checks.
        return prefs.getInt("port", 8080);
    }

    public final boolean getRequireAuth() {
        // Authentication is on unless it has been explicitly switched off.
        return prefs.getBoolean("require_auth", true);
    }

    /**
     * Calls mkdirs on every call; the result is not checked, so the returned File refers to the
     * configured path whether or not the directory could be created.
     */
    public final File getServerRootDir() {
        File file = new File(getServerRootPath());
        file.mkdirs();
        return file;
    }

    public final String getServerRootPath() {
        // defaultRoot() is evaluated even when a stored path exists, because it is passed as the
        // argument.
        String string = prefs.getString("server_root", defaultRoot());
        return string == null ? defaultRoot() : string;
    }

    public final String getUpdateChannel() {
        String string = prefs.getString("update_channel", "stable");
        return string == null ? "stable" : string;
    }

    public final boolean getUseSSL() {
        return prefs.getBoolean("use_ssl", false);
    }

    public final void setLastSeenVersionCode(int v) {
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("last_seen_vc", v);
        edit.apply();
    }

    public final void setLastUpdateChannel(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("last_update_channel", v);
        edit.apply();
    }

    public final void setLastUpdateCheckMs(long ms) {
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("last_update_check", ms);
        edit.apply();
    }

    public final void setNetworkInterface(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("network_interface", v);
        edit.apply();
    }

    public final void setPort(int v) {
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("port", v);
        edit.apply();
    }

    public final void setRequireAuth(boolean v) {
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("require_auth", v);
        edit.apply();
    }

    /**
     * Stores the string as given, with no check that the directory exists; getServerRootDir
     * creates it on demand.
     */
    public final void setServerRootPath(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("server_root", v);
        edit.apply();
    }

    public final void setUpdateChannel(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("update_channel", v);
        edit.apply();
    }

    public final void setUseSSL(boolean v) {
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("use_ssl", v);
        edit.apply();
    }
}
