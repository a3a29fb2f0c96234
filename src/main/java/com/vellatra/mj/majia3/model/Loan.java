/*
 * Serializable, read-only record of one loan product: id, name, icon, picture, flags, texts, rate,
 * link, kind and type. Every value is a string, including isHot and rate, so any flag test or
 * number parsing is left to callers. ToLoan groups instances of this class in its product list.
 */
package com.vellatra.mj.majia3.model;

import java.io.Serializable;

public class Loan implements Serializable {

    private String id;
    private String name;
    private String icon;
    private String pic;
    private String isHot;
    private String loanOp;
    private String mark;
    private String markInfo;
    private String productInfo;
    /**
     * The rate text is returned as stored, with no unit and no format check.
     */
    private String rate;
    private String urlStr;
    private String pKind;
    private String pType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPic() {
        return pic;
    }

    public String getIsHot() {
        return isHot;
    }

    public String getLoanOp() {
        return loanOp;
    }

    public String getMark() {
        return mark;
    }

    public String getMarkInfo() {
        return markInfo;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getRate() {
        return rate;
    }

    public String getUrlStr() {
        return urlStr;
    }

    public String getpKind() {
        return pKind;
    }

    public String getpType() {
        return pType;
    }
}
