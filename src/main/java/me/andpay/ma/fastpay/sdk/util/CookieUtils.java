/*
 * Cookie helpers for WebView: extracting the host of a URL, and writing a cookie into the shared
 * CookieManager and persisting it by the mechanism that matches the Android version.
 */
package me.andpay.ma.fastpay.sdk.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URI;

import me.andpay.ma.fastpay.sdk.log.SdkLog;

public class CookieUtils {
    private static String TAG = "CookieUtils";
    public static String getHost(String url) {
        String domain = null;

        try {
            URI uri = new URI(url);
            domain = uri.getHost();
        } catch (Exception e) {
            SdkLog.warnWithError(TAG, e);
            // On a malformed URL the raw string is returned as the host instead of an exception.
            domain = url;
        }

        return domain;
    }

    public static void syncCookie(Context context, String url, String cookie) {
        // A null or blank url or cookie makes this call do nothing.
        if(!StringUtils.isEmpty(url) && !StringUtils.isEmpty(cookie)) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop the sync manager must be created before its getInstance is used
                // further down.
                CookieSyncManager.createInstance(context);
            }

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, cookie);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }
    }
}
