/*
 * Wraps one WaveView and at most one looping ValueAnimator: the first setWaterLevel starts the
 * animator, later calls only change the level, and cancel() stops it and clears the reference so
 * the next setWaterLevel starts a new one.
 */
package com.vellatra.mj.majia3.widget;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Drives a WaveView: setWaterLevel shows the wave at that level and keeps its surface moving
 * until cancel().
 */
public class WaveHelper {

    private WaveView mWaveView;
    private ValueAnimator shiftAnimator;

    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
    }

    public void setWaterLevel(float level) {
        mWaveView.setWaterLevelRatio(level);
        mWaveView.setShowWave(true);
        if (shiftAnimator == null) {
            shiftAnimator = ValueAnimator.ofFloat(0f, 1f);
            shiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // Linear 0 to 1 over 1000 ms, repeated forever: the surface moves one wavelength per
            // second without a jump at each restart, because WaveView draws shift 0 and 1 alike.
            shiftAnimator.setDuration(1000);
            shiftAnimator.setInterpolator(new LinearInterpolator());
            shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mWaveView.setWaveShiftRatio((float) animation.getAnimatedValue());
                }
            });
            shiftAnimator.start();
        }
    }

    public void cancel() {
        if (shiftAnimator != null) {
            shiftAnimator.cancel();
            shiftAnimator = null;
        }
    }
}
