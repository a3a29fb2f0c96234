/*
 * Static short-toast helpers: showInfo takes text or a string resource with the caller's context,
 * or a resource alone shown on the MyApp instance.
 */
package com.vellatra.mj.majia3.utils;

import android.content.Context;
import android.widget.Toast;

import com.vellatra.mj.majia3.MyApp;

public class ToastUtil {

    public static void showInfo(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(int resId) {
        Toast.makeText(MyApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
