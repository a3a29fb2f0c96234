/*
 * Callback contract reporting taps and long presses on a list item by position.
 */
package com.vellatra.mj.majia3.interfaces;

import android.view.View;

/**
 * 点击的监听
 */

public interface OnItemClickListener {

    void onItemClick(View v, int position);

    void onItemLongClick(View v, int position);
}
