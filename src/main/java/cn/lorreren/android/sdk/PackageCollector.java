/*
 * Fills the shared DeviceManager.deviceInfo on a background thread started by init, reading the
 * static context and managers that init sets. run first records which of four entries in the
 * scanner's package list are installed. It then calls collectInfo for sensor, network, telephony,
 * clock, Build, CPU, display and storage data, and finally stores EmulatorDetector's file result
 * and three build properties. An exception escaping to run's catch skips every later step of run.
 */
package cn.lorreren.android.sdk;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import cn.lorreren.android.sdk.util.EmulatorDetector;
import cn.lorreren.android.sdk.util.LogUtils;
import cn.lorreren.android.sdk.util.PackageScanner;
import cn.lorreren.android.sdk.util.SensorCollector;
import cn.lorreren.android.sdk.entity.BatteryInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class PackageCollector implements Runnable {
	@Override
	public final void run() {
		try {
			PackageScanner scanner = new PackageScanner(DeviceManager.mContext);						
			List<String> matches = new ArrayList<String>();
			// Each installed package is compared with positions 0 to 3 of blacklistedPackages. For
			// example, if the packages at positions 1 and 3 are installed, matches becomes ["1",
			// "3"].
			for (int i = 0; i < scanner.installedPackages.size(); i++) {
				String packagename = ((PackageInfo) scanner.installedPackages.get(i)).applicationInfo.packageName;
				if(packagename.equals(scanner.blacklistedPackages[0])) {
					matches.add("0");
				}
				if(packagename.equals(scanner.blacklistedPackages[1])) {
					matches.add("1");
				}
				if(packagename.equals(scanner.blacklistedPackages[2])) {
					matches.add("2");
				}	
				if(packagename.equals(scanner.blacklistedPackages[3])) {
					matches.add("3");
				}
			}	
			// Arrays.toString gives "[1, 3]", and the substring strips the brackets to "1, 3". An
			// empty list gives "[]", which becomes "".
			String bracketed = Arrays.toString(matches.toArray(new String[matches.size()]));
			String vmAppsList = bracketed.substring(1, bracketed.length()-1);			
			DeviceManager.deviceInfo.setVmAppsList(vmAppsList);
			// If collectInfo throws outside its own try, the emulator and build-property steps
			// below are skipped.
			collectInfo(DeviceManager.mContext);
			String emulatorFiles = EmulatorDetector.getFile();			
			DeviceManager.deviceInfo.setIsFileExist(emulatorFiles);
			Map<String, String> buildProps = EmulatorDetector.getBuildProperties();			
			// A property missing from the map is stored as null.
			DeviceManager.deviceInfo.setRoDevice(buildProps.get("ro.product.device"));			
			DeviceManager.deviceInfo.setRoModel(buildProps.get("ro.product.model"));
			DeviceManager.deviceInfo.setRoName(buildProps.get("ro.product.name"));

		} catch (Exception e) {
			LogUtils.logDebug("DeviceManager", "Thread 2 ：数据获取异常");
			if(LogUtils.errorEnabled) {
				e.printStackTrace();
			}
		}
	}
	
	private void collectInfo(Context ctx) {
		SensorCollector sensorCollector = new SensorCollector(ctx);
		List<String> sensorList = sensorCollector.getSensorTypes();
		// The brackets are stripped as for the package list, so the sensor types become a
		// comma-separated string.
		String sensors = Arrays.toString(sensorList.toArray(new String[sensorList.size()]));
		sensors = sensors.substring(1, sensors.length()-1);
		DeviceManager.deviceInfo.setSensorList(sensors);
		int gateway; 
		String udid;
		// One try covers this whole block. The first failure, such as a null manager or a missing
		// permission, skips the rest through udid, while the Build, CPU, display and storage
		// values below are still collected.
		try {
			DhcpInfo dhcpInfo = DeviceManager.wifiManager.getDhcpInfo();
			gateway = dhcpInfo.gateway;							
			DeviceManager.deviceInfo.setGateway(gateway);
			WifiInfo wifiInfo = DeviceManager.wifiManager.getConnectionInfo();
			String wifiMac = wifiInfo.getMacAddress();			
			DeviceManager.deviceInfo.setWifiMac(wifiMac);					
			String blueMac = "";
			BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
			// The Bluetooth address is read only when an adapter exists and is on; otherwise an
			// empty string is stored.
			if(bluetoothAdapter!=null && bluetoothAdapter.isEnabled()==true){
				blueMac = bluetoothAdapter.getAddress(); 				
			}
			DeviceManager.deviceInfo.setBlueMac(blueMac);	
			String wifiIp = BatteryInfo.getLocalIpAddresses();	
			DeviceManager.deviceInfo.setWifiIp(wifiIp);
			String carrier = DeviceManager.telephonyManager.getNetworkOperatorName();	
			DeviceManager.deviceInfo.setCarrier(carrier);	
			String countryIso = DeviceManager.telephonyManager.getNetworkCountryIso();	
			DeviceManager.deviceInfo.setCountryIso(countryIso);					
			int phoneType = DeviceManager.telephonyManager.getPhoneType();	
			DeviceManager.deviceInfo.setPhoneType(phoneType);			
			String simOperator = DeviceManager.telephonyManager.getSimOperatorName();	
			DeviceManager.deviceInfo.setSimOperator(simOperator);
			ActivityManager activitymanager = (ActivityManager) DeviceManager.mContext.getSystemService(Context.ACTIVITY_SERVICE);
			String deviceConfig = activitymanager.getDeviceConfigurationInfo().toString();		
			DeviceManager.deviceInfo.setDeviceConfig(deviceConfig);
			// elapsedRealtime counts deep sleep and uptimeMillis does not, so upTime is at least
			// activeTime. Both are in seconds.
			long upTime = SystemClock.elapsedRealtime()/1000;	
			DeviceManager.deviceInfo.setUpTime(upTime);		
			long activeTime = SystemClock.uptimeMillis()/1000;
			DeviceManager.deviceInfo.setActiveTime(activeTime);		
			// Boot moment in Unix seconds. For example, a current time of 1,700,000,000,000 ms and
			// 3,600,000 ms since boot give 1,699,996,400.
			long bootTime = (System.currentTimeMillis() - SystemClock.elapsedRealtime())/1000;	
			DeviceManager.deviceInfo.setBootTime(bootTime);
			udid = Secure.getString(DeviceManager.mContext.getContentResolver(), Secure.ANDROID_ID);	
			DeviceManager.deviceInfo.setUdid(udid);
		} catch (Exception e) {
			LogUtils.logDebug("DeviceManager", "collect info error");			
			if(LogUtils.errorEnabled) {
				e.printStackTrace();
			}
		}
		
		String deviceName = Build.DEVICE;
		DeviceManager.deviceInfo.setDeviceName(deviceName);		
		String display = Build.DISPLAY;			
		DeviceManager.deviceInfo.setDisplay(display);		
		String model = Build.MODEL;
		DeviceManager.deviceInfo.setModel(model);				
		String product = Build.PRODUCT;
		DeviceManager.deviceInfo.setProduct(product);
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		DeviceManager.deviceInfo.setSdkVersion(sdkVersion);
		String brand = Build.BRAND;
		DeviceManager.deviceInfo.setBrand(brand);
		String hardware = Build.HARDWARE;
		DeviceManager.deviceInfo.setHardware(hardware);
		String host = Build.HOST;
		DeviceManager.deviceInfo.setHost(host);
		String tags = Build.TAGS;
		DeviceManager.deviceInfo.setTags(tags);
		String cpuInfo = BatteryInfo.getCpuInfo();
		// Parses "key : value" lines. For example, "BogoMIPS : 38.40" gives key "BogoMIPS" and
		// value "38.40", and only the text between the first and second colon is kept.
		if(null != cpuInfo && cpuInfo.length() > 0){				
			String[] lines = cpuInfo.split("\n");
			for(int i=0; i<lines.length; i++) {
				String[] kv = lines[i].split(":");

				// A line of only colons splits to an empty array. A blank line splits to one empty
				// key, which the next check skips.
				if(kv.length == 0){				
					continue;
				}

				String key = kv[0].trim();
				if(key.length() == 0){
					continue;
				}
				String value = "";
				if(kv.length>1){
					value = kv[1].trim();
				}
				// Only "Processor" is matched case-sensitively. A key that repeats overwrites the
				// earlier value, so the last line wins.
				if(key.equals("Processor")){						
					DeviceManager.deviceInfo.setCpuType(value);
				}
				if(key.equalsIgnoreCase("BogoMips")){
					DeviceManager.deviceInfo.setCpuSpeed(value);
				}
				if(key.equalsIgnoreCase("Hardware")){
					DeviceManager.deviceInfo.setCpuHardware(value);
				}
				if(key.equalsIgnoreCase("Serial")){
					DeviceManager.deviceInfo.setCpuSerial(value);
				}
			}
		}			
		String musicHash = BatteryInfo.getMusicHash(DeviceManager.mContext);
		DeviceManager.deviceInfo.setMusicHash(musicHash);			
		WindowManager wm = (WindowManager) DeviceManager.mContext.getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = defaultDisplay.getWidth();
		@SuppressWarnings("deprecation")
		int height = defaultDisplay.getHeight();
		// Width and height of the default display, for example "1080x1920".
		String screenRes = width+"x"+height;
		DeviceManager.deviceInfo.setScreenRes(screenRes);
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Both values are held as longs, so the product cannot overflow int; 4096 × 3,000,000 =
		// 12,288,000,000 bytes would. The result is free space on the data partition, formatted as
		// a size such as "12.29 GB".
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		String totalStorage = Formatter.formatFileSize(ctx, availableBlocks * blockSize);
		DeviceManager.deviceInfo.setTotalStorage(totalStorage);	
	}
}
