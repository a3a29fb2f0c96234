/*
 * Serializable, read-only record of a bank's details: name, logo, mark, phone-style lines and
 * three URLs, all as strings. The class has no setters or constructor arguments, so its fields are
 * set only from outside the shown methods, such as by Java deserialization. A fresh instance
 * returns null from every getter.
 */
package com.vellatra.mj.majia3.model;

import java.io.Serializable;

/**
 * Serializable lets an instance be written and read back whole with its field values.
 */
public class Bank implements Serializable {

    private String id;
    private String bankName;
    private String bankLogo;
    private String bankMark;
    private String hotline;
    private String service;
    private String lost;
    private String bill;
    private String credit;
    private String integral;
    private String showUrl;
    private String url1Str;
    private String url2Str;

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public String getBankMark() {
        return bankMark;
    }

    public String getHotline() {
        return hotline;
    }

    public String getService() {
        return service;
    }

    public String getLost() {
        return lost;
    }

    public String getBill() {
        return bill;
    }

    public String getCredit() {
        return credit;
    }

    public String getIntegral() {
        return integral;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public String getUrl1Str() {
        return url1Str;
    }

    public String getUrl2Str() {
        return url2Str;
    }
}
