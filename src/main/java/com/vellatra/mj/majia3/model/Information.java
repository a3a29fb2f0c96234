/*
 * Read-only record of an item's id, title, source, stamp, three pictures, a type and highlight
 * text, all strings.
 */
package com.vellatra.mj.majia3.model;

public class Information {

    private String id;
    private String title;
    private String source;
    private String stamp;
    private String pic1;
    private String pic2;
    private String pic3;
    /**
     * pic1 to pic3 are independent and any of them may be null; nothing here counts how many are
     * set.
     */
    private String pType;
    private String highLight;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getStamp() {
        return stamp;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public String getpType() {
        return pType;
    }

    public String getHighLight() {
        return highLight;
    }
}
