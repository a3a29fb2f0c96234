/*
 * Mutable profile record of id, name, mobile, picture, gender, province and city strings, plus a
 * portrait Bitmap held in memory. Each setter stores its value as given, with no check.
 */
package com.vellatra.mj.majia3.model;

import android.graphics.Bitmap;

public class User {

    private String id;
    private String name;
    private String mobile;
    private String pic;
    private String gender;
    private String province;
    private String city;
    /**
     * Marked transient, so any field-based serialization that honours the modifier leaves the
     * bitmap out, and a User restored that way has a null portrait.
     */
    private transient Bitmap portrait;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Bitmap getPortrait() {
        return portrait;
    }

    public void setPortrait(Bitmap portrait) {
        this.portrait = portrait;
    }
}
