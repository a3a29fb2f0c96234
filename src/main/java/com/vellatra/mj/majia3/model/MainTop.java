/*
 * Serializable, read-only pair of a title and a link URL; both stay null unless filled from
 * outside.
 */
package com.vellatra.mj.majia3.model;

import java.io.Serializable;

public class MainTop implements Serializable {

    private String title;
    private String urlStr;

    public String getTitle() {
        return title;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
