/*
 * Sends caught exceptions to SdkLog's error level with a fixed message for each kind, so nothing
 * is logged unless SdkLog logging is on.
 */
package me.andpay.ma.fastpay.sdk.exception;

import me.andpay.ma.fastpay.sdk.log.SdkLog;

/**
 * 异常日志
 *
 */
public class ExceptionLogger {

    /**
     * 记录json解析异常
     *
     * @param throwable
     */
    public static void logJsonParseException(Throwable throwable) {
        SdkLog.error("parse json throw exception", throwable);
    }

    public static void logInnerException(Throwable throwable) {
        SdkLog.error("inner exception", throwable);
    }

}
