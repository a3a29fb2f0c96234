/*
 * Blank checks that treat null and whitespace-only strings as empty; isNotEmpty always returns the
 * opposite of isEmpty.
 */
package me.andpay.ma.fastpay.sdk.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        if(text == null) {
            return true;
        } else {
            text = text.trim();
            return text.length() == 0;
        }
    }

    public static boolean isNotEmpty(String text) {
        if(text == null) {
            return false;
        } else {
            text = text.trim();
            return text.length() > 0;
        }
    }
}
