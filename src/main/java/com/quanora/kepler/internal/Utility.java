/*
 * Stream, hashing and cleanup helpers shared by the network and cache code. readStreamToString,
 * copy and md5 leave closing the stream to the caller.
 */
package com.quanora.kepler.internal;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utility {
    public static String readStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(inputStream, out);
        // Bytes are decoded as UTF-8 regardless of any charset the server declares.
        return out.toString("UTF-8");
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 at end of stream, which ends the loop. Nothing is flushed or closed
        // here.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }

    /** Lower-case hex MD5 of the whole stream. */
    public static String md5(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x gives two digits per byte, with negative bytes as unsigned (byte -1 becomes
                // "ff"), so the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so callers handle one exception type for both I/O and a missing algorithm.
            throw new IOException(e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // Null is accepted so finally blocks can close streams that were never opened.
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static void disconnectQuietly(URLConnection connection) {
        // The instanceof test also makes a null connection a no-op.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }
}
