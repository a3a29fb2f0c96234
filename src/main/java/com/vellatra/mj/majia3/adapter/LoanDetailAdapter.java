/*
 * Renders Loan items as rows with a name, an optional HTML note, a HOT or NEW badge and a
 * Glide-loaded icon. Click handlers are attached once, when each holder is created, so
 * setOnItemClickListener must be called before the RecyclerView starts creating rows. setList only
 * swaps the list reference, and the RecyclerView redraws from the new list only after a notify
 * call. Each click reports the holder's layout position at the moment of the tap.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.Loan;
import com.vellatra.mj.majia3.widget.HotView;
import com.vellatra.mj.majia3.widget.RoundImageViewByXfermode;

import java.util.List;

public class LoanDetailAdapter extends RecyclerView.Adapter<LoanDetailAdapter.LDHolder> {

    public List<Loan> getList() {
        return list;
    }

    public void setList(List<Loan> list) {
        this.list = list;
    }

    private List<Loan> list;
    private Context context;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public LoanDetailAdapter(Context context, List<Loan> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public LDHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder is final so the click handlers can read its layout position when tapped.
        final LDHolder holder = new LDHolder(LayoutInflater.from(context)
                .inflate(R.layout.simple_to_loan_list, parent, false));
        // This check runs only once per holder, so a listener set after the holder was created
        // never reaches it.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView, position);
                    // False leaves the long press unconsumed.
                    return false;
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LDHolder holder, int position) {
        Loan loan = list.get(position);
        holder.tvTitle.setText(loan.getName());
        String content = loan.getMark();
        // getMark must not return null here. An empty note hides the text view with INVISIBLE, so
        // the row keeps its height instead of collapsing.
        if (content.isEmpty()) {
            holder.tvContent.setVisibility(View.INVISIBLE);
        } else {
            // The note is parsed as HTML with no image getter and no tag handler, so img tags and
            // unknown tags are not resolved.
            holder.tvContent.setText(Html.fromHtml(content, null, null));
            holder.tvContent.setVisibility(View.VISIBLE);
        }
        // Each branch sets both badge views' visibility because a recycled holder may still show
        // the previous row's badge. getIsHot must not be null, since a switch on a null string
        // throws. "1" labels the row HOT and "2" labels it NEW, each with its own fill color
        // passed to setColor; any other value hides both views.
        switch (loan.getIsHot()) {
            case "1":
                holder.ivLabel.setColor(Color.parseColor("#FFFF0000"), Color.WHITE);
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
        // A failed load falls back to the background color, and SOURCE caches only the original
        // download.
        Glide.with(context).load(loan.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor).into(holder.ivIcon);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class LDHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;
        private HotView ivLabel;
        private TextView tvContent;
        private RoundImageViewByXfermode ivIcon;
        private TextView tvTitle;

        public LDHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tvSimple_content);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvLabel = (TextView) itemView.findViewById(R.id.tvSimple_Label);
            ivLabel = (HotView) itemView.findViewById(R.id.ivSimple_Label);
            ivIcon = (RoundImageViewByXfermode) itemView.findViewById(R.id.ivSimple_icon);
        }
    }
}
