/*
 * Callbacks through which photo capture reports messages, status, and crop or rotate results.
 */
package me.andpay.ma.fastpay.sdk.capture;

import me.andpay.ma.fastpay.sdk.h.PhotoResult;

public interface TakePhotoView {
    void showMessage(String msg);
    void showResult(PhotoResult result);
    void showStatus(String status);
    void showRotateResult(PhotoResult result);
}
