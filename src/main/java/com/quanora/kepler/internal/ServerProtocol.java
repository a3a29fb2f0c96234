/*
 * Sends every SDK HTTP request either to its own URL or to the host given in a system property,
 * with fixed timeouts.
 */
package com.quanora.kepler.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ServerProtocol {
    private static final String SERVER_PROPERTY = "majia3.server";
    private static final int TIMEOUT_MILLIS = 15000;

    /** With the server setting set, the URL goes to that scheme/host/port, keeping path and query. */
    public static URL resolve(URL url) throws MalformedURLException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (Utility.isNullOrEmpty(server)) {
            return url;
        }
        return new URL(server.replaceAll("/+$", "") + url.getFile());
    }

    public static HttpURLConnection safeHttpURLConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) resolve(url).openConnection();
        // 15 s for connecting and for each read, so a stalled server fails the call instead of
        // blocking forever.
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }
}
