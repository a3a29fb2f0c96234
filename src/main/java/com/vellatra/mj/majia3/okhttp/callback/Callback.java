package com.vellatra.mj.majia3.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on the calling thread before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Runs on the main thread after onResponse or onError. */
    public void onAfter(int id) {
    }

    /** Runs on a background thread; an exception goes to onError. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
