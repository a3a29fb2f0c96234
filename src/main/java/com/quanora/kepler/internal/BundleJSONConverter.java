/*
 * Turns a Bundle into a JSONObject, recursing into nested bundles.
 */
package com.quanora.kepler.internal;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleJSONConverter {
    /** Nested bundles become objects, arrays and lists become arrays. */
    public static JSONObject convertToJSON(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // JSONObject.wrap maps a null value to JSONObject.NULL, so keys with null values stay
            // in the result as JSON null.
            json.put(key, value instanceof Bundle ? convertToJSON((Bundle) value) : JSONObject.wrap(value));
        }
        return json;
    }
}
