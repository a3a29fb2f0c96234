/*
 * Mutable record of a person's name, mobile, user card, address, city and coordinates, with paired
 * getters and setters. Each setter stores its value exactly as given, null included, and checks
 * nothing.
 */
package com.vellatra.mj.majia3.model;

public class ILoan {

    private String name;
    private String mobile;
    private String userCard;
    private String address;
    private String city;
    /**
     * Coordinates are kept as text, so a caller turning them into numbers must handle null and bad
     * formats itself.
     */
    private String lat;
    private String lng;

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

    public String getUserCard() {
        return userCard;
    }

    public void setUserCard(String userCard) {
        this.userCard = userCard;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
