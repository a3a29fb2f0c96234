/*
 * Collects a URL, tag and form fields, then sends them as an asynchronous POST through the shared
 * OkHttpUtils client. The call path is onBefore on the caller's thread, then parsing on okhttp's
 * thread, then a Runnable posted to the main-thread handler. Because that Runnable is posted with
 * the tag as its token, OkHttpUtils.cancelTag can remove replies still waiting in the handler
 * queue.
 */
package com.vellatra.mj.majia3.okhttp.builder;

import android.os.SystemClock;

import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds a form-encoded POST: url, tag, params in insertion order.
 */
public class PostFormBuilder {

    /**
     * A malformed url makes execute throw on the calling thread from OkHttpUtils.resolve, before
     * onBefore runs.
     */
    private String url;
    private Object tag;
    /**
     * LinkedHashMap keeps first-insertion order: addParams("a","1") then addParams("a","2") sends
     * a=2 once, in a's original slot.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Entries are copied in; a later addParams or params call with the same key replaces the
     * earlier value.
     */
    public PostFormBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Returns the same builder, so calling build before execute changes nothing.
     */
    public PostFormBuilder build() {
        return this;
    }

    /**
     * Sends the request; onResponse or onError, then onAfter, run on the main thread unless the
     * call was cancelled. A null value is sent empty.
     */
    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        // resolve is called per request, so a change to the majia3.server property affects the
        // next request that is sent.
        Request request = new Request.Builder().url(OkHttpUtils.resolve(url)).tag(tag).post(form.build()).build();
        callback.onBefore(request, 0);
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        // enqueue returns at once; okhttp runs the callbacks below on its dispatcher thread, not
        // the main thread.
        utils.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an error, so a 404 reaches onError as an
                    // IOException with message "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Exceptions thrown by parseNetworkResponse are caught below and reach onError
                    // instead of crashing the okhttp thread.
                    deliver(call, callback.parseNetworkResponse(response, 0), null);
                } catch (Exception e) {
                    deliver(call, null, e);
                } finally {
                    // The response is closed after parsing, so parseNetworkResponse must read the
                    // whole body before it returns.
                    response.close();
                }
            }

            private void deliver(final Call call, final Object result, final Exception e) {
                // The tag is the token and the current uptime is the time, so the reply is queued
                // to run as soon as possible and can still be removed by tag.
                utils.getHandler().postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, so a call cancelled after this
                        // Runnable was queued still delivers nothing, not even onAfter.
                        if (call.isCanceled()) {
                            return;
                        }
                        if (e != null) {
                            callback.onError(call, e, 0);
                        } else {
                            callback.onResponse(result, 0);
                        }
                        callback.onAfter(0);
                    }
                }, tag, SystemClock.uptimeMillis());
            }
        });
    }
}
