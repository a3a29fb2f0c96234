package com.quanora.kepler.download;

import org.json.JSONObject;

/**
 * One module entry of a config: {"name", "version", "md5", "url"}. A null entry (a config without
 * "data") gives empty fields.
 */
public class Modules {
    private final JSONObject json;

    public Modules(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public String getModulesName() {
        return json.optString("name");
    }

    public String getLastVersion() {
        return json.optString("version");
    }

    public String getMd5() {
        return json.optString("md5");
    }

    public String getUrl() {
        return json.optString("url");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
