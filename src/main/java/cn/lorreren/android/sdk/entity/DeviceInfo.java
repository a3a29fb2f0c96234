/*
 * Holds the collected device attributes as a serializable set of fields and turns them into one
 * JSON object. Callers fill it through the setters and then call toJson, which writes every field
 * under a key equal to the field name. String fields start as empty strings and numeric fields at
 * zero, so an attribute that was never set still appears in the JSON with that default.
 */
package cn.lorreren.android.sdk.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lorreren.android.sdk.util.LogUtils;

public class DeviceInfo implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -7613213628546340754L;
	private String deviceId = "";
	private int sdkVersion;
	/**
	 * fmVersion, os, cellMac and cellIp have no setter in this class, so within it they keep their
	 * initializer values, and toJson emits those.
	 */
	private String fmVersion = "v1.1.0";
	private String carrier = "";
	private String cellLocation = "";
	private String countryIso = "";
	private int phoneType;
	private String simOperator = "";
	private String firmVersion = "";
	private String simSerial = "";
	private String subscriberID = "";
	private String phoneNumber = "";
	private String imei = "";
	private String udid = "";
	private String deviceName = "";
	private String display = "";
	private String model = "";
	private String product = "";
	private String cpuType = "";
	private String cpuSpeed = "";
	private String cpuHardware = "";
	private String cpuSerial = "";
	private String screenRes = "";
	private String totalStorage = "";
	private String deviceConfig = "";
	private String musicHash = "";
	private long upTime;
	private long bootTime;
	private String wifiMac = "";
	private String blueMac = "";
	private String cellMac = "";
	private String wifiIp = "";
	/**
	 * gateway is an int while the address fields are strings, so toJson writes it as a JSON
	 * number.
	 */
	private int gateway;
	private String cellIp = "";
	private String os = "Android";
	private String VMAppsList = "";
	private String batteryStatus = "";
	private int batteryLevel;
	/**
	 * Written by toJson as a JSON boolean, not a string.
	 */
	private boolean isBatteryUsage;
	private String sensorList = "";
	private long initTime;
	private String isFileExist = "";
	private long activeTime;
	private String brand = "";
	private String hardware = "";
	private String host = "";
	private String tags = "";
	private String voiceMail = "";
	private String ro_device = "";
	private String ro_model = "";
	private String ro_name = "";
	/**
	 * Static, so it is not part of the serialized state; it is used only as the log tag in toJson.
	 */
	private static final String TAG = "DeviceInfo";

	/**
	 * Every setter stores its argument unchanged, with no validation or trimming, and accepts
	 * null.
	 */
	public final void setCpuSerial(String cpuSerial) {
		this.cpuSerial = cpuSerial;
	}

	public final void setScreenRes(String screenRes) {
		this.screenRes = screenRes;
	}

	public final void setTotalStorage(String totalStorage) {
		this.totalStorage = totalStorage;
	}

	public final void setDeviceConfig(String deviceConfig) {
		this.deviceConfig = deviceConfig;
	}

	public final void setMusicHash(String musicHash) {
		this.musicHash = musicHash;
	}

	public final void setWifiMac(String wifiMac) {
		this.wifiMac = wifiMac;
	}

	public final void setWifiIp(String wifiIp) {
		this.wifiIp = wifiIp;
	}

	public final void setBlueMac(String blueMac) {
		this.blueMac = blueMac;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public final void setInitTime(long initTime) {
		this.initTime = initTime;
	}

	/**
	 * The ro_* setters use camel-case names while the fields and JSON keys keep the underscore
	 * form, e.g. setRoDevice fills the "ro_device" key.
	 */
	public final void setRoDevice(String ro_device) {
		this.ro_device = ro_device;
	}

	public final void setIsBatteryUsage(boolean isBatteryUsage) {
		this.isBatteryUsage = isBatteryUsage;
	}

	public final void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public final void setUpTime(long upTime) {
		this.upTime = upTime;
	}

	public final void setRoModel(String ro_model) {
		this.ro_model = ro_model;
	}

	public final void setGateway(int gateway) {
		this.gateway = gateway;
	}

	public final void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}

	public final void setRoName(String ro_name) {
		this.ro_name = ro_name;
	}

	/**
	 * Builds a new JSONObject on each call, so a later call reflects any setters called in
	 * between. A field set to null is missing from the output, because JSONObject.put with a null
	 * value removes the mapping instead of storing JSON null.
	 */
	public final String toJson() {

		JSONObject device = new JSONObject();
		try {

			// Primitive fields go in as JSON numbers or booleans, e.g. an sdkVersion of 19 is
			// written as 19, not "19".
			device.put("sdkVersion", this.sdkVersion);
			device.put("carrier", this.carrier);
			device.put("cellLocation", this.cellLocation);
			device.put("countryIso", this.countryIso);
			device.put("phoneType", this.phoneType);
			device.put("simOperator", this.simOperator);
			device.put("firmVersion", this.firmVersion);
			device.put("simSerial", this.simSerial);
			device.put("subscriberID", this.subscriberID);
			device.put("phoneNumber", this.phoneNumber);
			device.put("imei", this.imei);
			device.put("udid", this.udid);
			device.put("fmVersion", this.fmVersion);
			device.put("deviceName", this.deviceName);
			device.put("deviceId", this.deviceId);
			device.put("display", this.display);
			device.put("model", this.model);
			device.put("product", this.product);
			device.put("cpuType", this.cpuType);
			device.put("cpuSpeed", this.cpuSpeed);
			device.put("cpuHardware", this.cpuHardware);
			device.put("cpuSerial", this.cpuSerial);
			device.put("screenRes", this.screenRes);
			device.put("totalStorage", this.totalStorage);
			device.put("deviceConfig", this.deviceConfig);
			device.put("musicHash", this.musicHash);
			device.put("upTime", this.upTime);
			device.put("bootTime", this.bootTime);
			device.put("activeTime", this.activeTime);
			device.put("wifiMac", this.wifiMac);
			device.put("wifiIp", this.wifiIp);
			device.put("gateway", this.gateway);
			device.put("blueMac", this.blueMac);
			device.put("cellMac", this.cellMac);
			device.put("cellIp", this.cellIp);
			device.put("os", this.os);
			// The key "VMAppsList" keeps the field's capitalisation, even though its setter is
			// named setVmAppsList.
			device.put("VMAppsList", this.VMAppsList);
			device.put("batteryStatus", this.batteryStatus);
			device.put("batteryLevel", this.batteryLevel);
			device.put("isBatteryUsage", this.isBatteryUsage);
			device.put("sensorList", this.sensorList);
			device.put("initTime", this.initTime);
			device.put("isFileExist", this.isFileExist);
			device.put("brand", this.brand);
			device.put("hardware", this.hardware);
			device.put("host", this.host);
			device.put("tags", this.tags);
			device.put("voiceMail", this.voiceMail);
			device.put("ro_device", this.ro_device);
			device.put("ro_model", this.ro_model);
			device.put("ro_name", this.ro_name);

			return device.toString();
		} catch (JSONException e) {
			LogUtils.logDebug(TAG, "DeviceInfo toJSON error");
			if (LogUtils.errorEnabled)
				e.printStackTrace();

			// On failure the caller gets trace JSON from LogUtils.getTraceInfo instead of device
			// data, with keys such as lineNumber, method and exception in place of the device
			// fields.
			return LogUtils.getTraceInfo(e);

		}
	}

	public final void setBootTime(long bootTime) {
		this.bootTime = bootTime;
	}

	public final void setBrand(String brand) {
		this.brand = brand;
	}

	public final void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public final void setTags(String tags) {
		this.tags = tags;
	}

	public final void setVoiceMail(String voiceMail) {
		this.voiceMail = voiceMail;
	}

	public final void setIsFileExist(String isFileExist) {
		this.isFileExist = isFileExist;
	}

	public final void setSensorList(String sensorList) {
		this.sensorList = sensorList;
	}

	public final void setBatteryStatus(String batteryStatus) {
		this.batteryStatus = batteryStatus;
	}

	public final void setVmAppsList(String vmAppsList) {
		this.VMAppsList = vmAppsList;
	}

	public final void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public final void setCellLocation(String cellLocation) {
		this.cellLocation = cellLocation;
	}

	public final void setCountryIso(String countryIso) {
		this.countryIso = countryIso;
	}

	public final void setSimOperator(String simOperator) {
		this.simOperator = simOperator;
	}

	public final void setFirmVersion(String firmVersion) {
		this.firmVersion = firmVersion;
	}

	public final void setSimSerial(String simSerial) {
		this.simSerial = simSerial;
	}

	public final void setSubscriberID(String subscriberID) {
		this.subscriberID = subscriberID;
	}

	public final void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public final void setDisplay(String display) {
		this.display = display;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	public final void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	public final void setProduct(String product) {
		this.product = product;
	}

	public final void setImei(String imei) {
		this.imei = imei;
	}

	public final void setUdid(String udid) {
		this.udid = udid;
	}

	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}

	public final void setCpuSpeed(String cpuSpeed) {
		this.cpuSpeed = cpuSpeed;
	}

	public final void setCpuHardware(String cpuHardware) {
		this.cpuHardware = cpuHardware;
	}
}
