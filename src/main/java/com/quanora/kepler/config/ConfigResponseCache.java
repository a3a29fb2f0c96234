/*
 * Reads and writes config bodies in a FileLruCache tagged ConfigResponseCache.
 */
package com.quanora.kepler.config;

import android.net.Uri;

import com.quanora.kepler.internal.FileLruCache;
import com.quanora.kepler.internal.ServerProtocol;
import com.quanora.kepler.internal.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Config bodies on disk, keyed by the URL actually requested (after the server setting). */
class ConfigResponseCache {
    private static final FileLruCache cache = new FileLruCache("ConfigResponseCache", new FileLruCache.Limits());

    static InputStream getCachedConfigStream(Uri uri) {
        try {
            // The uri is resolved the way ServerProtocol resolves it before connecting, so a
            // server override changes the key. Any IOException, including a malformed URL, counts
            // as a miss and returns null.
            return cache.get(ServerProtocol.resolve(new URL(uri.toString())).toString());
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores the body and hands back a stream over the same bytes. */
    static InputStream interceptAndCacheConfigStream(HttpURLConnection connection) throws IOException {
        // The whole body is buffered in memory first, because the connection's stream can be read
        // only once but is needed both for the cache and for the caller.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        OutputStream out = null;
        try {
            Utility.copy(in, body);
            // If opening or writing the cache entry fails, the IOException propagates and the
            // buffered body is not returned.
            out = cache.openPutStream(connection.getURL().toString());
            out.write(body.toByteArray());
        } finally {
            Utility.closeQuietly(in);
            Utility.closeQuietly(out);
        }
        // A fresh stream over the buffered bytes, independent of the closed connection.
        return new ByteArrayInputStream(body.toByteArray());
    }

    static void clearCache() {
        cache.clearCache();
    }
}
