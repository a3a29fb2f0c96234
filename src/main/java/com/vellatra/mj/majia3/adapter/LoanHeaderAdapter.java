/*
 * Supplies a single title row to a vlayout DelegateAdapter, so a fixed header can sit above other
 * sections in one RecyclerView. The title is fixed at construction and bound into the row, and the
 * LayoutHelper passed in decides how vlayout places it.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.vellatra.mj.majia3.R;

public class LoanHeaderAdapter extends DelegateAdapter.Adapter<LoanHeaderAdapter.LoanHeaderHolder>{

    private String title;
    private Context context;
    private LayoutHelper layoutHelper;

    public LoanHeaderAdapter(LayoutHelper layoutHelper,Context context, String title) {
        this.context = context;
        this.title = title;
        this.layoutHelper = layoutHelper;
    }

    @NonNull
    @Override
    public LoanHeaderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LoanHeaderHolder(LayoutInflater.from(context)
                .inflate(R.layout.simple_loan_header_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LoanHeaderHolder holder, int position) {
        holder.tvTitle.setText(title);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, whatever the title.
        return 1;
    }

    class LoanHeaderHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;

        LoanHeaderHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Hands back the caller's helper unchanged, and vlayout uses it to lay out this section.
        return layoutHelper;
    }
}
