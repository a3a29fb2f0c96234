/*
 * Runs a repeating autofocus loop on one camera. start clears the stopped flag and triggers a
 * focus. Each finished focus callback schedules the next attempt two seconds later on a
 * main-thread handler. stop sets the flag, drops any pending task and cancels a focus in progress.
 * Every entry point is synchronized on the instance, so the flag is read and written under one
 * lock whether the call comes from the camera callback, the handler or the owner.
 */
package me.andpay.ma.fastpay.sdk.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import me.andpay.ma.fastpay.sdk.log.SdkLog;

/**
 * Repeats autofocus every two seconds between start and stop, for the focus modes that need it
 * ("auto", "macro"); continuous modes focus by themselves.
 */
final class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera camera;
    private final boolean useAutoFocus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped = true;

    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            focus();
        }
    };

    AutoFocusManager(Context context, Camera camera) {
        this.camera = camera;
        String focusMode = camera.getParameters().getFocusMode();
        // Decided once at construction; if the camera's focus mode changes later, this object does
        // not see it, and continuous modes never loop.
        useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
    }

    private synchronized void focus() {
        if (useAutoFocus && !stopped) {
            try {
                camera.autoFocus(this);
            } catch (RuntimeException re) {
                SdkLog.warnWithError("Unexpected exception while focusing", re);
                // A throwing autoFocus means no callback will arrive, so the retry is scheduled
                // here to keep the loop alive.
                handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
            }
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
        if (!stopped) {
            // A callback that arrives after stop schedules nothing, which ends the loop.
            handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    synchronized void start() {
        stopped = false;
        focus();
    }

    synchronized void stop() {
        stopped = true;
        handler.removeCallbacks(focusTask);
        if (useAutoFocus) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException re) {
                SdkLog.warnWithError("Unexpected exception while cancelling focusing", re);
            }
        }
    }
}
