/*
 * Serializable, read-only record of a message entry: id, name, mark, icon, stamp, read flag, link,
 * content and type. The read flag is a string, so callers decide which values count as read. The
 * class has no setters.
 */
package com.vellatra.mj.majia3.model;

import java.io.Serializable;

public class Msg implements Serializable {

    private String id;
    private String name;
    private String mark;
    private String icon;
    private String stamp;
    private String read;
    private String urlStr;
    private String nContent;
    private String pType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getIcon() {
        return icon;
    }

    public String getStamp() {
        return stamp;
    }

    public String getRead() {
        return read;
    }

    public String getUrlStr() {
        return urlStr;
    }

    public String getnContent() {
        return nContent;
    }

    public String getpType() {
        return pType;
    }
}
