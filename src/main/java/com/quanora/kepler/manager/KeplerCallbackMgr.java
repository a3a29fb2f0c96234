/*
 * Keeps the caller's KeplerCallback by action and turns one Activity result into one of its three
 * methods.
 */
package com.quanora.kepler.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.quanora.kepler.api.KeplerCallback;

/** One callback per action (1 iloan, 2 oloan), used once by the plugin's result. */
public class KeplerCallbackMgr {
    private static final KeplerCallbackMgr INSTANCE = new KeplerCallbackMgr();
    private final SparseArray<KeplerCallback> callbacks = new SparseArray<KeplerCallback>();

    public static KeplerCallbackMgr getInstance() {
        return INSTANCE;
    }

    public void registerCallback(int action, KeplerCallback callback) {
        // Registering again for the same action replaces the earlier callback, which will then
        // never be called.
        callbacks.put(action, callback);
    }

    /** RESULT_OK completes, RESULT_CANCELED exits, any other code fails with that code. */
    public void onResult(int action, int resultCode, Intent data) {
        KeplerCallback callback = callbacks.get(action);
        // Removed before dispatch, so each registration is answered at most once. A result for an
        // action with no callback is dropped.
        callbacks.remove(action);
        if (callback == null) {
            return;
        }
        // An empty Bundle stands in when the result has no intent or no extras.
        Bundle bundle = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        if (resultCode == Activity.RESULT_OK) {
            callback.onCompleted(bundle);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onExit(bundle);
        } else {
            callback.onFailure(resultCode, bundle);
        }
    }
}
