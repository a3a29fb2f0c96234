package com.quanora.kepler.manager;

import org.json.JSONException;
import org.json.JSONObject;

public class KeplerConfigMgr {
    private static final KeplerConfigMgr INSTANCE = new KeplerConfigMgr();
    private volatile boolean prdEnv;

    public static KeplerConfigMgr getInstance() {
        return INSTANCE;
    }

    /** The option JSON's "ssEnv" picks the config server: "prd" is production, anything else staging. */
    public void init(String optionJsonStr) {
        try {
            prdEnv = "prd".equalsIgnoreCase(new JSONObject(optionJsonStr).optString("ssEnv"));
        } catch (JSONException e) {
            prdEnv = false;
        }
    }

    public boolean isPrdEnv() {
        return prdEnv;
    }
}
