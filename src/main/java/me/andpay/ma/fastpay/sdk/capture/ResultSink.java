/*
 * Receives the file path of an image produced by capture.
 */
package me.andpay.ma.fastpay.sdk.capture;

public interface ResultSink {
    public void sendResult(String imagePath);
}
