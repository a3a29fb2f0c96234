/*
 * Bridges page JavaScript and native code for the SDK's WebView. The page calls invokeNative with
 * a callback id and a JSON action; the call is throttled, then dispatched by action name to a
 * handler. Most handlers answer by passing JSON through invokeJsCallback to the page's
 * nativeCallBack function. Location, photo and payment first go through PermissionRequester and
 * reply only once it finishes or reports denial. The photo flow stores its callback id in a field,
 * so a later reply call can answer it.
 */
package me.andpay.ma.fastpay.sdk.webview;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.payeco.android.plugin.PayecoPluginPayCallBack;
import com.payeco.android.plugin.PayecoPluginPayIn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.andpay.ma.fastpay.sdk.FastPayEvent;
import me.andpay.ma.fastpay.sdk.activity.FastPaySdkMainActivity;
import me.andpay.ma.fastpay.sdk.activity.TakePhotoActivity;
import me.andpay.ma.fastpay.sdk.cache.CacheStore;
import me.andpay.ma.fastpay.sdk.log.SdkLog;
import me.andpay.ma.fastpay.sdk.manager.FastPayInnerManager;
import me.andpay.ma.fastpay.sdk.manager.LocationHelper;
import me.andpay.ma.fastpay.sdk.manager.PhotoTypeConfigurer;
import me.andpay.ma.fastpay.sdk.h.ErrorResponse;
import me.andpay.ma.fastpay.sdk.h.KeyValueData;
import me.andpay.ma.fastpay.sdk.h.LocationResponse;
import me.andpay.ma.fastpay.sdk.h.PhotoConfig;
import me.andpay.ma.fastpay.sdk.h.ValueData;
import me.andpay.ma.fastpay.sdk.i.PermissionFinishListener;
import me.andpay.ma.fastpay.sdk.i.PermissionRequester;
import me.andpay.ma.fastpay.sdk.i.RationaleDialog;
import me.andpay.ma.fastpay.sdk.util.DeviceInfoBuilder;
import me.andpay.ma.fastpay.sdk.util.JsonHelper;
import me.andpay.ma.fastpay.sdk.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView中JavaScript与Java Native的桥接类
 */
public class JsBridge {
    private final static String TAG = "JsBridge";
    /**
     * Last accepted call time in milliseconds per action name. Being static, throttling is shared
     * by every bridge instance in the process.
     */
    private static Map<String, Long> lastCallTimes = new HashMap<>();

    /**
     * Both references are weak so the bridge does not keep a closed activity or its WebView in
     * memory; isWebViewAlive checks them before use.
     */
    private WeakReference<WebView> webViewRef;
    private WeakReference<FastPaySdkMainActivity> activityRef;
    /**
     * APP调用JS方法的回调Id
     */
    private String callbackId;

    public JsBridge(FastPaySdkMainActivity activity, AndpayWebView view) {
        this.webViewRef = new WeakReference<>(view.getWebView());
        this.activityRef = new WeakReference<>(activity);
    }


    private void closeWebView() {
        // The manager is told to exit before the activity finishes; JavaScript gets no reply for
        // this action.
        FastPayInnerManager.getInstance().exit();
        activityRef.get().finish();
    }


