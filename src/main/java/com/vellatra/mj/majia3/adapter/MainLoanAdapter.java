/*
 * Binds Loan records to rows of a RecyclerView. Each row shows a name, a monthly rate, a
 * maximum-amount line, a remark, an icon, an optional HOT or NEW badge and an optional coloured
 * kind tag. onCreateViewHolder inflates the row, and onBindViewHolder fills every view from the
 * Loan at that position and attaches a click handler. For a logged-in user a tap logs two
 * analytics events and opens WebActivity on the loan's URL; otherwise it opens LoginActivity. The
 * list and Context given to the constructor are kept and read on every bind.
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
import com.vellatra.mj.majia3.widget.HotView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainLoanAdapter extends RecyclerView.Adapter<MainLoanAdapter.MainLoanHolder> {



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


    public MainLoanAdapter(Context mContext, ArrayList<Loan> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MainLoanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainLoanHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_main_loan_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MainLoanHolder holder, int position) {
        final Loan loan = getList().get(position);
        // A null loan, or a loan without a name, skips the whole bind, so no text, badge or click
        // handler is set for that row.
        if(loan!=null&&loan.getName()!=null){
            String isHot = loan.getIsHot();
            // isHot must not be null, because a switch on a null String throws
            // NullPointerException. "1" gives a red HOT badge and "2" a blue NEW badge. Any other
            // value hides both views but keeps their space, since it uses INVISIBLE and not GONE.
            switch (isHot){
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

            DecimalFormat decimalFormat=new DecimalFormat("#.##");
            // getRate() must hold a parsable number, or Double.valueOf throws
            // NumberFormatException. The pattern keeps at most two decimals and drops trailing
            // zeros, so "12.3456" shows as "12.35%/月" and "2.0" shows as "2%/月".
            Double rate = Double.valueOf(loan.getRate());

            holder.tvTitle.setText(loan.getName());
            // Zero and negative rates both print as the fixed text "0%/月".
            if(rate > 0){
                holder.tvRate.setText(decimalFormat.format(rate) + "%/月");
            }else{
                holder.tvRate.setText("0%/月");
            }
            holder.tvPrice.setText("最高金额: "+loan.getLoanOp()+"万");
            holder.tvContent.setText(loan.getMark());

            String pKind = loan.getpKind();
            // getpKind() must not be null. An empty kind hides the tag.
            if (pKind.isEmpty()) {
                holder.tvType.setVisibility(View.GONE);
            } else {
                holder.tvType.setVisibility(View.VISIBLE);
                // Some kinds share a colour pair, and any other non-empty kind gets the blue
                // default. Every branch sets both the text colour and the background, so a
                // recycled row never keeps the previous item's style.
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

            // DiskCacheStrategy.SOURCE caches only the downloaded original on disk; the background
            // colour is shown while loading and on failure.
            Glide.with(mContext).load(loan.getIcon()).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.color.backgroundColor).placeholder(R.color.backgroundColor).crossFade().into(holder.ivIcon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(MyApp.getInstance().isLogin()){
                        Intent intent=new Intent(mContext, WebActivity.class);
                        intent.putExtra("url",loan.getUrlStr());

                        // Each tap sends two events before the activity starts: um_majia_main with
                        // the URL and list type, and um_majia_all with the loan name.
                        Map<String, String> map = new HashMap<>();
                        map.put("url", "首页贷款列表URL: "+loan.getUrlStr());
                        map.put("type","首页和搜索贷款推荐列表");
                        MobclickAgent.onEvent(mContext, "um_majia_main",map);

                        Map<String, String> map1 = new HashMap<>();
                        map1.put("name", loan.getName());
                        MobclickAgent.onEvent(mContext, "um_majia_all",map1);

                        mContext.startActivity(intent);

                    }else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }

                }
            });
        }
    }



    @Override
    public int getItemCount() {
        // list must not be null, since its size is read directly.
        return this.list.size();
    }

    class MainLoanHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        HotView ivLabel;
        TextView tvTitle;
        TextView tvContent;
        TextView tvRate;
        TextView tvPrice;
        TextView tvLabel;
        TextView tvType;

        MainLoanHolder(View view) {
            super(view);
            ivIcon = (ImageView)view.findViewById(R.id.ivSimple_icon);
            ivLabel = (HotView)view.findViewById(R.id.ivSimple_Label);
            tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
            tvRate = (TextView) view.findViewById(R.id.tvSimple_rate);
            tvPrice = (TextView)view.findViewById(R.id.tvSimple_price);
            tvLabel = (TextView)view.findViewById(R.id.tvSimple_Label);
            tvContent = (TextView)view.findViewById(R.id.tvSimple_content);
            tvType = (TextView)view.findViewById(R.id.tvSimple_type);
        }
    }
}
