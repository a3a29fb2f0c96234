/*
 * Read-only record of a name, mark, picture and link URL, all strings that stay null unless set
 * from outside.
 */
package com.vellatra.mj.majia3.model;

public class BankClassify {

    private String name;
    private String mark;
    private String pic;
    private String urlStr;

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getPic() {
        return pic;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