    private void doYilianPay(final String callbackId, final Map<String, Object> params) {
        // READ_PHONE_STATE is requested before the payment plugin runs; on denial the page gets a
        // failure result instead of a payment attempt.
        new PermissionRequester(activityRef.get())
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .setCallbacks(new PermissionFinishListener() {
                    @Override
                    public void onFinish() {
                        try {
                            PayecoPluginPayIn.doPay(activityRef.get(), params, new PayecoPluginPayCallBack() {

                                @Override
                                public void callBack(String resultStr, String RSA, String errorStr) {
                                    Map result = new HashMap();
                                    // A non-null RSA argument is treated as failure, using
                                    // errorStr as the message or a generic retry message when it
                                    // is empty.
                                    if (RSA != null) {
                                        result.put("message", StringUtils.isEmpty(errorStr) ? "支付异常，请稍后重试" : errorStr);
                                        result.put("result", false);
                                        invokeJsCallback(callbackId, JsonHelper.toJson(result));
                                    } else {
                                        try {
                                            // The parsed plugin result replaces the map, so every
                                            // field the plugin returned reaches JavaScript
                                            // together with result and message.
                                            result = JsonHelper.fromJson(resultStr, Map.class);
                                            result.put("result", true);
                                            String respCode = (String) result.get("respCode");
                                            String respDesc = (String) result.get("respDesc");
                                            // respCode "W101" is reported as a user cancellation,
                                            // and any code other than "0000" as a failure carrying
                                            // respDesc; only "0000" keeps result true.
                                            if ("W101".equals(respCode)) {
                                                result.put("message", "用户取消");
                                                result.put("result", false);
                                            } else if (!"0000".equals(respCode)) {
                                                result.put("message", StringUtils.isEmpty(respDesc) ? "支付异常，请稍后重试" : respDesc);
                                                result.put("result", false);
                                            }
                                        } catch (JSONException e) {
                                            result.put("message", "支付异常，请稍后重试");
                                            result.put("result", false);
                                        }
                                        invokeJsCallback(callbackId, JsonHelper.toJson(result));
                                    }
                                }
                            });
                        } catch (NoClassDefFoundError exception) {
                            SdkLog.error("yilian pay error", exception);
                            Map result = new HashMap();
                            result.put("message", "不支持的支付方式");
                            result.put("result", false);
                            invokeJsCallback(callbackId, JsonHelper.toJson(result));
                        }
                    }

                }, new RationaleDialog() {

                    @Override
                    public void showDenied(String message) {
                        Map result = new HashMap();
                        result.put("message", "权限不足，获取手机状态失败");
                        result.put("result", false);
                        invokeJsCallback(callbackId, JsonHelper.toJson(result));
                    }
                })
                .start();
    }

    /**
     * 发送数据给JavaScript
     *
     * @param callbackId
     * @param keyValueData
     */
    private void sendCacheData(String callbackId, KeyValueData keyValueData) {
        // Looks up each requested key in order, so the values list lines up index by index with
        // dataKey.
        List<String> values = new ArrayList<>();
        for (int i = 0; i < keyValueData.getDataKey().size(); i++) {
            String value = CacheStore.getInstance(activityRef.get()).getString(keyValueData.getDataKey().get(i));
            values.add(value);
        }

        ValueData valueData = new ValueData();
        valueData.setDataVal(values);
        valueData.setResult(true);

        // The reply is sent with result true whatever the lookups returned.
        invokeJsCallback(callbackId, JsonHelper.toJson(valueData));
    }

    /**
     * 启动拍照Activity，并传入拍照配置读取数据
     *
     * @param callbackId
     * @param config
     */
    private void requestTakePhoto(final String callbackId, final PhotoConfig config) {
        // Storage and camera permissions must both be handled before the photo activity starts;
        // denial replies with an ErrorResponse.
        new PermissionRequester(activityRef.get())
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .setCallbacks(new PermissionFinishListener() {
                    @Override
                    public void onFinish() {
                        // Defaults are filled into the page's config before it is serialised into
                        // the intent.
                        PhotoConfig photoConfig = PhotoTypeConfigurer.applyDefaults(config);
                        startTakePhotoActivity(callbackId, photoConfig);
                    }
                }, new RationaleDialog() {
                    @Override
                    public void showDenied(String message) {
                        ErrorResponse response = new ErrorResponse();
                        response.setMessage("权限获取失败");
                        invokeJsCallback(callbackId, JsonHelper.toJson(response));
                    }
                })
                .start();
    }

    private void dispatchFastPayEvent(FastPayEvent fastPayEvent) {
        FastPayInnerManager.getInstance().dispatchEvent(fastPayEvent);
    }


    /**
     * 保存从WebView传来的缓存数据
     *
     * @param keyValueData 键值对数组
     */
    private void saveCacheData(KeyValueData keyValueData) {
        // Keys and values are paired by index, so dataVal must hold at least as many entries as
        // dataKey.
        for (int i = 0; i < keyValueData.getDataKey().size(); i++) {
            CacheStore.getInstance(activityRef.get())
                    .putValue(keyValueData.getDataKey().get(i),
                            keyValueData.getDataVal().get(i));
        }
    }

