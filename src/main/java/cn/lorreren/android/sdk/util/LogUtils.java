/*
 * Holds the SDK's logging switches and helpers that turn an exception into a small JSON string.
 * The info, debug and error flags start off and are independent, and each log method checks only
 * its own flag. errorEnabled is public so other classes can check it before printing stack traces.
 */
package cn.lorreren.android.sdk.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogUtils {

	private static boolean infoEnabled = false;
	private static boolean debugEnabled = false;
	public static boolean errorEnabled = false;

	public static void info(boolean enabled) {
		infoEnabled = enabled;
	}

	public static void debug(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void setErrorEnabled(boolean enabled) {
		errorEnabled = enabled;
	}

	public static void logDebug(String tag, String msg) {
		if (debugEnabled)
			Log.d(tag, msg);
	}

	/**
	 * Reports the first stack frame whose class name contains the SDK package: its line number,
	 * its method and the class part of the exception's text. Frames outside the SDK are skipped,
	 * and if none match, the result is the "can not find exception" JSON.
	 */
	public static String getTraceInfo(Exception e) {

		String traceInfo = "";
		JSONObject json = new JSONObject();

		final String sdkStack = "cn.lorreren.android.sdk";
		StackTraceElement[] elements = e.getStackTrace();

		for (int i = 0; i < elements.length; i++) {

			if (elements[i].getClassName().contains(sdkStack)) {
				try {
					json.put("lineNumber", elements[i].getLineNumber());
					json.put("method", elements[i].getMethodName());
					// Keeps the text before the first colon, e.g.
					// "java.lang.IllegalStateException: bad" becomes
					// "java.lang.IllegalStateException".
					json.put("exception", e.toString().split(":")[0]);
					traceInfo = json.toString();
				} catch (JSONException e1) {
					logDebug("LogUtils", "LogUtils getTraceInfo error");
					if (errorEnabled)
						e1.printStackTrace();
					traceInfo = toExceptionJson("JSONException");
				}
				break;
			}

		}
		if (traceInfo.length() == 0 || traceInfo == null) {
			traceInfo = toExceptionJson("can not find exception");
		}
		return traceInfo;
	}

	public static void logError(String tag, String msg) {
		if (errorEnabled)
			Log.e(tag, msg);

	}

	/**
	 * Wraps the text as {"exception": text}, or returns the plain string "JsonException" if
	 * building the JSON fails.
	 */
	public static String toExceptionJson(String exception) {

		JSONObject json = new JSONObject();
		try {
			json.put("exception", exception);
			return json.toString();
		} catch (JSONException e) {
			logDebug("LogUtils", "LogUtils jsonException error");
			if (errorEnabled)
				e.printStackTrace();
			return "JsonException";
		}

	}

	public static void logInfo(String tag, String msg) {
		if (infoEnabled)
			Log.i(tag, msg);
	}
}
