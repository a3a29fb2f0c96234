/*
 * Outcome of a ConfigRequest: the request it answers, an error or the parsed JSON, and whether the
 * body came from the disk cache rather than the network.
 */
package com.quanora.kepler.config;

import org.json.JSONObject;

public class ConfigResponse {
    private final ConfigRequest request;
    private final Exception error;
    private final boolean isFromCache;
    private final JSONObject jsonObject;

    /**
     * Package-private, so only the config package creates responses.
     */
    ConfigResponse(ConfigRequest request, Exception error, boolean isFromCache, JSONObject jsonObject) {
        this.request = request;
        this.error = error;
        this.isFromCache = isFromCache;
        this.jsonObject = jsonObject;
    }

    public ConfigRequest getRequest() {
        return request;
    }

    public Exception getError() {
        return error;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
