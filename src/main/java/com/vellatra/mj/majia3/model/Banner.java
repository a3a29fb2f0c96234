/*
 * Read-only record of a banner's id, picture, title and link as strings; nothing in the class
 * assigns them.
 */
package com.vellatra.mj.majia3.model;

public class Banner {

    private String id;
    private String pic;
    private String title;
    private String urlStr;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
