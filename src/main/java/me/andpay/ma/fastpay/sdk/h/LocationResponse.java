/*
 * Adds latitude and longitude as doubles to the base result; both read 0.0 until set, so an unset
 * position looks like 0,0.
 */
package me.andpay.ma.fastpay.sdk.h;

/**
 * 定位结果
 */
public class LocationResponse extends BaseData {

  private double latitude;

  private double longitude;

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }
}
