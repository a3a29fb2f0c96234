/*
 * Binds BankClassify cards into a RecyclerView: name, mark and a picture loaded by Glide. Each tap
 * checks MyApp.isLogin when it happens, so a login after binding takes effect without a rebind. A
 * logged-in tap logs a "um_majia_main" Umeng event with the URL and list type, then opens
 * WebActivity with the card's URL; otherwise the tap opens LoginActivity.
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
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.BankClassify;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Credit cards of the chosen bank/theme. Tapping a card opens its URL when logged in, the login
 * screen otherwise.
 */
public class BankClassifyAdapter extends RecyclerView.Adapter<BankClassifyAdapter.CardHolder> {

    private Context mContext;
    private ArrayList<BankClassify> bankClassifies;

    public BankClassifyAdapter(Context context, ArrayList<BankClassify> bankClassifies) {
        this.mContext = context;
        this.bankClassifies = bankClassifies;
    }

    public ArrayList<BankClassify> getBankClassifies() {
        return bankClassifies;
    }

    public void setBankClassifies(ArrayList<BankClassify> bankClassifies) {
        // Swaps the list without notifying; the caller must call notifyDataSetChanged.
        this.bankClassifies = bankClassifies;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, as RecyclerView requires.
        return new CardHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_main_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        // Final so the click listener captures this binding's card; a recycled holder gets a new
        // listener when it is bound again.
        final BankClassify card = bankClassifies.get(position);
        holder.tvTitle.setText(card.getName());
        holder.tvContent.setText(card.getMark());
        // DiskCacheStrategy.ALL caches both the source and the resized image. The background color
        // shows while loading and on error.
        Glide.with(mContext).load(card.getPic()).error(R.color.backgroundColor).placeholder(R.color.backgroundColor).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivPic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApp.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", card.getUrlStr());
                    // Event attributes: the URL with a Chinese label prefix, and the list type.
                    Map<String, String> map = new HashMap<>();
                    map.put("url", "信用卡分类列表URL: " + card.getUrlStr());
                    map.put("type", "信用卡分类列表");
                    MobclickAgent.onEvent(mContext, "um_majia_main", map);
                    // No new-task flag is set, so mContext has to be an Activity context.
                    mContext.startActivity(intent);
                } else {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bankClassifies.size();
    }

    /**
     * Caches the view lookups so each bind only sets values.
     */
    class CardHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvContent;

        CardHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
            tvContent = (TextView) view.findViewById(R.id.tvSimple_content);
        }
    }
}
