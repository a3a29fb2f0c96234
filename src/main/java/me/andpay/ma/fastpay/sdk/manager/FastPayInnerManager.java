/*
 * Holds SDK-wide state in one process-wide instance: the launching activity and the host's event
 * listener. start packs the caller's parameters into an intent for the main activity, and
 * dispatchEvent passes events to the listener while one is set. exit stops location updates and
 * drops both references, so events sent after it are discarded.
 */
package me.andpay.ma.fastpay.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.Map;

import me.andpay.ma.fastpay.sdk.FastPayEvent;
import me.andpay.ma.fastpay.sdk.FastPayEventListener;
import me.andpay.ma.fastpay.sdk.FastPaySdkConfig;
import me.andpay.ma.fastpay.sdk.activity.FastPaySdkMainActivity;
import me.andpay.ma.fastpay.sdk.log.SdkLog;
import me.andpay.ma.fastpay.sdk.util.JsonHelper;

/**
 * sdk内部单例manager
 *
 */
public class FastPayInnerManager {

    private Activity activity;

    private FastPayEventListener eventListener;

    private static FastPayInnerManager instance;

    /**
     * The instance is created on the first call, and every call after that returns the same
     * object.
     */
    public static FastPayInnerManager getInstance(){
        if(instance == null) {
            synchronized (FastPayInnerManager.class) {
                if(instance == null) {
                    instance = new FastPayInnerManager();
                }
            }
        }

        return instance;
    }

    /**
     * This throws if the shared field is already set, which blocks a second construction.
     */
    private FastPayInnerManager(){
        if(instance != null){
            throw new RuntimeException("fastPaySdkInnerManager must be singleton");
        }
    }

    /**
     * 调用sdk
     */
    public void start(Activity activity, Map<String, Object> params) {
    	
    	SdkLog.info("start fastpay module");

        this.activity = activity;

        Intent intent = new Intent(activity, FastPaySdkMainActivity.class);

        String json = null;
        // With null params no extras are added and json stays null, so the activity is always
        // launched.
        if (params != null) {
        	
		    // These values are cast to String, so a non-String value under either key throws
		    // ClassCastException.
		    if (params.containsKey("mobileNo")) {
		    	String mobileNo = (String) params.get("mobileNo");
		    	intent.putExtra("mobileNo", mobileNo);
		    }
		    if (params.containsKey("env")) {
		        String env = (String) params.get("env");
		        intent.putExtra("env", env);
		    }
		    // The whole map, including mobileNo and env, is serialized again as extraData.
		    json = JsonHelper.toJson(params);
            intent.putExtra("extraData", json);
		    
		}
        
        boolean result = true;
        // JSON longer than 512 characters blocks the launch. For example, a 513-character string
        // shows the invalid-parameter dialog and no activity is started.
        if (json != null && json.length() > 512) {
        	result = false;
		}

        //入口校验
        if (result) {
			activity.startActivity(intent);
		} else {		    
			 AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			 dialog.setTitle("温馨提示").setMessage("无效的参数配置").show();
		}
        
    }

    /**
     * 传递事件给宿主app
     * @param event
     */
    public void dispatchEvent(FastPayEvent event){

        if (eventListener != null) {
            eventListener.onFastPayEvent(event);
        }

    }

    /**
     * 设置活动事件监听器
     * @param eventListener
     */
    public void setEventListener(FastPayEventListener eventListener){
        this.eventListener = eventListener;
    }

    /**
     * 应用配置
     */
    public void applyConfig(FastPaySdkConfig config){
        // config must not be null, because its debug flag is read directly.
        SdkLog.setEnabled(config.isDebug());
    }

    public void exit() {
    	
    	SdkLog.info("exit fastpay module");
        // Location updates are stopped through the saved activity only while it exists and is not
        // finishing. Both references are cleared either way.
        if(activity != null && !activity.isFinishing()) {
            LocationHelper.getInstance().stopLocationUpdates(activity);
        }
        activity = null;
        eventListener = null;

    }
}
