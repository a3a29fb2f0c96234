/*
 * Read-only record of a title, picture, mark and link URL as strings; the class has no setters and
 * no constructor.
 */
package com.vellatra.mj.majia3.model;

public class Found {

    private String title;
    private String pic;
    private String mark;
    private String urlStr;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getMark() {
        return mark;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
