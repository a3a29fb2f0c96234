/*
 * Plain holder of thirteen text properties describing the device, the app, its network address and
 * its position. Each property is read and written only through its own getter and setter. Every
 * field starts as null, and no setter checks or converts its argument, so callers must pass
 * strings that are already formatted. Unlike LocationResponse, which keeps coordinates as doubles,
 * this class stores longitude and latitude as text.
 */
package me.andpay.ma.fastpay.sdk.h;

/**
 * 设备指纹信息，由DeviceInfoBuilder填写
 */
public class DeviceInfo2 {

  private String deviceType;
  private String imei;
  private String duid;
  private String osVersion;
  private String osName;
  private String mac;
  private String appBundleId;
  private String appVersion;
  private String deviceModel;
  /**
   * Stored as text, so a boolean such as the result of RootUtil.isRooted() must be turned into a
   * string before it is set.
   */
  private String rootable;
  /**
   * If filled from NetUtil.getLocalIp(), this can stay null, because that method returns null when
   * it finds no non-loopback IPv4 address.
   */
  private String sourceIp;
  private String longitude;
  private String latitude;

  public String getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  public String getImei() {
    return imei;
  }

  public void setImei(String imei) {
    this.imei = imei;
  }

  public String getDuid() {
    return duid;
  }

  public void setDuid(String duid) {
    this.duid = duid;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }

  public String getOsName() {
    return osName;
  }

  public void setOsName(String osName) {
    this.osName = osName;
  }

  public String getMac() {
    return mac;
  }

  public void setMac(String mac) {
    this.mac = mac;
  }

  public String getAppBundleId() {
    return appBundleId;
  }

  public void setAppBundleId(String appBundleId) {
    this.appBundleId = appBundleId;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public String getDeviceModel() {
    return deviceModel;
  }

  public void setDeviceModel(String deviceModel) {
    this.deviceModel = deviceModel;
  }

  public String getRootable() {
    return rootable;
  }

  public void setRootable(String rootable) {
    this.rootable = rootable;
  }

  public String getSourceIp() {
    return sourceIp;
  }

  public void setSourceIp(String sourceIp) {
    this.sourceIp = sourceIp;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }
}
