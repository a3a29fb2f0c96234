/*
 * Serves the home screen's tab pages from a fixed list of fragments: page i is the fragment at
 * index i, and the page count is the list size.
 */
package com.vellatra.mj.majia3.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the home screen's tabs, one fragment each, in list order.
 */
public class MainTabAdapter2 extends FragmentPagerAdapter {

    private ArrayList<Fragment> list;

    public MainTabAdapter2(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // The same fragment instance is handed over each time the pager asks for this page.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
