/*
 * Write-only record of location, product name, two colors, channel ids, user id, name, mobile and
 * two env strings. Every field has a setter and none has a getter, so the values can be read back
 * only by reflection or by a serializer that reads fields directly. Each setter overwrites its
 * field as given, with no check.
 */
package com.vellatra.mj.majia3.model;

public class ILoan2 {

    private String lat;
    private String lng;
    private String city;
    private String address;
    private String proName;
    /**
     * Colors are stored as plain strings, and no color format is checked.
     */
    private String titleBarColor;
    private String buttonColor;
    private String channelId;
    private String id;
    private String name;
    private String mobile;
    private String channelUid;
    private String ssEnv;
    private String pafEnv;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public void setTitleBarColor(String titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setSsEnv(String ssEnv) {
        this.ssEnv = ssEnv;
    }

    public void setPafEnv(String pafEnv) {
        this.pafEnv = pafEnv;
    }
}
