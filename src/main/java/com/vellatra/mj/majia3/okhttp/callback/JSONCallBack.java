/*
 * Parses the whole response body as one JSON object; a body that is not a JSON object throws, and
 * that error reaches onError.
 */
package com.vellatra.mj.majia3.okhttp.callback;

import org.json.JSONObject;

import okhttp3.Response;

public abstract class JSONCallBack extends Callback<JSONObject> {

    @Override
    public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
        return new JSONObject(response.body().string());
    }
}
