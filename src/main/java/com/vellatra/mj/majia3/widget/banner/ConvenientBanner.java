/*
 * Shows a list of items as a swipeable pager that seems endless, with a row of indicator dots and
 * optional timed advancing. setPages installs the data and the adapter. The adapter maps each of
 * its many virtual positions onto a data index through realPosition, and the page-change listener
 * passes that same index to selectPoint, so the dots follow the pager. setPageIndicator builds one
 * dot per data item present at the time of the call, so calling it before setPages yields no dots
 * until setPages runs it again. Timed advancing comes from adSwitchTask reposting itself, gated by
 * the turning and canTurn flags that touch handling flips.
 */
package com.vellatra.mj.majia3.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless ViewPager banner: pages come from holders made by a CBViewHolderCreator, dots show the
 * current page, startTurning moves to the next page at a fixed interval (paused while touched).
 */
public class ConvenientBanner<T> extends RelativeLayout {

    // pages repeat this many times each way around the start page, so the pager seems endless
    private static final int LOOPS = 500;

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private ViewPager viewPager;
    private LinearLayout loPageTurningPoint;
    /**
     * Replaced by the caller's own list in setPages. The adapter, the dots and realPosition all
     * read it live.
     */
    private List<T> mDatas = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    /**
     * Two drawable ids, kept so that setPages can rebuild the dots. While it is null, no dots are
     * built and selectPoint does nothing.
     */
    private int[] pageIndicatorId;
    private ArrayList<ImageView> mPointViews = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private long autoTurningTime;
    /**
     * Whether a queued adSwitchTask should still advance. It is cleared on touch down, so a run
     * that was already posted does nothing.
     */
    private boolean turning;
    /**
     * Records that startTurning was requested, so that lifting a finger restarts turning. Only
     * stopTurning clears it.
     */
    private boolean canTurn;

    /**
     * Advances one virtual page and posts itself again. The chain stops once turning is false or
     * there are fewer than two items.
     */
    private final Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (turning && mDatas.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                postDelayed(adSwitchTask, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loPageTurningPoint = new LinearLayout(context);
        // 10dp of padding around the dot row, converted with the screen density; at density 3 this
        // gives 30px.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        loPageTurningPoint.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(loPageTurningPoint, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is a virtual pager index, and taking it modulo the data size picks the
                // matching dot.
                selectPoint(realPosition(position));
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.mDatas = datas;
        viewPager.setAdapter(new BannerAdapter());
        // Opens in the middle of the virtual range. With 4 items the pager starts at 4*500 = 2000
        // of 4000 pages, which is data index 2000 % 4 = 0, leaving 2000 pages of room each way. A
        // single item does not loop, so it starts at 0.
        viewPager.setCurrentItem(datas.size() > 1 ? datas.size() * LOOPS : 0, false);
        // Indicator ids given before any data produced no dots, so they are rebuilt here for the
        // new list.
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
        return this;
    }

    public ConvenientBanner setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
        return this;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        loPageTurningPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** page_indicatorId[0] marks the other pages, page_indicatorId[1] the current one. */
    public ConvenientBanner setPageIndicator(int[] page_indicatorId) {
        pageIndicatorId = page_indicatorId;
        loPageTurningPoint.removeAllViews();
        mPointViews.clear();
        // 4dp of horizontal padding on each side of every dot.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView pointView = new ImageView(getContext());
            pointView.setPadding(pad, 0, pad, 0);
            mPointViews.add(pointView);
            loPageTurningPoint.addView(pointView);
        }
        // Highlights the dot of the page now shown; with no data, realPosition returns 0.
        selectPoint(realPosition(viewPager.getCurrentItem()));
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) loPageTurningPoint.getLayoutParams();
        // Each rule is either set or cleared (0 removes it), so only the chosen horizontal
        // alignment stays. The bottom rule from the constructor is untouched.
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        loPageTurningPoint.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        // Removing any pending task first keeps repeated calls from stacking parallel advancing
        // chains.
        stopTurning();
        this.autoTurningTime = autoTurningTime;
        turning = true;
        canTurn = true;
        postDelayed(adSwitchTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        canTurn = false;
        removeCallbacks(adSwitchTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A finger down pauses at once but leaves canTurn set, so UP or CANCEL restarts with the
        // same interval, counted again from the release.
        if (action == MotionEvent.ACTION_DOWN) {
            turning = false;
            removeCallbacks(adSwitchTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && canTurn) {
            startTurning(autoTurningTime);
        }
        // The event still goes on to the pager, so swiping works during the pause.
        return super.dispatchTouchEvent(ev);
    }

    private int realPosition(int position) {
        // Guards the modulo against an empty list. For example, position 2005 with 4 items gives
        // 1.
        return mDatas.isEmpty() ? 0 : position % mDatas.size();
    }

    private void selectPoint(int index) {
        // Without drawable ids no dots were built, so there is nothing to mark.
        if (pageIndicatorId == null) {
            return;
        }
        for (int i = 0; i < mPointViews.size(); i++) {
            // Drawable index 1 is used for the current dot and index 0 for every other one.
            mPointViews.get(i).setImageResource(pageIndicatorId[i == index ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Looping data gets two LOOPS blocks, so 3 items give 3000 pages. A list with 0 or 1
            // item is shown as it is and does not loop.
            return mDatas.size() > 1 ? mDatas.size() * LOOPS * 2 : mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = realPosition(position);
            // Each page gets a new holder and a new view. Nothing is recycled; destroyItem only
            // removes the view.
            Holder<T> holder = holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), real, mDatas.get(real));
            // A click reports the data index captured here, not the virtual pager position.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(real);
                    }
                }
            });
            // The view itself is returned as the page key, and isViewFromObject matches it by
            // identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
