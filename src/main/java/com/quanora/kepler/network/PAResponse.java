/*
 * Result of PAS.executeAndWait. PAS sets exactly one of the parsed body and the error.
 */
package com.quanora.kepler.network;

import org.json.JSONObject;

public class PAResponse {
    private final JSONObject jsonObject;
    private final Exception error;

    /**
     * Package-private, so only the network package builds responses.
     */
    PAResponse(JSONObject jsonObject, Exception error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** Null on success. */
    public Exception getError() {
        return error;
    }
}
