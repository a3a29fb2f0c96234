/*
 * Builds a GET URL with optional query parameters. executeAndWait opens it through ServerProtocol,
 * applies the headers and parses a 200 body as a JSONObject. Non-200 statuses and I/O or JSON
 * failures come back inside the PAResponse instead of being thrown.
 */
package com.quanora.kepler.network;

import android.content.Context;
import android.net.Uri;

import com.quanora.kepler.exception.KeplerException;
import com.quanora.kepler.internal.ServerProtocol;
import com.quanora.kepler.internal.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A blocking GET whose body is a JSON object. */
public class PAS {
    private final String url;
    private final Map<String, String> headers;

    private PAS(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    /** params are added to the query; context, params and headers may be null. */
    public static PAS newGetForJSONObjectRequest(Context context, String url, Map<String, String> params, Map<String, String> headers) {
        if (params != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            url = builder.build().toString();
        }
        return new PAS(url, headers);
    }

    /**
     * Blocks on the network, so it must run off Android's main thread.
     */
    public PAResponse executeAndWait() {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = ServerProtocol.safeHttpURLConnection(new URL(url));
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Headers are set first because getResponseCode sends the request.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new PAResponse(null, new KeplerException("HTTP " + connection.getResponseCode() + " " + url));
            }
            in = connection.getInputStream();
            return new PAResponse(new JSONObject(Utility.readStreamToString(in)), null);
        } catch (IOException | JSONException e) {
            // Covers malformed URLs, timeouts and bodies that are not a JSON object.
            return new PAResponse(null, e);
        } finally {
            Utility.closeQuietly(in);
            Utility.disconnectQuietly(connection);
        }
    }
}
