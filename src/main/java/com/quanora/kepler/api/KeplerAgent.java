/*
 * Starts one of two loan flows from a host Activity once the user grants storage and phone-state
 * permissions, and tears a flow's plugin down again. Each start method goes through
 * requirePermissionsBeforeStartSDK. Only after Acp reports the grant does it initialize the SDK,
 * load the option JSON into KeplerConfigMgr and launch through KeplerLauncher. A denial shows a
 * toast instead. An instance overload adapts results for Handler.Callback users by delivering each
 * outcome as a Message.
 */
package com.quanora.kepler.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanora.kepler.KeplerLauncher;
import com.quanora.kepler.KeplerSdk;
import com.quanora.kepler.internal.BundleJSONConverter;
import com.quanora.kepler.manager.KeplerConfigMgr;
import com.quanora.kepler.permission.Acp;
import com.quanora.kepler.permission.AcpListener;
import com.quanora.kepler.permission.AcpOptions;
import com.quanora.kepler.plugin.APPluginProxyActivity;

import java.util.List;

import org.json.JSONException;

public final class KeplerAgent {

    /**
     * Nothing launches synchronously; the launch happens inside onGranted. If permission is
     * refused, the supplied callback is never called, so callers cannot wait on it for that case.
     */
    public static void startILoan(Activity activity, String optionJsonStr, KeplerCallback callback) {
        requirePermissionsBeforeStartSDK(activity, new AcpListener() {
            @Override
            public void onGranted() {
                KeplerSdk.sdkInitialize(activity);
                KeplerConfigMgr.getInstance().init(optionJsonStr);
                KeplerLauncher.iloan(activity, callback, optionJsonStr).launcher();
            }

            @Override
            public void onDenied(List<String> permissions) {
                Toast.makeText(activity,"您拒绝权限申请，此功能将不能正常使用，您可以去设置页面重新授权",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Same permission gate and setup order as startILoan, but launches through
     * KeplerLauncher.oloan.
     */
    public static void startOLoan(Activity activity, String optionJsonStr, KeplerCallback callback) {
        requirePermissionsBeforeStartSDK(activity, new AcpListener() {
            @Override
            public void onGranted() {
                KeplerSdk.sdkInitialize(activity);
                KeplerConfigMgr.getInstance().init(optionJsonStr);
                KeplerLauncher.oloan(activity, callback, optionJsonStr).launcher();
            }

            @Override
            public void onDenied(List<String> permissions) {
                Toast.makeText(activity,"您拒绝权限申请，此功能将不能正常使用，您可以去设置页面重新授权",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 启动啊口袋的入口，及控制申请权限
     * @param optionJsonStr :json字符串参数
     * @param activity :当前页面的activity引用
     * @param callback :结果回调
     */
    public void startOLoan(final String optionJsonStr, final Activity activity, final Handler.Callback callback){
        // Completed, failed and exit outcomes all become the same kind of Message. The int code
        // from onFailure is not passed on, so the Handler.Callback sees only the Bundle.
        startOLoan(activity, optionJsonStr, new KeplerCallback() {
            @Override
            public void onCompleted(Bundle bundle) {
                handleMessage(bundle, callback);
            }

            @Override
            public void onFailure(int code, Bundle bundle) {
                handleMessage(bundle, callback);
            }

            @Override
            public void onExit(Bundle bundle) {
                handleMessage(bundle, callback);
            }
        });
    }

    /**
     * Message.obtain takes a recycled Message from the pool. If the Bundle cannot be converted to
     * JSON, the trace is printed and obj stays null, but the callback is still invoked, so
     * receivers must accept a null obj.
     */
    private void handleMessage(Bundle bundle, Handler.Callback callback) {
        Message msg = Message.obtain();
        try {
            msg.obj = BundleJSONConverter.convertToJSON(bundle).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.handleMessage(msg);
    }

    /**
     * The proxy is asked to invoke destroySelf with no arguments. Any exception from that call is
     * swallowed, so this method never throws.
     */
    public static void destroyILoan(Context context) {
        APPluginProxyActivity proxyActivity = new APPluginProxyActivity();
        try {
            /**
             * 清掉iLoan插件持有的资源
             */
            proxyActivity.initPluginInterface(context, "iloanplugin", "com.quanora.plugin.iloan.api.SDKExternalAPI", "destroySelf", null);
        }catch (Exception e){
        }
    }


    public static void destroyOLoan(Context context){
        APPluginProxyActivity proxyActivity = new APPluginProxyActivity();
        try {
            /**
             * 清掉oLoan插件持有的资源
             */
            proxyActivity.initPluginInterface(context, "oloanplugin", "com.quanora.oloanlib.api.OloanSDKNativeAPI", "destroySelf",null);
        }catch (Exception e){
        }
    }

    /**
     * Both permissions go into one Acp request. The listener then receives either onGranted or
     * onDenied with a list of permissions.
     */
    private static void requirePermissionsBeforeStartSDK(Activity activity, AcpListener listener) {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        Acp.getInstance(activity).request(new AcpOptions.Builder()
                        .setPermissions(permissions)
                        .build(),
                listener);
    }


}
