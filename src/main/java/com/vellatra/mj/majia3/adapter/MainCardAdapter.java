/*
 * Shows a list of BankClassify card items in a RecyclerView, each row with a title, a remark line
 * and a picture loaded through Glide. The adapter keeps the Context and list given to its
 * constructor; onCreateViewHolder inflates one row layout, and onBindViewHolder fills that row and
 * sets its click handler. A tap opens WebActivity on the item's URL and logs an analytics event
 * when the app reports a logged-in user; otherwise it opens LoginActivity.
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

public class MainCardAdapter extends RecyclerView.Adapter<MainCardAdapter.CardHolder> {

    private Context mContext;

    private ArrayList<BankClassify> list;

    public ArrayList<BankClassify> getList() {
        return list;
    }

    /**
     * Swaps only the reference and does not notify the RecyclerView, so a notify call must follow
     * or the rows keep showing the old data.
     */
    public void setList(ArrayList<BankClassify> list) {
        this.list = list;
    }

    public MainCardAdapter(Context mContext, ArrayList<BankClassify> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_main_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        final BankClassify card= getList().get(position);
        holder.tvTitle.setText(card.getName());
        holder.tvContent.setText(card.getMark());
        // The background colour is shown both while the image loads and when it fails;
        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk.
        Glide.with(mContext).load(card.getPic()).error(R.color.backgroundColor).placeholder(R.color.backgroundColor).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.ivPic);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked at tap time, not at bind time, so a user who logs in later gets
                // the web page on the next tap without any rebind.
                if(MyApp.getInstance().isLogin()){
                    Intent intent =  new Intent(mContext, WebActivity.class);
                    intent.putExtra("url",card.getUrlStr());
                    Map<String, String> map = new HashMap<>();
                    map.put("url", "首页信用卡列表URL: "+card.getUrlStr());
                    map.put("type","首页和搜索信用卡推荐列表");
                    MobclickAgent.onEvent(mContext, "um_majia_main",map);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // list must not be null, since its size is read directly.
        return this.list.size();
    }

    class CardHolder extends RecyclerView.ViewHolder {

        ImageView ivPic;

        TextView tvTitle;
        TextView tvContent;
        TextView tvType;

        CardHolder(View view) {
            super(view);
            ivPic = (ImageView)view.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
            tvContent = (TextView)view.findViewById(R.id.tvSimple_content);
            tvType = (TextView)view.findViewById(R.id.tvSimple_type);
        }
    }
}
