package com.quanora.kepler.config;

import android.net.Uri;

/** A config download for ConfigDownloader; a request is known by its uri and (non-null) caller tag. */
public class ConfigRequest {
    private final Uri configUri;
    private final Object callerTag;
    private final boolean allowCachedRedirects;
    private final Callback callback;

    public ConfigRequest(Uri configUri, Object callerTag, boolean allowCachedRedirects, Callback callback) {
        this.configUri = configUri;
        this.callerTag = callerTag;
        this.allowCachedRedirects = allowCachedRedirects;
        this.callback = callback;
    }

    public Uri getConfigUri() {
        return configUri;
    }

    public Object getCallerTag() {
        return callerTag;
    }

    public boolean isCachedRedirectAllowed() {
        return allowCachedRedirects;
    }

    public Callback getCallback() {
        return callback;
    }

    /** Called on the main thread. */
    public interface Callback {
        void onCompleted(ConfigResponse response);
    }
}
