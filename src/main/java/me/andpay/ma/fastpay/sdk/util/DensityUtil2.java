/*
 * Reads screen density and pixel size from the context's display metrics. dip2px only forwards to
 * dipToPx, which rounds to nearest: 3 dp at density 2.75 is 8.25, plus 0.5 is 8.75, truncated to
 * 8.
 */
package me.andpay.ma.fastpay.sdk.util;

import android.content.Context;

/**
 * dp与px换算，屏幕宽高（像素）
 */
public class DensityUtil2 {

    public static int dipToPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return dipToPx(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
