package com.quanora.kepler.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CommonJSONParser {
    /** Each key of the object whose value is an object; other values are left out. */
    public Map<String, JSONObject> parseJson2Map(JSONObject json) {
        Map<String, JSONObject> map = new HashMap<String, JSONObject>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject value = json.optJSONObject(key);
            if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }
}
