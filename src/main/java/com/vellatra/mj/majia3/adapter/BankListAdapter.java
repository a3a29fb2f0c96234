/*
 * Shows Bank rows with logo, name and note. Clicks and long clicks are forwarded to the listener
 * with the holder's layout position, which is read when the tap happens.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.Bank;

import java.util.List;

/**
 * Banks with logo, name and note; taps go to the OnItemClickListener.
 */
public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankHolder> {

    private Context mContext;
    private List<Bank> banks;
    private OnItemClickListener mOnItemClickListener;

    public BankListAdapter(Context context, List<Bank> banks) {
        this.mContext = context;
        this.banks = banks;
    }

    public List<Bank> getBanks() {
        return banks;
    }

    public void setBanks(List<Bank> banks) {
        // Swaps the list without notifying; the caller must call notifyDataSetChanged.
        this.banks = banks;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Must be set before rows are bound, because rows bound earlier get no handlers.
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_main_bank_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final BankHolder holder, int position) {
        Bank bank = banks.get(position);
        Glide.with(mContext).load(bank.getBankLogo()).error(R.color.backgroundColor).placeholder(R.color.backgroundColor).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivPic);
        holder.tvTitle.setText(bank.getBankName());
        holder.tvContent.setText(bank.getBankMark());
        // Without a listener no handlers are attached, so taps do nothing.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than at bind time, so it matches the
                    // row the user sees even after items move.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning false leaves the long press unconsumed, so the click handler also
                    // runs when the finger lifts.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    class BankHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvContent;

        BankHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
            tvContent = (TextView) view.findViewById(R.id.tvSimple_content);
        }
    }
}
