/*
 * Binds Loan records to search result rows in a RecyclerView. It works like the main loan list but
 * uses a different row layout and rate text. Each bind sets a HOT or NEW badge, the name, remark,
 * rate, amount, icon and kind tag, then a click handler. A logged-in user tapping the loan whose
 * id is "95" goes to HeFuActivity with that id. Any other loan opens WebActivity on its URL and
 * logs an analytics event. A user who is not logged in goes to LoginActivity.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.vellatra.mj.majia3.model.Loan;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.main.HeFuActivity;
import com.vellatra.mj.majia3.widget.HotView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MainHolder> {

    private Context mContext;

    public ArrayList<Loan> getList() {
        return list;
    }

    /**
     * Replaces the reference only and does not notify the RecyclerView, so a notify call must
     * follow for the rows to change.
     */
    public void setList(ArrayList<Loan> list) {
        this.list = list;
    }

    private ArrayList<Loan> list;

    public SearchAdapter(Context mContext, ArrayList<Loan> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_main_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MainHolder holder, int position) {
        final Loan loan = getList().get(position);

        String isHot = loan.getIsHot();
        // isHot must not be null, because a switch on a null String throws NullPointerException.
        // "1" gives a red HOT badge, "2" a blue NEW badge, and any other value makes both views
        // invisible while keeping their space.
        switch (isHot) {
            case "1":
                holder.ivLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.ivLabel.setColor(Color.parseColor("#ff2641"), Color.WHITE);
                holder.tvLabel.setText("HOT");
                break;
            case "2":
                holder.ivLabel.setVisibility(View.VISIBLE);
                holder.ivLabel.setColor(Color.parseColor("#00aaef"), Color.WHITE);
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setText("NEW");
                break;
            default:
                holder.ivLabel.setVisibility(View.INVISIBLE);
                holder.tvLabel.setVisibility(View.INVISIBLE);
                break;
        }

        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // getRate() must parse as a number. "12.3456" shows as "12.35%", while a zero or negative
        // rate shows a bare "0" with no percent sign.
        Double rate = Double.valueOf(loan.getRate());

        holder.tvContent.setText(loan.getMark());
        holder.tvTitle.setText(loan.getName());
        if (rate > 0) {
            holder.tvRate.setText(decimalFormat.format(rate) + "%");
        } else {
            holder.tvRate.setText("0");
        }
        // The amount is the raw getLoanOp() string, without the prefix and unit that the main loan
        // list adds.
        holder.tvPrice.setText(loan.getLoanOp());

        // No placeholder is set, so the background colour appears only when the load fails.
        Glide.with(mContext).load(loan.getIcon()).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.color.backgroundColor).crossFade().into(holder.ivIcon);

        String pKind = loan.getpKind();

        // getpKind() must not be null. An empty kind removes the tag entirely with GONE; a
        // non-empty kind is coloured by the switch below and shown as its own text.
        if (pKind.isEmpty()) {
            holder.tvType.setVisibility(View.GONE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            // Kinds map to the same colour pairs and drawables as in the main loan list. Every
            // branch sets both the text colour and the background, so a recycled row never keeps
            // an old style.
            switch (pKind) {
                case "低息贷":
                case "优选产品":
                    holder.tvType.setTextColor(Color.parseColor("#ff2641"));
                    holder.tvType.setBackgroundResource(R.drawable.main_shape_round_red2);
                    break;
                case "大额贷":
                    holder.tvType.setTextColor(Color.parseColor("#faaf12"));
                    holder.tvType.setBackgroundResource(R.drawable.main_shape_round_gold);
                    break;
                case "汽车贷":
                case "购车贷款":
                    holder.tvType.setTextColor(Color.parseColor("#29ab91"));
                    holder.tvType.setBackgroundResource(R.drawable.main_shape_round_blue2);
                    break;
                default:
                    holder.tvType.setTextColor(Color.parseColor("#00aaef"));
                    holder.tvType.setBackgroundResource(R.drawable.main_shape_round_blue);
                    break;
            }
            holder.tvType.setText(pKind);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MyApp.getInstance().isLogin()){
                    // getId() must not be null, since equals is called on it. Only the exact
                    // string "95" takes the HeFuActivity branch, and that branch sends no
                    // analytics event.
                    if (!loan.getId().equals("95")) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("url", loan.getUrlStr());

                        Map<String, String> map = new HashMap<>();
                        map.put("url", "首页贷款列表URL: "+loan.getUrlStr());
                        map.put("type","首页和搜索贷款推荐列表");
                        MobclickAgent.onEvent(mContext, "um_majia_main",map);

                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, HeFuActivity.class);
                        // The "pid" extra carries the loan id, which in this branch is always
                        // "95".
                        intent.putExtra("pid", loan.getId());
                        mContext.startActivity(intent);
                    }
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

    class MainHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        HotView ivLabel;
        TextView tvTitle;
        TextView tvContent;
        TextView tvRate;
        TextView tvPrice;
        TextView tvLabel;
        TextView tvType;

        MainHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.ivSimple_icon);
            ivLabel = (HotView) view.findViewById(R.id.ivSimple_Label);
            tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
            tvContent = (TextView) view.findViewById(R.id.tvSimple_content);
            tvRate = (TextView) view.findViewById(R.id.tvSimple_rate);
            tvPrice = (TextView) view.findViewById(R.id.tvSimple_price);
            tvLabel = (TextView) view.findViewById(R.id.tvSimple_Label);
            tvType = (TextView) view.findViewById(R.id.tvSimple_type);
        }
    }
}
