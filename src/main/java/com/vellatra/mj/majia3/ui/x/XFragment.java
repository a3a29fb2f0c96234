/*
 * Hosts two swipeable pages, FoundFragment first and InformationFragment in its general-feed mode
 * second, with two text tabs above them. Tapping a tab moves the pager, and the page-change
 * listener recolors the tabs and swaps the header background. A target page can be set from
 * outside before or after the view is built; it is kept in item and applied once the pager exists.
 */
package com.vellatra.mj.majia3.ui.x;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;

public class XFragment extends Fragment implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView tvFound;
    private TextView tvInformation;
    private FoundFragment foundFragment;
    private InformationFragment informationFragment;
    /**
     * Shared with PagesAdapter, which serves pages straight from this array by index.
     */
    private Fragment[] fragments;
    private LinearLayout linearLayout;
    /**
     * Page index to show, 0 or 1; it is stored so that a setCurrentItem call made before
     * onCreateView still takes effect.
     */
    private int item = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_x, container, false);
        initView(view);
        return view;
    }

    /**
     * 加载控件
     *
     * @param view view
     */
    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vpFound);
        tvFound = (TextView) view.findViewById(R.id.tvFound_f);
        tvInformation = (TextView) view.findViewById(R.id.tvFound_i);
        linearLayout = (LinearLayout) view.findViewById(R.id.lyX);
        // With a limit of 2 and only two pages, both fragments stay created while the pager lives,
        // so neither reloads when the user switches pages.
        viewPager.setOffscreenPageLimit(2);
        foundFragment = new FoundFragment();
        informationFragment = InformationFragment.newInstance("0");
        fragments = new Fragment[]{foundFragment, informationFragment};
        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new PagesAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // The item recorded before the view existed is applied here.
        viewPager.setCurrentItem(item);
        tvFound.setOnClickListener(this);
        tvInformation.setOnClickListener(this);
    }

    public void setCurrentItem(int item) {
        // item is stored even before the pager exists, so an early call is applied by initView.
        this.item = item;
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFound_f:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvFound_i:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // Index 1 highlights the information tab and uses its background; any other index
            // highlights the first tab.
            if (index == 1) {
                tvFound.setTextColor(Color.WHITE);
                tvInformation.setTextColor(getResources().getColor(R.color.colorAccent));
                linearLayout.setBackgroundResource(R.mipmap.information_con);
            } else {
                tvInformation.setTextColor(Color.WHITE);
                tvFound.setTextColor(getResources().getColor(R.color.colorAccent));
                linearLayout.setBackgroundResource(R.mipmap.find_con01);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private class PagesAdapter extends FragmentPagerAdapter {

        /**
         * @param fm 必须有参的构造方法
         */

        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the manager has no fragment for that
            // position yet.
            return fragments[position];
        }

        @Override
        public int getCount() {
            // The count follows the array, so a new page needs an entry in fragments and a
            // matching case in onPageSelected.
            return fragments.length;
        }
    }
}
