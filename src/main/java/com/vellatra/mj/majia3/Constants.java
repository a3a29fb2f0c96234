/*
 * Reads the device's ANDROID_ID from Settings.Secure through the content resolver.
 */
package com.vellatra.mj.majia3;

import android.content.Context;
import android.provider.Settings;

public class Constants {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
