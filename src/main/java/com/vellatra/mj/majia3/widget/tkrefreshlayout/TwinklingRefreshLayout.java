/*
 * Moves the content, the header container and the footer container together through one offset set
 * by applyOffset: positive for a pull down, negative for a pull up. onInterceptTouchEvent takes a
 * vertical drag only when the child cannot scroll further that way, and onTouchEvent turns the
 * drag into an offset. On release the offset either settles at the header or footer height and
 * starts refresh or load-more, or animates back to 0. While refreshing or loadingMore, touches
 * pass through, so only a finish call returns to idle. The content child must come from inflation,
 * since onFinishInflate picks it up.
 */
package com.vellatra.mj.majia3.widget.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.vellatra.mj.majia3.widget.tkrefreshlayout.utils.DensityUtil;

/**
 * Wraps one scrolling child. Pulling it down from its top past the header height refreshes,
 * pulling it up from its bottom past the footer height loads more; finishRefreshing and
 * finishLoadmore move the content back.
 */
public class TwinklingRefreshLayout extends RelativeLayout {

    private View mChildView;
    private FrameLayout mHeadLayout;
    private FrameLayout mBottomLayout;
    private IHeaderView mHeaderView;
    private RefreshListenerAdapter refreshListener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Pull distance that triggers a refresh, and the height of the header view. The header
     * container is maxHeadHeight tall, which is also the pull limit.
     */
    private float headHeight;
    private float maxHeadHeight;
    /**
     * Footer height and load-more threshold; upward pulls are capped at twice this.
     */
    private float bottomHeight;
    private float touchSlop;
    /**
     * Y from which a drag is measured. It is shifted by the slop at interception, so the offset
     * does not jump by that amount.
     */
    private float startY;
    // >0: content pulled down by this much, <0: pulled up
    private float offset;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 70dp, 140dp and 60dp, converted to pixels.
        headHeight = DensityUtil.dp2px(context, 70);
        maxHeadHeight = DensityUtil.dp2px(context, 140);
        bottomHeight = DensityUtil.dp2px(context, 60);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the two containers are inserted at index 0, so it is the first inflated
        // child.
        mChildView = getChildAt(0);
        mHeadLayout = new FrameLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) maxHeadHeight);
        lp.addRule(ALIGN_PARENT_TOP);
        // Inserted at index 0 so it is drawn beneath the content.
        addView(mHeadLayout, 0, lp);
        mBottomLayout = new FrameLayout(getContext());
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) bottomHeight);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBottomLayout, 0, lp);
        mBottomLayout.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(
                (int) (bottomHeight / 2), (int) (bottomHeight / 2), Gravity.CENTER));
        // Places the header above the top and the footer below the bottom, with the footer hidden.
        applyOffset(0);
    }

    public void setHeaderView(IHeaderView headerView) {
        mHeaderView = headerView;
        mHeadLayout.removeAllViews();
        // The header view is headHeight tall and sits at the bottom of the taller container, so it
        // comes into view first as the content moves down.
        mHeadLayout.addView(headerView.getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int) headHeight, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /** Shows the refreshing header and calls onRefresh, on a later turn of the main loop. */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                // Skipped if a refresh or load is already running when the post executes. The
                // offset jumps to headHeight without animation.
                if (!refreshing && !loadingMore) {
                    applyOffset(headHeight);
                    beginRefresh();
                }
            }
        });
    }

    public void finishRefreshing() {
        // Ignored unless refreshing. The flag is cleared before the header's finish callback, so
        // animateTo's onPullReleasing calls run as the content returns.
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (mHeaderView == null) {
            animateTo(0);
            return;
        }
        // The content moves back only once the header reports that its animation is done.
        mHeaderView.onFinish(new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                animateTo(0);
            }
        });
    }

    public void finishLoadmore() {
        if (loadingMore) {
            loadingMore = false;
            animateTo(0);
        }
    }

    private void beginRefresh() {
        refreshing = true;
        if (mHeaderView != null) {
            mHeaderView.startAnim(maxHeadHeight, headHeight);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void beginLoadMore() {
        loadingMore = true;
        if (refreshListener != null) {
            refreshListener.onLoadMore(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While busy, all touches go to the child.
        if (mChildView == null || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // A new touch stops any settle animation in progress.
                cancelAnim();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                // A downward drag past the slop is taken only when the child cannot scroll up any
                // further, meaning it is at its top.
                if (dy > touchSlop && !mChildView.canScrollVertically(-1)) {
                    // Shifting startY by the slop makes the offset start near 0.
                    startY += touchSlop;
                    return true;
                }
                if (dy < -touchSlop && enableLoadmore && !mChildView.canScrollVertically(1)) {
                    startY -= touchSlop;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || loadingMore) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Halved for resistance, so a 200px finger move pulls 100px.
                float dy = (event.getY() - startY) / 2;
                if (dy > 0) {
                    // Capped at maxHeadHeight. The fraction passed to the header is
                    // offset/headHeight, so 105 of 70 gives 1.5.
                    applyOffset(Math.min(dy, maxHeadHeight));
                    if (mHeaderView != null) {
                        mHeaderView.onPullingDown(offset / headHeight, maxHeadHeight, headHeight);
                    }
                } else {
                    // Upward pulls are capped at -2*bottomHeight. With load-more off, an upward
                    // drag keeps the offset at 0.
                    applyOffset(enableLoadmore ? Math.max(dy, -2 * bottomHeight) : 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past the header height, the offset settles at headHeight and a refresh starts.
                // Past the footer height upward, it settles at -bottomHeight and loads more.
                // Otherwise it returns to 0. beginRefresh sets refreshing right away, so this
                // settle animation skips onPullReleasing.
                if (offset >= headHeight) {
                    animateTo(headHeight);
                    beginRefresh();
                } else if (offset <= -bottomHeight) {
                    animateTo(-bottomHeight);
                    beginLoadMore();
                } else {
                    animateTo(0);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void applyOffset(float value) {
        offset = value;
        if (mChildView != null) {
            mChildView.setTranslationY(value);
            // The header container starts maxHeadHeight above the top and follows a downward pull.
            // At offset 70 with a 140 container, its lower 70 shows.
            mHeadLayout.setTranslationY(Math.max(value, 0) - maxHeadHeight);
            // The footer sits bottomHeight below the bottom and rises with an upward pull.
            mBottomLayout.setTranslationY(bottomHeight + Math.min(value, 0));
            mBottomLayout.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        }
    }

    private void cancelAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(final float target) {
        cancelAnim();
        // Runs from the current offset to target over 250ms.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                applyOffset(value);
                if (mHeaderView != null && value > 0 && !refreshing) {
                    mHeaderView.onPullReleasing(value / headHeight, maxHeadHeight, headHeight);
                }
                // The header resets only when the animation reaches exactly 0; one cancelled
                // earlier leaves the header as it is.
                if (value == target && target == 0 && mHeaderView != null) {
                    mHeaderView.reset();
                }
            }
        });
        animator.start();
    }
}