    private void startTakePhotoActivity(final String callbackId, final PhotoConfig config) {
        // Stored so the photo result, delivered later through reply, reaches this call's
        // JavaScript callback; a newer takePhoto call overwrites it.
        this.callbackId = callbackId;
        Intent intent = new Intent(activityRef.get(), TakePhotoActivity.class);
        // The config travels as a JSON string under this extra key, which TakePhotoActivity has to
        // read back.
        intent.putExtra("takePhotoConfigurationExtra", JsonHelper.toJson(config));
        // The result comes back to the activity's onActivityResult under request code 1233.
        activityRef.get().startActivityForResult(intent, 1233);
    }


    /**
     * WebView是否有效，可以发送JavaScript，指定Activity是否存在和WebView是否存在
     */
    private boolean isWebViewAlive() {
        // True only when the activity still exists and is not finishing and the WebView reference
        // is still set; every JavaScript round trip is gated on this.
        return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() && webViewRef != null && webViewRef.get() != null;
    }

    /**
     * 判断是否短时间内重复调用同一方法
     *
     * @param action 调用方法标识
     * @return true/false
     */
    private boolean isRepeatedCall(String action) {
        // A repeat within 2000 ms is rejected without refreshing the stored time. For example,
        // calls at 0 and 1500 ms give accepted then rejected, and a call at 2100 ms is accepted
        // and recorded.
        if (lastCallTimes.containsKey(action)) {
            long lastTime = lastCallTimes.get(action);
            long now = System.currentTimeMillis();
            long timeInterval = now - lastTime;
            if (timeInterval < 2000) {
                return true;
            }
        }

        lastCallTimes.put(action, System.currentTimeMillis());
        return false;
    }

    /**
     * 获取设备信息并回调
     *
     * @param callbackId 回调标识
     */
    private void sendDeviceInfo(String callbackId) {
        // Whatever object DeviceInfoBuilder returns is serialised as-is and sent as the callback
        // argument.
        Object deviceInfo = DeviceInfoBuilder.buildDeviceInfo(activityRef.get());
        String callbackDeviceInfo = JsonHelper.toJson(deviceInfo);

        invokeJsCallback(callbackId, callbackDeviceInfo);
    }

    private void requestLocation(final String callbackId) {
        // Fine location permission is requested first; denial replies with a LocationResponse
        // holding only an error message.
        new PermissionRequester(activityRef.get())
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .setCallbacks(new PermissionFinishListener() {
                    @Override
                    public void onFinish() {
                        sendLocation(callbackId);
                    }
                }, new RationaleDialog() {
                    @Override
                    public void showDenied(String message) {
                        LocationResponse locationResponse = new LocationResponse();
                        locationResponse.setMessage("获取定位权限失败");
                        invokeJsCallback(callbackId, JsonHelper.toJson(locationResponse));
                    }
                })
                .start();
    }

    /**
     * 发送地理位置信息回JavaScript
     *
     * @param callbackId 回调JavaScript方法标识
     */
    private void sendLocation(String callbackId) {
        // Nothing is sent if the page has gone away, so the callback may never fire.
        if (isWebViewAlive()) {
            Location location = LocationHelper.getInstance().getLastLocation();
            // With no cached fix, updates are started and the cache is read once more at once; a
            // null there produces a "定位失败" response rather than waiting.
            if (location == null) {
                LocationHelper.getInstance().startLocationUpdates(activityRef.get());
                location = LocationHelper.getInstance().getLastLocation();
            }

            LocationResponse locationResponse = new LocationResponse();
            if (location != null) {
                locationResponse.setResult(true);
                locationResponse.setLatitude(location.getLatitude());
                locationResponse.setLongitude(location.getLongitude());
            } else {
                locationResponse.setMessage("定位失败");
            }

            invokeJsCallback(callbackId, JsonHelper.toJson(locationResponse));
        }
    }

