/*
 * Supplies loan product rows to a vlayout DelegateAdapter, showing each Loan's icon, HOT or NEW
 * label, monthly rate, upper limit and name, capped at a given number of rows. Tapping a row first
 * checks the login state held by MyApp. A logged-out user is sent to LoginActivity. A logged-in
 * user is routed by the loan's id and pType to one of four activities, with Umeng analytics events
 * recorded before each launch. The LayoutHelper handed to the constructor decides how vlayout
 * places these rows.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.Loan;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.main.ApplyActivity;
import com.vellatra.mj.majia3.ui.main.HeFuActivity;
import com.vellatra.mj.majia3.ui.main.ILoanActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoanVirtualAdapter extends DelegateAdapter.Adapter<LoanVirtualAdapter.LoanVirtualHolder> {

    private Context context;
    private List<Loan> list;
    /**
     * Upper bound on rows shown; getItemCount uses the smaller of this and the list size.
     */
    private int count;

    private LayoutHelper layoutHelper;
    /**
     * One Intent field shared by every row's click handler; each click replaces it before starting
     * an activity.
     */
    private Intent intent;



    public LoanVirtualAdapter(LayoutHelper layoutHelper, Context context, List<Loan> list, int count) {
        this.layoutHelper = layoutHelper;
        this.context = context;
        this.list = list;
        this.count = count;
    }

    @NonNull
    @Override
    public LoanVirtualHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LoanVirtualHolder(LayoutInflater.from(context)
                .inflate(R.layout.simple_loan_new_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LoanVirtualHolder holder, int position) {

        // Final so the click listener created below can read this row's loan when tapped.
        final Loan loan = list.get(position);
        Glide.with(context).load(loan.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor)
                .crossFade()
                .into(holder.ivIcon);
        // Each branch sets the label's visibility because the view may be recycled from a row with
        // a different badge.
        switch (loan.getIsHot()) {
            case "1":
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setBackgroundResource(R.drawable.shape_label_hot);
                holder.tvLabel.setText("HOT");
                break;
            case "2":
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setBackgroundResource(R.drawable.shape_label_new);
                holder.tvLabel.setText("NEW");
                break;
            default:
                holder.tvLabel.setVisibility(View.INVISIBLE);
                break;
        }
        // "#.##" prints at most two decimals and drops trailing zeros, so a rate of "1.500" shows
        // as "1.5%" and "0.756" as "0.76%". getRate must parse as a number, or Double.valueOf
        // throws.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        Double rate = Double.valueOf(loan.getRate());
        holder.tvRate.setText("参考月利率: "+ decimalFormat.format(rate) + "%");
        // getLoanOp is shown as-is followed by 万, so "5" becomes "额度: 最高5万".
        holder.tvMoney.setText("额度: 最高" + loan.getLoanOp() +"万" );
        holder.tvTitle.setText(loan.getName());
        // A new listener is set on every bind and replaces the one left from the row's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApp.getInstance().isLogin()){
                    // Ids "7" and "95" each have their own screen and log only the um_majia_all
                    // event; every other id is routed by pType.
                    switch (loan.getId()) {
                        case "7":
                            // This screen is started with no extras.
                            intent=new Intent(context, ILoanActivity.class);
                            Map<String, String> map4 = new HashMap<>();
                            map4.put("name", loan.getName());
                            MobclickAgent.onEvent(context, "um_majia_all", map4);
                            context.startActivity(intent);
                            break;
                        case "95":
                            intent = new Intent(context, HeFuActivity.class);
                            // The loan id travels under the key pid here, not the id key that the
                            // other branches use.
                            intent.putExtra("pid",loan.getId());
                            Map<String, String> map3 = new HashMap<>();
                            map3.put("name", loan.getName());
                            MobclickAgent.onEvent(context, "um_majia_all", map3);
                            context.startActivity(intent);
                            break;
                        default:
                            // pType "1" opens the loan's URL in WebActivity with type 3 and the
                            // id. Any other value goes to ApplyActivity with just the id. Both
                            // paths log um_majia_loan and um_majia_all with the same payloads.
                            if(loan.getpType().equals("1")){
                                intent = new Intent(context, WebActivity.class);
                                intent.putExtra("url",loan.getUrlStr());
                                intent.putExtra("type",3);
                                intent.putExtra("id",loan.getId());
                                Map<String, String> map = new HashMap<>();
                                map.put("url","找贷款"+loan.getName());
                                map.put("type","找贷款");
                                MobclickAgent.onEvent(context,"um_majia_loan",map);
                                Map<String, String> map1 = new HashMap<>();
                                map1.put("name", loan.getName());
                                MobclickAgent.onEvent(context, "um_majia_all", map1);
                                context.startActivity(intent);
                            }else {
                                intent= new Intent(context, ApplyActivity.class);
                                intent.putExtra("id",loan.getId());
                                Map<String, String> map = new HashMap<>();
                                map.put("url","找贷款"+loan.getName());
                                map.put("type","找贷款");
                                MobclickAgent.onEvent(context,"um_majia_loan",map);
                                Map<String, String> map1 = new HashMap<>();
                                map1.put("name", loan.getName());
                                MobclickAgent.onEvent(context, "um_majia_all", map1);
                                context.startActivity(intent);
                            }
                            break;

                    }
                }else {
                    // A logged-out user reaches the login screen whichever loan was tapped.
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Shows min(count, list size): with count 3 and ten loans, three rows appear; with count 5
        // and two loans, two rows appear.
        return count> list.size() ? list.size() : count;
    }

    class LoanVirtualHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView tvTitle;
        TextView tvRate;
        TextView tvMoney;
        TextView tvLabel;


        LoanVirtualHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvRate = (TextView) itemView.findViewById(R.id.tvSimple_rate);
            tvMoney = (TextView) itemView.findViewById(R.id.tvSimple_money);
            tvLabel = (TextView) itemView.findViewById(R.id.tvSimple_Label);
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }
}
