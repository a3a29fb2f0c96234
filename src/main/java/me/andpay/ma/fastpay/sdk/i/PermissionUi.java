package me.andpay.ma.fastpay.sdk.i;

import android.app.Activity;

import java.util.Set;

/**
 * 提示信息或者申请用户允许
 */
public interface PermissionUi {

    /**
     * 显示提示信息，必须调用callback的allow或者deny
     *
     * @param activity
     * @param rationale
     * @param callback
     */
    void showRationale(Activity activity, Set<String> permissions, String rationale, PermissionCallback callback);

    /**
     * 显示被拒绝后的提示信息
     *
     * @param denied 拒绝后的提示文字
     */
    void showDenied(String denied);

}
