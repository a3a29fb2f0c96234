/*
 * Static entry points for the host app. Each call delegates to the same FastPayInnerManager
 * instance, so config, listener and start all act on that one shared state.
 */
package me.andpay.ma.fastpay.sdk;

import android.app.Activity;

import java.util.Map;

import me.andpay.ma.fastpay.sdk.manager.FastPayInnerManager;

public class FastPaySdkManager {
	
	public static void init(FastPaySdkConfig config) {
		FastPayInnerManager.getInstance().applyConfig(config);
	}
	
	public static void registerFastPayEventListener(FastPayEventListener listener) {
		FastPayInnerManager.getInstance().setEventListener(listener);
	}
	
	public static void startFastPayModule(Activity activity, Map<String, Object> params) {
		FastPayInnerManager.getInstance().start(activity, params);
	}

}
