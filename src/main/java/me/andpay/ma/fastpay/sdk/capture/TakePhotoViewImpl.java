/*
 * Implements TakePhotoView by posting every call to the activity's UI thread, so worker threads
 * can report without touching views themselves. Each call returns before the activity method runs.
 */
package me.andpay.ma.fastpay.sdk.capture;

import me.andpay.ma.fastpay.sdk.activity.TakePhotoActivity;
import me.andpay.ma.fastpay.sdk.h.PhotoResult;

public class TakePhotoViewImpl implements TakePhotoView {

    private TakePhotoActivity activity;

    public TakePhotoViewImpl(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showMessage(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showMessage maps to showErrorMessage, while showStatus below maps to
                // showMessage, so match by the target methods, not by names.
                activity.showErrorMessage(msg);
            }
        });
    }

    @Override
    public void showResult(final PhotoResult result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Crop results go to handleCropResult. Rotate results go separately to
                // handleRotateResult.
                activity.handleCropResult(result);
            }
        });
    }

    @Override
    public void showStatus(final String status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showMessage(status);
            }
        });
    }

    @Override
    public void showRotateResult(final PhotoResult result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.handleRotateResult(result);
            }
        });
    }
}
