/*
 * Wraps the Android Log calls with one fixed tag and a single global switch. Every method does
 * nothing until setEnabled(true) is called, and the switch starts off because a static boolean
 * defaults to false.
 */
package me.andpay.ma.fastpay.sdk.log;

import android.util.Log;

public class SdkLog {

    private static boolean LOG_ENABLED;

    public static void info(String msg) {
        if (LOG_ENABLED) {
            Log.i("APFastPaySdk", msg);
        }
    }

    public static void error(String msg, Throwable t) {
        if (LOG_ENABLED) {
            Log.e("APFastPaySdk", msg, t);
        }
    }

    /**
     * FastPayInnerManager.applyConfig sets this from the config's debug flag.
     */
    public static void setEnabled(boolean enabled) {
        LOG_ENABLED = enabled;
    }

    public static void warn(String warning) {
        if (LOG_ENABLED) {
            Log.w("APFastPaySdk", warning);
        }
    }

    public static void warnWithError(String warning, Throwable throwable) {
        if (LOG_ENABLED) {
            Log.w("APFastPaySdk", warning, throwable);

        }
    }

    public static void debug(String debug) {
        if (LOG_ENABLED) {
            Log.d("APFastPaySdk", debug);
        }
    }

}