    /**
     * APP显式通过JavaScript调用预先注册的回调方法
     *
     * @param result 结果字符串
     */
    public void reply(String result) {
        // Uses the callback id saved by startTakePhotoActivity; called before any takePhoto, the
        // id is null and JavaScript receives null as the id.
        invokeJsCallback(callbackId, result);
    }


    /**
     * APP显式通过JavaScript调用预先注册的回调方法
     *
     * @param callbackId 回调id
     * @param result     结果字符串
     */
    public void invokeJsCallback(final String callbackId, final String result) {
        // Skipped entirely when the page is gone, so late plugin or permission results are
        // dropped.
        if (isWebViewAlive()) {
            SdkLog.info("js callback:" + callbackId + "," + result);
            // Posting moves the loadUrl call onto the WebView's own thread, since the JavaScript
            // interface and permission callbacks can arrive on other threads.
            webViewRef.get().post(new Runnable() {
                @Override
                public void run() {
                    // The id is quoted as a JavaScript string, while result is inserted unquoted,
                    // so callers must pass valid JSON text for it.
                    String callbackArg = callbackId == null ? "null" : JSONObject.quote(callbackId);
                    webViewRef.get().loadUrl("javascript:aps_webviewJsBridge.nativeCallBack(" + callbackArg + "," + result + ")");
                }
            });
        }
    }

    /**
     * 供JavaScript调用的Native方法入口<br/>
     *
     * @param callbackId 回调标识
     * @param action     包含action和para的JSON字符串
     */
    @JavascriptInterface
    public void invokeNative(final String callbackId, String action) {
        // The action argument must be a JSON object with an "action" string and, for most actions,
        // a "para" array whose first element holds the parameters.
        if (isWebViewAlive()) {
            try {
                JSONObject jsonObject = new JSONObject(action);
                String actionStr = jsonObject.getString("action");
                SdkLog.info("invoke native method:" + callbackId + "," + actionStr);

                // cacheData is exempt from throttling so the page can save several values in quick
                // succession; any other action repeated within two seconds is dropped with no
                // reply.
                if (!"cacheData".equals(actionStr) && isRepeatedCall(actionStr)) {
                    return;
                }

                // paras stays null when "para" is absent; actions that read paras.getJSONObject(0)
                // then throw and end in the catch below.
                JSONArray paras = null;
                if (jsonObject.has("para")) {
                    paras = jsonObject.getJSONArray("para");
                }

                if ("getLocation".equals(actionStr)) {
                    requestLocation(callbackId);
                } else if ("deviceInfo".equals(actionStr)) {
                    sendDeviceInfo(callbackId);
                } else if ("cacheData".equals(actionStr)) {
                    // cacheData only stores values and sends nothing back to the page.
                    KeyValueData keyValueData = JsonHelper.jsonToBean(
                            paras.getJSONObject(0), KeyValueData.class);
                    saveCacheData(keyValueData);
                } else if ("getCacheData".equals(actionStr)) {
                    KeyValueData keyValueData = JsonHelper.jsonToBean(paras.getJSONObject(0),
                            KeyValueData.class);
                    sendCacheData(callbackId, keyValueData);
                } else if ("onFastPayEvent".equals(actionStr)) {
                    FastPayEvent fastPayEvent = JsonHelper.jsonToBean(
                            paras.getJSONObject(0), FastPayEvent.class);
                    // Forwarded to the manager's listeners; the page receives no callback.
                    dispatchFastPayEvent(fastPayEvent);
                } else if ("yilianPay".equals(actionStr)) {
                    Map<String, Object> payData = JsonHelper.jsonToBean(
                            paras.getJSONObject(0), Map.class);
                    doYilianPay(callbackId, payData);
                } else if ("closeWebView".equals(actionStr)) {
                    closeWebView();
                } else if ("takePhoto".equals(actionStr)) {
                    PhotoConfig photoConfig = JsonHelper
                            .jsonToBean(paras.getJSONObject(0),
                                    PhotoConfig.class);
                    requestTakePhoto(callbackId, photoConfig);
                }
            } catch (Exception e) {
                // Any parse or handler exception is logged here and the JavaScript callback is not
                // invoked.
                SdkLog.error("invoke native method error", e);
            }
        }
    }

}
