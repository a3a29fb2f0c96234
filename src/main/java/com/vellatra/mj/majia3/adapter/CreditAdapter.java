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
 * Bank cells of the credit-card grid (logo, name, note); taps go to the OnItemClickListener.
 */
public class CreditAdapter extends RecyclerView.Adapter<CreditAdapter.CreditHolder> {

    private Context mContext;
    private List<Bank> list;
    private OnItemClickListener mOnItemClickListener;

    public CreditAdapter(Context context, List<Bank> list) {
        this.mContext = context;
        this.list = list;
    }

    public List<Bank> getList() {
        return list;
    }

    public void setList(List<Bank> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public CreditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreditHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_credit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CreditHolder holder, int position) {
        Bank bank = list.get(position);
        Glide.with(mContext).load(bank.getBankLogo()).error(R.color.backgroundColor).placeholder(R.color.backgroundColor).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivPic);
        holder.tvTitle.setText(bank.getBankName());
        holder.tvContent.setText(bank.getBankMark());
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CreditHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvContent;

        CreditHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
            tvContent = (TextView) view.findViewById(R.id.tvSimple_content);
        }
    }
}
