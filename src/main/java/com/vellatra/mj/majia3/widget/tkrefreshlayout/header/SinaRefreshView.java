/*
 * Implements IHeaderView with one inflated layout holding an arrow image, a loading view and a
 * text label. The layout drives it: onPullingDown and onPullReleasing switch the text and arrow
 * depending on whether fraction has reached 1, startAnim swaps the arrow for the loading view, and
 * reset restores the idle look.
 */
package com.vellatra.mj.majia3.widget.tkrefreshlayout.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.IHeaderView;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.OnAnimEndListener;

/**
 * Arrow and text header: the arrow turns when the pull passes the refresh height, a spinner
 * shows while refreshing.
 */
public class SinaRefreshView extends FrameLayout implements IHeaderView {

    private ImageView ivArrow;
    private View ivLoading;
    private TextView tvRefresh;

    public SinaRefreshView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_sinaheader, this, true);
        ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        ivLoading = view.findViewById(R.id.iv_loading);
        tvRefresh = (TextView) view.findViewById(R.id.tv);
        // Starts in the idle state.
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // fraction is offset over headHeight, so 1 is the point at which releasing would refresh.
        // The arrow turns 180 degrees there.
        tvRefresh.setText(fraction < 1f ? "下拉刷新" : "释放刷新");
        ivArrow.setRotation(fraction < 1f ? 0 : 180);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // Restores the idle label and arrow once the returning content drops under the refresh
        // height.
        if (fraction < 1f) {
            tvRefresh.setText("下拉刷新");
            ivArrow.setRotation(0);
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        tvRefresh.setText("正在刷新");
        ivArrow.setVisibility(GONE);
        ivLoading.setVisibility(VISIBLE);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        ivLoading.setVisibility(GONE);
        // Calls back at once, so the layout starts moving the content back without waiting.
        animEndListener.onAnimEnd();
    }

    @Override
    public void reset() {
        tvRefresh.setText("下拉刷新");
        ivArrow.setRotation(0);
        ivArrow.setVisibility(VISIBLE);
        ivLoading.setVisibility(GONE);
    }
}
