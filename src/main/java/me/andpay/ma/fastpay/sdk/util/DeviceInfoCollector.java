/*
 * Gathers device attributes into one flat string map. The sources are settings, telephony, Wi-Fi,
 * Bluetooth, build, OS, display, CPU and storage, and each has its own helper. Every helper builds
 * its map inside a try, swallows any exception and returns the entries added before the failure.
 * collectDeviceInfo merges the helpers in that order with putAll, so a later source would
 * overwrite an earlier one on a shared key. Every value passes through putIfValid, so unreadable
 * data shows up as a missing key rather than an empty value.
 */
package me.andpay.ma.fastpay.sdk.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoCollector {

	/**
	 * Matches key anywhere in the line, case-sensitively, and returns the trimmed text after the
	 * first colon, e.g. "Hardware\t: abc" with key Hardware gives "abc". A matching line without a
	 * colon yields the whole trimmed line, and a non-matching line yields null.
	 */
	private static String parseLineValue(String line, String key) {
		String result = null;
		if (line.indexOf(key) > -1) {
			result = line.substring(line.indexOf(":") + 1, line.length()).trim();
		}
		return result;
	}

	private static Map<String, String> getBuildInfo() {
		Map<String, String> buildMap = new HashMap<String, String>();
		// One try covers every Build field, so an exception stops at that key but keeps the keys
		// already added.
		try {
			putIfValid(buildMap, "buildBoard", Build.BOARD);
			putIfValid(buildMap, "buildBootloader", Build.BOOTLOADER);
			putIfValid(buildMap, "buildBrand", Build.BRAND);
			putIfValid(buildMap, "buildDevice", Build.DEVICE);
			putIfValid(buildMap, "buildDisplay", Build.DISPLAY);
			putIfValid(buildMap, "buildFingerprint", Build.FINGERPRINT);
			putIfValid(buildMap, "buildHardware", Build.HARDWARE);
			putIfValid(buildMap, "buildHost", Build.HOST);
			putIfValid(buildMap, "buildID", Build.ID);
			putIfValid(buildMap, "buildSerial", Build.SERIAL);
			putIfValid(buildMap, "buildManufacturer", Build.MANUFACTURER);
			putIfValid(buildMap, "buildProduct", Build.PRODUCT);
			putIfValid(buildMap, "buildModel", Build.MODEL);
			putIfValid(buildMap, "buildTags", Build.TAGS);
			putIfValid(buildMap, "buildType", Build.TYPE);
			putIfValid(buildMap, "buildUser", Build.USER);
			// Build.TIME is a long, so its string is never empty and the key is always present
			// once reached.
			putIfValid(buildMap, "buildTime", String.valueOf(Build.TIME));
			putIfValid(buildMap, "buildRadioVersion", Build.getRadioVersion());
			putIfValid(buildMap, "buildSupportedAbis", Build.CPU_ABI);
		} catch (Exception e) {
		}
		return buildMap;
	}

	/**
	 * Builds a new map on every call; nothing is kept between calls.
	 */
	public static Map<String, String> collectDeviceInfo(Context context) {
		Map<String, String> deviceInfoMap = new HashMap<String, String>();

		deviceInfoMap.putAll(getSettingsInfo(context));
		deviceInfoMap.putAll(getTelephonyInfo(context));
		deviceInfoMap.putAll(getWifiInfo(context));
		deviceInfoMap.putAll(getBluetoothInfo(context));
		deviceInfoMap.putAll(getBuildInfo());
		deviceInfoMap.putAll(getOsInfo(context));
		deviceInfoMap.putAll(getDisplayInfo(context));
		deviceInfoMap.putAll(getCpuInfo(context));
		deviceInfoMap.putAll(getStorageInfo(context));
		return deviceInfoMap;
	}

	private static void putIfValid(Map<String, String> map, String key,
			String value) {
		if (StringUtils.isNotEmpty(value)) {
			map.put(key, value);
		}
	}

	/**
	 * Reads only the first line of the sysfs file and returns it as a double, or 0.0 when the file
	 * is missing, empty or not numeric.
	 */
	private static double readCpuMaxFreq() {
		double result = 0.0;
		try {
			BufferedReader br = new BufferedReader(new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String content = br.readLine();
			if (content != null) {
				String cpuMaxFreq = content.trim();
				if (StringUtils.isNotEmpty(cpuMaxFreq)) {
					result = Double.parseDouble(cpuMaxFreq.trim());
				}
			}
			br.close();
		} catch (Exception e) {
		}

		return result;
	}

	private static Map<String, String> getSettingsInfo(Context context) {
		Map<String, String> settingMap = new HashMap<String, String>();
		try {
			String androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			putIfValid(settingMap, "androidId", androidId);
		} catch (Exception e) {
		}
		return settingMap;
	}

	private static Map<String, String> getTelephonyInfo(Context context) {
		Map<String, String> telInfoMap = new HashMap<String, String>();
		try {
			// The three reads share one try, so if getDeviceId throws, the SIM serial and operator
			// are skipped too.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				putIfValid(telInfoMap, "imei", tm.getDeviceId());
				putIfValid(telInfoMap, "simSerial", tm.getSimSerialNumber());
				putIfValid(telInfoMap, "mobileOperator", tm.getSimOperator());
			}
		} catch (Exception e) {
		}
		return telInfoMap;
	}

	private static Map<String, String> getWifiInfo(Context context) {
		Map<String, String> wifiInfoMap = new HashMap<String, String>();
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				WifiInfo info = wm.getConnectionInfo();
				if (info != null) {
					putIfValid(wifiInfoMap, "wifiMac", info.getMacAddress());
					putIfValid(wifiInfoMap, "wifiName", info.getSSID());
					putIfValid(wifiInfoMap, "wifiHostMac", info.getBSSID());
				}
			}
		} catch (Exception e) {
		}
		return wifiInfoMap;
	}

	private static Map<String, String> getBluetoothInfo(Context context) {
		Map<String, String> bluetoothInfoMap = new HashMap<String, String>();
		try {
			// getDefaultAdapter returns null on devices without Bluetooth; the resulting exception
			// is caught and the map stays empty.
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			putIfValid(bluetoothInfoMap, "bluetoothMac", btAdapter.getAddress());
		} catch (Exception e) {
		}
		return bluetoothInfoMap;
	}

	private static Map<String, String> getOsInfo(Context context) {
		Map<String, String> osMap = new HashMap<String, String>();
		try {
			putIfValid(osMap, "os", "Android");
			putIfValid(osMap, "osVersion", Build.VERSION.SDK);
			putIfValid(osMap, "osLanguage", context.getResources().getConfiguration().locale.getLanguage());
			putIfValid(osMap, "isRoot", RootUtil.isRooted() ? String.valueOf(true) : String.valueOf(false));
		} catch (Exception e) {
		}
		return osMap;
	}

	private static Map<String, String> getDisplayInfo(Context context) {
		Map<String, String> displayMap = new HashMap<String, String>();
		try {
			putIfValid(displayMap, "displayDensity", String.valueOf(context.getResources().getDisplayMetrics().density));
			putIfValid(displayMap, "displayHeight", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
			putIfValid(displayMap, "displayWidth", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
		} catch (Exception e) {
		}
		return displayMap;
	}

	private static Map<String, String> getCpuInfo(Context context) {
		Map<String, String> cpuInfoMap = new HashMap<String, String>();
		try {
			// Runs cat on /proc/cpuinfo and checks every line for three keys; Serial and Hardware
			// keep the value from the last matching line.
			Process p = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(p.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			int cpuCores = 0;
			String line;
			while ((line = input.readLine()) != null) {
				String serial = parseLineValue(line, "Serial");
				if (StringUtils.isNotEmpty(serial)) {
					putIfValid(cpuInfoMap, "cpuSerial", serial);
				}

				String hardware = parseLineValue(line, "Hardware");
				if (StringUtils.isNotEmpty(hardware)) {
					putIfValid(cpuInfoMap, "cpuType", hardware);
				}

				// Core count is the highest processor index plus one: indexes 0 to 3 give "4".
				// With no processor line the count is 1, and a non-numeric index throws, which
				// drops cpuCores and cpuFrequency.
				String processorStr = parseLineValue(line, "processor");
				if (StringUtils.isNotEmpty(processorStr)) {
					int index = Integer.parseInt(processorStr);
					if (index > cpuCores) {
						cpuCores = index;
					}
				}
			}
			++cpuCores;
			putIfValid(cpuInfoMap, "cpuCores", String.valueOf(cpuCores));

			// The frequency is always added once this line is reached, as "0.0" when it could not
			// be read.
			putIfValid(cpuInfoMap, "cpuFrequency", String.valueOf(readCpuMaxFreq()));

			input.close();
		} catch (Exception e) {
		}
		return cpuInfoMap;
	}

	private static Map<String, String> getStorageInfo(Context context) {
		Map<String, String> storageMap = new HashMap<String, String>();
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());

			// The cast to long comes before the multiply so large volumes do not overflow int:
			// 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, above the int maximum.
			long diskSize = (long) stat.getBlockSize() * stat.getBlockCount();
			putIfValid(storageMap, "diskCapacity", String.valueOf(diskSize));

			// sdCardCapacity is added only while external storage is mounted.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());

				long sdcardSize = (long) sf.getBlockSize() * sf.getBlockCount();
				putIfValid(storageMap, "sdCardCapacity", String.valueOf(sdcardSize));
			}

			Process p = Runtime.getRuntime().exec("cat /proc/meminfo");
			InputStreamReader ir = new InputStreamReader(p.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line;
			while ((line = input.readLine()) != null) {
				// Only the first MemTotal line is used, and its value keeps the unit text, e.g.
				// "MemTotal:  3844560 kB" gives "3844560 kB".
				String value = parseLineValue(line, "MemTotal");
				if (StringUtils.isNotEmpty(value)) {
					putIfValid(storageMap, "memoryCapacity", value);
					break;
				}
			}
			input.close();
		} catch (Exception e) {
		}
		return storageMap;
	}
}
