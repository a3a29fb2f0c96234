/*
 * Builds a device profile in one shared DeviceInfo and returns it as a single encoded string. init
 * stores the application context and system services in static fields, registers the battery
 * receiver once, and starts TelephonyCollector and PackageCollector, which fill deviceInfo in the
 * background. getDeviceInfo then adds values from the fmUdid_prefs preferences and, when skipGps
 * is 1, the cell location. It serializes the result to JSON and URL-safe Base64. init must run
 * before the no-argument getDeviceInfo and before finishDeviceInfo, because both use mContext.
 * Failures come back as LogUtils error strings instead of exceptions.
 */
package cn.lorreren.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import cn.lorreren.android.sdk.util.BatteryReceiver;
import cn.lorreren.android.sdk.util.LogUtils;
import cn.lorreren.android.sdk.entity.DeviceInfo;
import cn.lorreren.android.sdk.entity.EntityBootstrap;

import java.util.Map;

public class DeviceManager {
	
	/** 
	 * skipGps = 0：初始化时获取基站位置
	 * skipGps = 1：获取设备信息时获取基站位置
	 * skipGps = 2：不获取基站位置
	 */
	static int skipGps;
	/**TelephonyManager*/
	static TelephonyManager telephonyManager;
	/** WifiManager*/
	static WifiManager wifiManager;
	/** Context*/
	static Context mContext;
	/** 电量广播接收器*/
	public static BatteryReceiver batteryReceiver ;
	/** fmUdid*/
	private static SharedPreferences prefs;
	/** 定义JSON对象*/
	static DeviceInfo deviceInfo = new DeviceInfo();
	
	/**
	 * SDK获取device信息
	 * @param ctx (Context)
	 * @return String 
	 */
	public static String getDeviceInfo(Context ctx) {
		String result ;
		try {
			if(ctx == null){
				return LogUtils.toExceptionJson("context be equal to null");
			}
			if(deviceInfo == null){
				return LogUtils.toExceptionJson("deviceInfo be equal to null");
			}
			if (prefs == null) {
				prefs = ctx.getApplicationContext().getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE);
			}			
			if (skipGps==1 && telephonyManager == null) {
				telephonyManager=(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			}
			// The collector threads from init are not joined, so a call made soon after init
			// encodes whatever deviceInfo holds at that moment.
			result = toJsonString();
		} catch (Exception e) {
			LogUtils.logDebug("DeviceManager", "getDeviceInfo error");
			if(LogUtils.errorEnabled) {
				e.printStackTrace();
			}
			return LogUtils.getTraceInfo(e);
		}		
		return result;
	}
	
	/**
	 * SDK初始化
	 * @param ctx
	 */
	public static void init(Context ctx) {
		Log.i("DeviceManager", "Acme Android SDK 版本号: 1.1.0.66308");
		
		long initStart = System.currentTimeMillis();
		// Keeping only the application context in a static field avoids holding an Activity.
		mContext = ctx.getApplicationContext();
		prefs = mContext.getApplicationContext().getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE);
		telephonyManager=(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		try {
			// The receiver is registered only once, however many times init runs. finishDeviceInfo
			// clears the field so a later init can register it again. Battery broadcasts need no
			// permission.
			if (batteryReceiver == null) {
				batteryReceiver = new BatteryReceiver(mContext);
				mContext.registerReceiver(batteryReceiver, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ));
				LogUtils.logDebug("DeviceManager", "电量广播注册成功!");
			}
		} catch (Exception e) {
			LogUtils.logDebug("DeviceManager", "BatterReceiver error");
			if(LogUtils.errorEnabled) {
				e.printStackTrace();
			}
		}
		EntityBootstrap.init(mContext);
		new Thread(new TelephonyCollector()).start(); //获取Telephony部分数据
		new Thread(new PackageCollector()).start();	  //获取其它数据、应用列表等数据
		long initTime = System.currentTimeMillis() - initStart;
		deviceInfo.setInitTime(initTime);
	}
	
	/**
	 * 按选项初始化SDK，options 中 skipGps 取值为 0 到 2
	 * @param options
	 */
	public static void initWithOptions(Context context,Map options){
		mContext = context.getApplicationContext();
		int value = (Integer) options.get("skipGps");
		if(value<0 || value>2){
			throw new IllegalArgumentException("0 <= skipGps <= 2");
		}
		skipGps = value;
		init(mContext);
	}
	
	/**
	 * 注销广播
	 */
	public static void finishDeviceInfo(){
		if (batteryReceiver != null) {
			mContext.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
			LogUtils.logDebug("DeviceManager", "电量广播注销！");
		}
	}
	
	/**
	 * 获取Device信息
	 * @return String
	 */
	public static String getDeviceInfo(){
		return getDeviceInfo(mContext);
	}
	
	private static String toJsonString() {
		try {			
			if (skipGps == 1) {
				CellLocation telelocation;
				try {
					telelocation = telephonyManager.getCellLocation();
					if ( null != telelocation ){									
						String location = telelocation.toString();				
						deviceInfo.setCellLocation(location);						
					}
				} catch (Exception e) {
					LogUtils.logError("DeviceManager", "获取GPS权限数据出错！" );
					if(LogUtils.errorEnabled) {
						e.printStackTrace();
					}
				}			
			}	
			
			// These keys are written outside this class. When they are absent the defaults are "",
			// 0 and false.
			deviceInfo.setBatteryStatus(prefs.getString("BartteyStatus", ""));
			deviceInfo.setBatteryLevel(prefs.getInt("BartteyLevel", 0));
			deviceInfo.setIsBatteryUsage(prefs.getBoolean("isBatteryUsage", false));
			String fmUdid = prefs.getString("fmUdid", "");
			deviceInfo.setDeviceId(fmUdid);		
			// An empty id is logged but still sent as an empty deviceId.
			if(fmUdid.equals("")){
				LogUtils.logInfo("DeviceManager", "DeviceId,为空");
			}else{
				LogUtils.logInfo("DeviceManager", "DeviecID:" + fmUdid);
			}
			
			String json = deviceInfo.toJson();
			if (json != null) {
				// URL_SAFE swaps + and / for - and _, but it still wraps lines, hence the removals
				// below. For example, a 100-byte JSON gives 136 Base64 characters with breaks
				// inserted, and these are stripped to one line.
				byte[] encoded = Base64.encode(json.getBytes(), Base64.URL_SAFE);
				return new String(encoded, "utf8").replaceAll("\n", "").replaceAll("\r", "");
			} else {
				// A null JSON becomes an error string, not an exception.
				return LogUtils.toExceptionJson("black_box is empty");
			}
		} catch (Exception e) {
			LogUtils.logDebug("DeviceManager", "DeviceManager toJsonString error");
			if(LogUtils.errorEnabled) {
				e.printStackTrace();
			}
			return LogUtils.getTraceInfo(e);
		}
	}
	
	/**
	 * These three switches only forward to LogUtils flags, which decide what the SDK logs.
	 */
	public static void info(boolean enabled){
		LogUtils.info(enabled);
	}
	
	public static void debug(boolean enabled){
		LogUtils.debug(enabled);
	}
	
	public static void errer(boolean enabled){
		LogUtils.setErrorEnabled(enabled);
	}
	
	public static String getVersion(){
		return "1.1.0.66308";
	}
	
}
