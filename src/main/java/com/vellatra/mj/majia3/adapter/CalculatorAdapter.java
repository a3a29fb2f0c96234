/*
 * Lists monthly repayments. Row n is titled "第n期" from position + 1 and shows its amount with at
 * most two decimals.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Repayment schedule: one row per month with its number and payment.
 */
public class CalculatorAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Double> list;
    /**
     * "#.##" rounds to two places, drops trailing zeros and has no grouping: 3.14159 shows "3.14",
     * 1234.5 shows "1234.5" and 100.0 shows "100".
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    public CalculatorAdapter(Context context, ArrayList<Double> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are recycled; the holder kept as the view's tag avoids repeated findViewById calls
        // on reuse.
        if (view == null) {
            view = mInflater.inflate(R.layout.simple_calculator_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
            holder.tvMoney = (TextView) view.findViewById(R.id.tvSimple_money);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Numbering starts at 1, so position 0 shows "第1期".
        holder.tvTitle.setText("第" + (position + 1) + "期");
        holder.tvMoney.setText(df.format(list.get(position)));
        return view;
    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvMoney;
    }
}
