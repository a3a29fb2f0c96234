/*
 * Binds Loan records to RecyclerView cards showing a HOT or NEW badge, a formatted monthly rate, a
 * limit, a quoted mark and an icon. A tap checks login state through MyApp; logged-out users go to
 * LoginActivity. Logged-in users are routed by loan id, then by pType, to HeFuActivity,
 * ILoanActivity, WebActivity or ApplyActivity, and analytics events are sent before each launch.
 * onAdd only notifies RecyclerView of a row the caller has already inserted into the list.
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
import com.vellatra.mj.majia3.ui.main.ApplyActivity;
import com.vellatra.mj.majia3.ui.main.HeFuActivity;
import com.vellatra.mj.majia3.ui.main.ILoanActivity;
import com.vellatra.mj.majia3.widget.HotView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoanAdapter extends RecyclerView.Adapter<LoanAdapter.LoanViewHolder> {
    private Context context;
    private ArrayList<Loan> list;
    /**
     * Shared by every row's listener in the last two branches and the login branch; the two
     * id-specific branches use local intents instead.
     */
    private Intent intent;

    public void setList(ArrayList<Loan> list) {
        this.list = list;
    }

    public ArrayList<Loan> getList() {
        return list;
    }

    public LoanAdapter(Context context, ArrayList<Loan> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public LoanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LoanViewHolder(LayoutInflater.from(context).inflate(R.layout.simple_loan, parent, false));
    }

    @Override
    public void onBindViewHolder(final LoanViewHolder holder, int position) {
        final Loan loan = getList().get(position);
        // isHot "1" shows a red HOT badge, "2" a cyan NEW badge, and any other value hides both
        // views; INVISIBLE keeps the badge space in the layout.
        switch (loan.getIsHot()) {
            case "1":
                holder.ivLabel.setColor(Color.parseColor("#ff2641"), Color.WHITE);
                holder.ivLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setText("HOT");
                break;
            case "2":
                holder.ivLabel.setColor(Color.parseColor("#6bd5e2"), Color.WHITE);
                holder.ivLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setText("NEW");
                break;
            default:
                holder.ivLabel.setVisibility(View.INVISIBLE);
                holder.tvLabel.setVisibility(View.INVISIBLE);
                break;
        }
        // "#.##" keeps at most two decimals and drops trailing zeros: a rate of "0.80" becomes
        // "0.8", "1.2345" becomes "1.23", and "2" stays "2".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        Double value = Double.valueOf(loan.getRate());
        String moneyStr = decimalFormat.format(value);//返回String类型
        holder.tvRate.setText("参考月利率: " + moneyStr + "%");
        // getLoanOp is placed between the literal prefix and suffix unchanged, with no numeric
        // formatting.
        holder.tvLines.setText("额度: " + "最高" + loan.getLoanOp() + "万");
        holder.tvContent.setText("\"" + loan.getMark() + "\"");
        holder.tvTitle.setText(loan.getName());
        Glide.with(context)
                .load(loan.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor)
                .crossFade()
                .into(holder.ivIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, not bind time, so a user who logs in later gets
                // the loan screens without the list rebinding.
                if (MyApp.getInstance().isLogin()) {
                    // Ids "95" and "7" are checked before pType, so these two loans always open
                    // their own screens whatever their pType is.
                    if (loan.getId().equals("95")) {
                        Intent intent = new Intent(context, HeFuActivity.class);
                        intent.putExtra("pid", loan.getId());
                        Map<String, String> map = new HashMap<>();
                        map.put("name", loan.getName());
                        MobclickAgent.onEvent(context, "um_majia_all", map);
                        context.startActivity(intent);
                    } else if (loan.getId().equals("7")) {
                        Intent intent = new Intent(context, ILoanActivity.class);
                        Map<String, String> map = new HashMap<>();
                        map.put("name", loan.getName());
                        MobclickAgent.onEvent(context, "um_majia_all", map);
                        context.startActivity(intent);
                    } else if (loan.getpType().equals("1")) {
                        intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", loan.getUrlStr());
                        intent.putExtra("type", 3);
                        intent.putExtra("id", loan.getId());
                        Map<String, String> map = new HashMap<>();
                        map.put("url", "找贷款" + loan.getName());
                        map.put("type", "找贷款");
                        MobclickAgent.onEvent(context, "um_majia_loan", map);
                        Map<String, String> map1 = new HashMap<>();
                        map1.put("name", loan.getName());
                        MobclickAgent.onEvent(context, "um_majia_all", map1);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, ApplyActivity.class);
                        intent.putExtra("id", loan.getId());
                        Map<String, String> map = new HashMap<>();
                        map.put("url", "找贷款" + loan.getName());
                        map.put("type", "找贷款");
                        MobclickAgent.onEvent(context, "um_majia_loan", map);
                        Map<String, String> map1 = new HashMap<>();
                        map1.put("name", loan.getName());
                        MobclickAgent.onEvent(context, "um_majia_all", map1);
                        context.startActivity(intent);
                    }
                } else {
                    // Logged-out users are sent to LoginActivity with no analytics event.
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    class LoanViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        HotView ivLabel;
        TextView tvTitle, tvRate, tvLabel, tvLines, tvContent;

        LoanViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivSimple_icon);
            ivLabel = (HotView) itemView.findViewById(R.id.ivSimple_Label);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvLabel = (TextView) itemView.findViewById(R.id.tvSimple_Label);
            tvRate = (TextView) itemView.findViewById(R.id.tvSimple_rate);
            tvLines = (TextView) itemView.findViewById(R.id.tvSimple_lines);
            tvContent = (TextView) itemView.findViewById(R.id.tvSimple_content);
        }
    }

    /**
     * Only notifies RecyclerView; the caller must already have inserted the loan into the list at
     * position, or the item count and the data disagree.
     */
    public void onAdd(int position) {
        notifyItemInserted(position);
    }
}
