/*
 * Writes error messages to the Android log under the given tag.
 */
package com.quanora.kepler.plugin.comm;

import android.util.Log;

public final class PALog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
