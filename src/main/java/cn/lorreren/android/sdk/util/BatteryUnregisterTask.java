/*
 * Runs on a new thread after a battery broadcast. It loads battery statistics into the shared
 * cache if they are not there yet, records whether that worked, and unregisters the receiver that
 * DeviceManager holds.
 */
package cn.lorreren.android.sdk.util;

import cn.lorreren.android.sdk.DeviceManager;
import cn.lorreren.android.sdk.entity.BatteryInfo;

final class BatteryUnregisterTask implements Runnable {
	private BatteryReceiver owner;

	BatteryUnregisterTask(BatteryReceiver receiver) {
		this.owner = receiver;
	}

	public final void run() {
		BatteryInfo batteryInfo = new BatteryInfo();
		if (BatteryInfo.stats == null)
			BatteryInfo.stats = batteryInfo.getBatteryStats();
		// Stored under "isBatteryUsage": true only when a statistics object is cached.
		boolean statsLoaded = BatteryInfo.stats != null;
		 this.owner.editor.putBoolean("isBatteryUsage", statsLoaded);
         this.owner.editor.commit();
		if (DeviceManager.batteryReceiver != null) {
			try {
				// The static field is cleared only if unregistering does not throw. A throwing
				// call is ignored.
				this.owner.context.unregisterReceiver(DeviceManager.batteryReceiver);
				DeviceManager.batteryReceiver = null;
				LogUtils.logDebug(BatteryReceiver.TAG, "注销电量广播！");
			} catch (Exception ignored) {
			}
		}
	}
}
