/*
 * Binds bank logos and names in the card tab. Each tap picks its destination when it happens, from
 * the bank's show URL and the login state, and starts it from the adapter's context.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.Bank;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.main.BankClassifyActivity;

import java.util.ArrayList;

/**
 * Bank logos of the card tab. A bank without a show URL opens its card list, otherwise its URL
 * opens when logged in (the login screen if not), as on the credit-card screen.
 */
public class CardBankAdapter extends RecyclerView.Adapter<CardBankAdapter.BankHolder> {

    private Context mContext;
    private ArrayList<Bank> list;

    public CardBankAdapter(Context context, ArrayList<Bank> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setList(ArrayList<Bank> list) {
        // Swaps the list without notifying; the caller must call notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_card_bank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BankHolder holder, int position) {
        final Bank bank = list.get(position);
        Glide.with(mContext).load(bank.getBankLogo()).error(R.color.backgroundColor).placeholder(R.color.backgroundColor).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivPic);
        holder.tvTitle.setText(bank.getBankName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // getShowUrl must not be null. An empty URL opens the bank's card list, which
                // needs no login.
                if (bank.getShowUrl().isEmpty()) {
                    intent = new Intent(mContext, BankClassifyActivity.class);
                    intent.putExtra("bank", bank.getId());
                    intent.putExtra("name", bank.getBankName());
                    // Extras for BankClassifyActivity: the bank id, the name, theme "0" as a
                    // string and isAll false. Their keys and types must match what that activity
                    // reads.
                    intent.putExtra("theme", "0");
                    intent.putExtra("isAll", false);
                } else if (MyApp.getInstance().isLogin()) {
                    intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", bank.getShowUrl());
                } else {
                    intent = new Intent(mContext, LoginActivity.class);
                }
                // All three branches start from here; mContext must be an Activity context because
                // no new-task flag is set.
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class BankHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvTitle;

        BankHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
        }
    }
}
