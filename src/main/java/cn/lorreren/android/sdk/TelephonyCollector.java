/*
 * Runs on its own thread from init and copies identifiers from DeviceManager.telephonyManager into
 * the shared deviceInfo. Any exception, such as a missing phone permission or a null manager,
 * stops the remaining reads, so later fields stay unset.
 */
package cn.lorreren.android.sdk;

import android.telephony.CellLocation;

import cn.lorreren.android.sdk.util.LogUtils;

/**
 *获取Telephony部分数据
 */
final class TelephonyCollector implements Runnable {

	@Override
	public final void run() {
		try {
			String firmVersion = DeviceManager.telephonyManager.getDeviceSoftwareVersion();
			DeviceManager.deviceInfo.setFirmVersion(firmVersion);
			
			String simSerial = DeviceManager.telephonyManager.getSimSerialNumber();
			DeviceManager.deviceInfo.setSimSerial(simSerial);
			
			String subscriberId = DeviceManager.telephonyManager.getSubscriberId();
			DeviceManager.deviceInfo.setSubscriberID(subscriberId);
			
			String phoneNumber = DeviceManager.telephonyManager.getLine1Number();
			DeviceManager.deviceInfo.setPhoneNumber(phoneNumber);
			
			String imei = DeviceManager.telephonyManager.getDeviceId();
			DeviceManager.deviceInfo.setImei(imei);
			
			String voiceMail = DeviceManager.telephonyManager.getVoiceMailNumber();
			DeviceManager.deviceInfo.setVoiceMail(voiceMail);
			
			// Cell location is read here only for skipGps 0. With 1 it is read in toJsonString
			// instead, and with 2 it is never read.
			if (DeviceManager.skipGps == 0) {
				CellLocation telelocation = DeviceManager.telephonyManager.getCellLocation();
				if (null != telelocation ){					
					String location = telelocation.toString();
					DeviceManager.deviceInfo.setCellLocation(location);
					
				}
			}
		} catch (Exception e) {
			LogUtils.logDebug("DeviceManager", "Thread1 : 数据获取异常");
			if(LogUtils.errorEnabled) {
				e.printStackTrace();
			}
		}
	}
}
