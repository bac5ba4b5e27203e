package com.norvabex.server;

/**
 * Provides access to embedded web UI assets.
 */
public interface AssetsProvider {
    /**
     * Reads the bytes of web asset [path] (relative to `assets/web/`)
     * or returns `null` if the asset is missing.
     */
    byte[] readWebAsset(String path);

    /** Returns the MIME type to use when serving [path]. */
    String webAssetMimeType(String path);
}
