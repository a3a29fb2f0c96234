package com.vellatra.mj.majia3.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.vellatra.mj.majia3.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Form-POST client over okhttp3; replies are delivered on the main thread.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The system property majia3.server (a base URL) sends the request to its scheme, host and
     * port, keeping path and query.
     */
    public static HttpUrl resolve(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("majia3.server");
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    /**
     * Cancels queued and running calls with this tag and drops their pending replies: they
     * deliver no callback.
     */
    public void cancelTag(Object tag) {
        handler.removeCallbacksAndMessages(tag);
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
