/*
 * Acts as a pull-to-refresh header: it inflates a layout with a wave view, a status text and an
 * image once, and adds it as its only child. The refresh layout drives it through IHeaderView
 * callbacks. onPullingDown sets the text and moves the wave level and image with the pull
 * fraction. startAnim swaps the image for a frame animation, and onFinish stops that animation and
 * notifies the listener. reset cancels the wave helper and restores the pull-down text. Once
 * onFinish has run, the isEnd flag makes onPullReleasing show the finished text.
 */
package com.vellatra.mj.majia3.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.IHeaderView;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.OnAnimEndListener;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.utils.DensityUtil;

public class MainHeader extends FrameLayout implements IHeaderView {

    private View header;

    private WaveHelper waveHelper;

    private WaveView waveView;
    private String pullDownStr = "下拉刷新";
    private String releaseRefreshStr = "释放刷新";
    private String refreshingStr = "正在刷新";
    private String refreshingEnd = "刷新完毕";

    private TextView tvRefresh;
    private ImageView ivYang;
    private AnimationDrawable animationDrawable;



    public MainHeader(@NonNull Context context) {
        super(context);
        createView();
    }

    /**
     * 可以初始化View的一些属性
     */
    private void createView() {
        // With a null root, the layout's root attributes are not applied, so addView gives the
        // header FrameLayout's default params.
        header = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_refresh,null);
        waveView = (WaveView) header.findViewById(R.id.iv_image);
        tvRefresh = (TextView) header.findViewById(R.id.tv_text);
        ivYang = (ImageView) header.findViewById(R.id.ivRefresh_yang);
        waveView.setBorder(0,Color.parseColor("#ffffff"));
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        // The first color has the same hue as the second, with alpha 0x62.
        waveView.setWaveColor(Color.parseColor("#621dd4ff"),Color.parseColor("#1dd4ff"));

        waveHelper = new WaveHelper(waveView);
        addView(header);
    }


    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // Each pull replaces any animation set by startAnim with the still frame.
        ivYang.setImageResource(R.mipmap.jingzhi_00001);
        // 下拉的百分比
        if (fraction >= 1f) {
            tvRefresh.setText(releaseRefreshStr);
        } else {
            tvRefresh.setText(pullDownStr);
        }
        setImageView(fraction);

    }

    private void setImageView(float fraction) {
        // The fraction is capped at 0.86 for both the water level and the image offset. For
        // example, 0.62 gives level 0.62 and a 20dp downward shift, while 0.95 becomes 0.86 and
        // shifts the image 20dp up.
        if (fraction > 0.86){
            fraction = 0.86f;
        }
        waveHelper.setWaterLevel(fraction);
        // Offsets drop 10dp for each 0.05 of fraction, reach zero at 0.7 to 0.75, and then rise in
        // smaller steps.
        if (fraction < 0.5){
            ivYang.setTranslationY(DensityUtil.dp2px(getContext(), 50f));
        }else if (fraction < 0.55){
            ivYang.setTranslationY(DensityUtil.dp2px(getContext(), 40f));
        }else if (fraction < 0.6){
            ivYang.setTranslationY(DensityUtil.dp2px(getContext(), 30f));
        }else if (fraction < 0.65){
            ivYang.setTranslationY(DensityUtil.dp2px(getContext(), 20f));
        }else if (fraction < 0.7){
            ivYang.setTranslationY(DensityUtil.dp2px(getContext(), 10f));
        }else if (fraction < 0.75){
            ivYang.setTranslationY(0f);
        }else if (fraction < 0.8){
            ivYang.setTranslationY(-DensityUtil.dp2px(getContext(), 10f));
        }else if (fraction < 0.85){
            ivYang.setTranslationY(-DensityUtil.dp2px(getContext(), 15f));
        }else if (fraction < 0.9){
            ivYang.setTranslationY(-DensityUtil.dp2px(getContext(), 20f));
        }else if (fraction < 2.0f){
            ivYang.setTranslationY(-DensityUtil.dp2px(getContext(), 25f));
        }
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // At 1 or above, the text is left as it is, so the release prompt from onPullingDown
        // stays.
        if (fraction < 1f) {
            if (isEnd){
                tvRefresh.setText(refreshingEnd);
            }else {
                tvRefresh.setText(pullDownStr);
            }
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        tvRefresh.setText(refreshingStr);
        ivYang.setImageResource(R.drawable.anim_main_refresh);
        // The cast needs the resource to be a frame animation drawable.
        animationDrawable = (AnimationDrawable) ivYang.getDrawable();
        animationDrawable.start();
    }

    private boolean isEnd = false;
    @Override
    public void onFinish(final OnAnimEndListener animEndListener) {
        isEnd = true;
        tvRefresh.setText(refreshingEnd);
        // animationDrawable stays null until startAnim has run once.
        if (animationDrawable != null){
            animationDrawable.stop();
        }
        // The listener is called right away, so the header adds no end delay of its own.
        animEndListener.onAnimEnd();
    }

    @Override
    public void reset() {
        waveHelper.cancel();
        if (animationDrawable != null){
            animationDrawable.stop();
        }
        tvRefresh.setText(pullDownStr);
    }

    @Override
    public View getView() {
        // Returns the wrapper, not the inflated header.
        return this;
    }
}
