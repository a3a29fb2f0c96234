/*
 * Shows a list of loan applications in a RecyclerView, one row per LoanApply with its name, date
 * limit, stamp, amount in 元 and a Glide-loaded icon. The adapter keeps the caller's ArrayList by
 * reference, so getList, addData and every bound row read the same list. If a click listener is
 * set before rows are bound, it receives the row view and its current layout position for both
 * taps and long presses.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.LoanApply;
import com.vellatra.mj.majia3.widget.RoundImageViewByXfermode;

import java.util.ArrayList;

public class LoanApplyAdapter extends RecyclerView.Adapter<LoanApplyAdapter.LViewHolder> {


    private Context mContext;
    /**
     * Holds the caller's list, not a copy; addData inserts into it and each bind reads from it.
     */
    private ArrayList<LoanApply> list;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public ArrayList<LoanApply> getList() {
        return list;
    }

    public LoanApplyAdapter(Context context, ArrayList<LoanApply> lists) {
        mContext = context;
        list = lists;
    }

    @Override
    public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_loan_apply_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final LViewHolder holder, int position) {
        LoanApply loanApply = getList().get(position);
        holder.tvTitle.setText(loanApply.getProName());
        holder.tvDeadline.setText(loanApply.getDateLimit());
        holder.tvTime.setText(loanApply.getStamp());
        // The amount has 元 appended, so a loan value of "5000" appears as "5000元".
        holder.tvMoney.setText(loanApply.getLoan() + "元");
        // SOURCE keeps the original downloaded image on disk; if the load fails, the row shows the
        // background color instead.
        Glide.with(mContext).load(loanApply.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor).into(holder.ivIcon);
        // Listeners are attached only if one was set before this bind; setting one later reaches
        // only rows bound afterwards.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens rather than taken from the bind,
                    // so it stays correct after inserts shift rows.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    /**
     * Inserts into the shared list and notifies only that slot, so existing rows shift instead of
     * all rebinding; add throws if position is below 0 or above the list size.
     */
    public void addData(int position, LoanApply loanApply) {
        list.add(position, loanApply);
        notifyItemInserted(position);
    }


    class LViewHolder extends RecyclerView.ViewHolder {

        private RoundImageViewByXfermode ivIcon;
        private TextView tvTitle;
        private TextView tvDeadline;
        private TextView tvTime;
        private TextView tvMoney;

        public LViewHolder(View itemView) {
            super(itemView);
            ivIcon = (RoundImageViewByXfermode) itemView.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvDeadline = (TextView) itemView.findViewById(R.id.tvSimple_deadline);
            tvTime = (TextView) itemView.findViewById(R.id.tvSimple_time);
            tvMoney = (TextView) itemView.findViewById(R.id.tvSimple_money);
        }
    }
}
