/*
 * ResultSink that passes a captured image path straight to TakePhotoActivity.processImagePath.
 */
package me.andpay.ma.fastpay.sdk.capture;

import android.app.Activity;

import me.andpay.ma.fastpay.sdk.activity.TakePhotoActivity;

public class TakePhotoBridge implements ResultSink {

    private TakePhotoActivity activity;

    public TakePhotoBridge(Activity activity) {
        // The given Activity must be a TakePhotoActivity, or the cast throws ClassCastException.
        this.activity = (TakePhotoActivity) activity;
    }

    @Override
    public void sendResult(String resultPath) {
        activity.processImagePath(resultPath);
    }

}
