/*
 * Read-only pair of a picture and a link URL, both held as strings.
 */
package com.vellatra.mj.majia3.model;

public class Product {

    private String pic;
    private String urlStr;

    public String getPic() {
        return pic;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
