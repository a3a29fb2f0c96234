package cn.lorreren.android.sdk.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Makes the device id once and keeps it in "fmUdid_prefs" under "fmUdid", where getDeviceInfo
 * reads it as deviceId.
 */
public final class EntityBootstrap {

	public static void init(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE);
		if (prefs.getString("fmUdid", "").length() == 0) {
			prefs.edit().putString("fmUdid", UUID.randomUUID().toString()).commit();
		}
	}
}
