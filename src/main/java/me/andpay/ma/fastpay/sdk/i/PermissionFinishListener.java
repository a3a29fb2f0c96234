/*
 * PermissionRequester calls this only when no requested permission is left ungranted.
 */
package me.andpay.ma.fastpay.sdk.i;

/**
 * 权限请求的回调接口
 */
public interface PermissionFinishListener {

    void onFinish();

}
