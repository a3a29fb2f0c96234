package com.quanora.kepler;

import android.content.Context;

import java.io.File;

public final class KeplerSdk {
    private static volatile Context applicationContext;

    /**
     * Must run before any other SDK call: the caches, the module store and the plugin files all
     * live under this application's directories.
     */
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The second key looked up in channel.json, after the host app's package name. */
    public static String getApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }

    public static File getCacheDir() {
        return applicationContext.getCacheDir();
    }
}
