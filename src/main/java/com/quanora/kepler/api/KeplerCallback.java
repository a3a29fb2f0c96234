package com.quanora.kepler.api;

import android.os.Bundle;

/**
 * The plugin's result: onFailure's bundle holds "msg", onExit's holds "data" (a JSON string with
 * flag, msg, node_name and time) when the plugin gives one. The bundle is never null.
 */
public interface KeplerCallback {
    void onCompleted(Bundle bundle);

    void onFailure(int code, Bundle bundle);

    void onExit(Bundle bundle);
}
