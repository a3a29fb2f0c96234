/*
 * Fills a DeviceInfo2 for the running app from several sources. These are the IMEI and duid held
 * in CacheStore, the OS, the app package and version, the model and root state, the local IP, the
 * Wi-Fi MAC and the last known location. Package info that cannot be read, an IMEI without
 * permission and a missing location are left unset rather than failing the build.
 */
package me.andpay.ma.fastpay.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import me.andpay.ma.fastpay.sdk.cache.CacheStore;
import me.andpay.ma.fastpay.sdk.exception.ExceptionLogger;
import me.andpay.ma.fastpay.sdk.log.SdkLog;
import me.andpay.ma.fastpay.sdk.manager.LocationHelper;
import me.andpay.ma.fastpay.sdk.h.DeviceInfo2;

public class DeviceInfoBuilder {

	public static DeviceInfo2 buildDeviceInfo(Context context) {
		DeviceInfo2 deviceInfo = new DeviceInfo2();
		CacheStore cacheStore = CacheStore.getInstance(context);

		deviceInfo.setDeviceType("1");

		// The IMEI is read from the telephony service only when none is cached and
		// READ_PHONE_STATE is granted; the value read is then cached so later calls skip the
		// lookup.
		if (StringUtils.isNotEmpty(cacheStore.getString("fpsImei"))) {
			deviceInfo.setImei(cacheStore.getString("fpsImei"));

		} else {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {// 有权限
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				SdkLog.info("imei:" + telephonyManager.getDeviceId());
				deviceInfo.setImei(telephonyManager.getDeviceId());
				cacheStore.putValue("fpsImei", telephonyManager.getDeviceId());
			}
		}

		// duid is only read from the cache here; nothing in this method stores it.
		if (StringUtils.isNotEmpty(cacheStore.getString("fpsDuid"))) {
			deviceInfo.setDuid(cacheStore.getString("fpsDuid"));//设备唯一标识
		}
		deviceInfo.setOsVersion(android.os.Build.VERSION.SDK);//版本号
		deviceInfo.setOsName("android");//系统平台
		deviceInfo.setMac(getWifiMacAddress(context));

		PackageInfo packageInfo;
		// A failure here is logged and leaves appBundleId and appVersion unset while the remaining
		// fields are still filled.
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String appVersion = packageInfo.versionName;
			deviceInfo.setAppBundleId(packageInfo.packageName);
			deviceInfo.setAppVersion(appVersion);
		} catch (Exception e) {
			ExceptionLogger.logInnerException(e);
		}

		deviceInfo.setDeviceModel(android.os.Build.MODEL);//设备机型
		deviceInfo.setRootable(RootUtil.isRooted() ? "1" : "0");
		deviceInfo.setSourceIp(NetUtil.getLocalIp());

		// With no last location, updates are started and the last location is read again at once;
		// if it is still null, longitude and latitude stay unset.
		Location location = LocationHelper.getInstance().getLastLocation();
		if (location == null) {
			LocationHelper.getInstance().startLocationUpdates(context);
			location = LocationHelper.getInstance().getLastLocation();
		}
		if(location != null){
			deviceInfo.setLongitude(String.valueOf(location.getLongitude()));
			deviceInfo.setLatitude(String.valueOf(location.getLatitude()));
		}
		return deviceInfo;
	}

	/**
	 * Returns the default zero MAC string when the Wi-Fi service, its connection info or its MAC
	 * is missing or empty, or when any step throws.
	 */
	public static String getWifiMacAddress(Context context) {
		WifiInfo info;
		WifiManager wifiMgr;
		String macAddress = "00:00:00:00:00:00";

		try {
			wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			info = wifiMgr.getConnectionInfo();
			if (info != null && StringUtils.isNotEmpty(info.getMacAddress())) {
				macAddress = info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}

}
