/*
 * Keeps redirect targets in a FileLruCache tagged UrlRedirectCache, keyed by the source URL, with
 * the target string as the file body.
 */
package com.quanora.kepler.internal;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/** Remembers 301/302 targets; a chain of redirects is followed to its end. */
public class UrlRedirectCache {
    private static final FileLruCache cache = new FileLruCache("UrlRedirectCache", new FileLruCache.Limits());

    public static Uri getRedirectedUri(Uri uri) {
        String url = uri.toString();
        String redirected = null;
        Set<String> seen = new HashSet<String>();
        try {
            String next;
            // The seen set ends cycles. Example: with a→b and b→a stored, starting at a gives b,
            // then a again, which is already seen, so a is returned.
            while (seen.add(url) && (next = read(url)) != null) {
                redirected = url = next;
            }
        } catch (IOException e) {
            // A read error anywhere in the chain gives null, even if earlier hops were found.
            return null;
        }
        // Null means no redirect is stored for the starting URL.
        return redirected == null ? null : Uri.parse(redirected);
    }

    public static void cacheUriRedirect(Uri fromUri, Uri toUri) {
        OutputStream out = null;
        try {
            out = cache.openPutStream(fromUri.toString());
            out.write(toUri.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            // Errors are only printed, so callers continue without the redirect being stored.
            e.printStackTrace();
        } finally {
            Utility.closeQuietly(out);
        }
    }

    public static void clearCache() {
        cache.clearCache();
    }

    private static String read(String url) throws IOException {
        InputStream in = cache.get(url);
        try {
            return in == null ? null : Utility.readStreamToString(in);
        } finally {
            Utility.closeQuietly(in);
        }
    }
}
