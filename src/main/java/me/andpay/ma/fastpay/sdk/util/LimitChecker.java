/*
 * Reports whether the screen width from DensityUtil2 is at most 1000, inclusive.
 */
package me.andpay.ma.fastpay.sdk.util;

import android.content.Context;

public class LimitChecker {
    private static int threshold = 1000;

    public static boolean isBelowLimit(Context ctx) {
        int screenWidth = DensityUtil2.getScreenWidth(ctx);
        return screenWidth <= threshold;
    }
}
