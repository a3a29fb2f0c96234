/*
 * Thin static helpers: d writes a debug log under the fixed tag or a given one, and showShort
 * shows a short toast on the MyApp instance, so callers need no Activity.
 */
package com.vellatra.mj.majia3.utils;

import android.util.Log;
import android.widget.Toast;

import com.vellatra.mj.majia3.MyApp;

/**
 * Debug log and short toasts on the application context.
 */
public class LogTest {

    private static final String TAG = "majia3";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showShort(CharSequence msg) {
        Toast.makeText(MyApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(MyApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
