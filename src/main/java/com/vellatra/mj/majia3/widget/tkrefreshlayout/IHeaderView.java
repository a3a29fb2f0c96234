package com.vellatra.mj.majia3.widget.tkrefreshlayout;

import android.view.View;

/**
 * Header shown above the content of a TwinklingRefreshLayout while it is pulled and refreshing.
 */
public interface IHeaderView {
    View getView();

    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
