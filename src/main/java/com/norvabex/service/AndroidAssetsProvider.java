/*
 * Serves the app's bundled web UI files and picks a content type for each one. A file is read in
 * full from the `web/` folder of the Android asset store into a byte array. A missing or
 * unreadable file gives `null` rather than an exception. The content type is chosen only from the
 * lowercased file extension.
 */
package com.norvabex.service;

import kotlin.io.ByteStreamsKt;

import android.content.Context;

import kotlin.text.StringsKt;

import com.norvabex.server.AssetsProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

/** Android impl of [AssetsProvider] backed by `Context.assets`. */
public final class AndroidAssetsProvider implements AssetsProvider {
    private final Context context;

    public AndroidAssetsProvider(Context context) {
        this.context = context;
    }

    @Override
    public byte[] readWebAsset(String path) {
        // The caller's path is resolved under `web/`, so "index.html" opens "web/index.html". Any
        // failure to open or read, including a missing asset, lands in the catch and yields null.
        try (InputStream is = context.getAssets().open("web/" + path)) {
            // The buffer starts at 8 KiB or at the stream's reported available byte count,
            // whichever is larger, so small assets need no regrowth; the copy below still reads
            // until end of stream.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8 * 1024, is.available()));
            ByteStreamsKt.copyTo(is, buffer, 8 * 1024);
            return buffer.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String webAssetMimeType(String path) {
        // With no dot the default "" is used and falls through to octet-stream; "Index.HTML"
        // becomes "html" and gets the UTF-8 HTML type.
        String ext = StringsKt.substringAfterLast(path, '.', "").toLowerCase(Locale.ROOT);
        if ("json".equals(ext)) {
            return "application/json";
        } else if ("css".equals(ext)) {
            return "text/css";
        } else if ("js".equals(ext)) {
            return "application/javascript";
        } else if ("html".equals(ext)) {
            return "text/html; charset=utf-8";
        } else if ("woff2".equals(ext)) {
            return "font/woff2";
        } else if ("png".equals(ext)) {
            return "image/png";
        } else if ("ico".equals(ext)) {
            return "image/x-icon";
        } else if ("svg".equals(ext)) {
            return "image/svg+xml";
        } else {
            return "application/octet-stream";
        }
    }
}
