/*
 * Formats and parses dates with SimpleDateFormat in the default locale and time zone, with
 * yyyy-MM-dd HH:mm:ss as the fixed pattern for formatDate and parseDate.
 */
package me.andpay.ma.fastpay.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String formatDate(Date date) {
		return formatDateWithPattern(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatDateWithPattern(Date date, String format) {
		// A new formatter per call keeps calls from different threads independent.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}

	public static Date parseDate(String dateString) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.parse(dateString);
	}
}
