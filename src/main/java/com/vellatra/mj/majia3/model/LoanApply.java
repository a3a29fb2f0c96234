/*
 * Serializable, read-only record of one application entry: product name, dateLimit, stamp, loan,
 * icon, and the applicant's name, mobile, age, income and city. Age and income are strings, not
 * numbers, so nothing here checks their range.
 */
package com.vellatra.mj.majia3.model;

import java.io.Serializable;

public class LoanApply implements Serializable {

    private String proName;
    private String dateLimit;
    private String stamp;
    private String loan;
    private String icon;
    private String name;
    private String mobile;
    private String age;
    private String income;
    private String city;

    public String getProName() {
        return proName;
    }

    public String getDateLimit() {
        return dateLimit;
    }

    public String getStamp() {
        return stamp;
    }

    public String getLoan() {
        return loan;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAge() {
        return age;
    }

    public String getIncome() {
        return income;
    }

    public String getCity() {
        return city;
    }
}
