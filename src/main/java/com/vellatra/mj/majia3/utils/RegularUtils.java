/*
 * Validates strings against fixed regular expressions; each public check goes through isMatch,
 * which returns false for null or empty input before matching the whole string.
 */
package com.vellatra.mj.majia3.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class RegularUtils {

    /** 11-digit mainland mobile number */
    private static final String REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$";
    /**
     * 15 digits: a nonzero first digit and 7 more, then a month 01–12, a day 01–31 and 3 final
     * digits.
     */
    private static final String REGEX_IDCARD15 = "^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$";
    /**
     * 18 characters: 6 digits, a 4-digit year not starting with 0, month 01–12, day 01–31, 3
     * digits and a last character that is a digit or X/x.
     */
    private static final String REGEX_IDCARD18 = "^[1-9]\\d{5}[1-9]\\d{3}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}([0-9Xx])$";
    /** letters, digits, "_" or Chinese characters, 2-20 long, not ending with "_" */
    private static final String REGEX_USERNAME = "^[\\w\\u4e00-\\u9fa5]{2,20}(?<!_)$";
    private static final String REGEX_CHZ = "^[\\u4e00-\\u9fa5]+$";

    public static boolean isMobileExact(String string) {
        return isMatch(REGEX_MOBILE_EXACT, string);
    }

    public static boolean isIDCard15(String string) {
        return isMatch(REGEX_IDCARD15, string);
    }

    public static boolean isIDCard18(String string) {
        return isMatch(REGEX_IDCARD18, string);
    }

    public static boolean isUsername(String string) {
        return isMatch(REGEX_USERNAME, string);
    }

    public static boolean isChz(String string) {
        return isMatch(REGEX_CHZ, string);
    }

    private static boolean isMatch(String regex, String string) {
        return !TextUtils.isEmpty(string) && Pattern.matches(regex, string);
    }
}
