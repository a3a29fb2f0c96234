/*
 * Read-only record of a title, source, stamp and content text, all strings, with no setters or
 * constructor in the class.
 */
package com.vellatra.mj.majia3.model;

public class NewsPerInfo {

    private String title;
    private String source;
    private String stamp;
    private String nContent;

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getStamp() {
        return stamp;
    }

    public String getnContent() {
        return nContent;
    }
}
