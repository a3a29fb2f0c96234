/*
 * Shows ToLoan items as image banners in a RecyclerView, sizing each row from the screen width and
 * loading the item's kind picture with Glide. Click and long-click on a row are forwarded to an
 * optional OnItemClickListener together with the row's position. The listener must be set before
 * holders are created, because onCreateViewHolder attaches the click handlers only if it is
 * non-null at that moment; holders created earlier never report clicks.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.ToLoan;

import java.util.ArrayList;

public class ToLoanAdapter2 extends RecyclerView.Adapter<ToLoanAdapter2.TLHolder> {

    private Context context;
    private ArrayList<ToLoan> toLoans;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ToLoanAdapter2(Context context, ArrayList<ToLoan> toLoans) {
        this.context = context;
        this.toLoans = toLoans;
    }


    @Override
    public TLHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final TLHolder holder = new TLHolder(LayoutInflater.from(context).inflate(R.layout.simple_to_loan_2, viewGroup, false));
        // Handlers are attached once per holder rather than on every bind, and each one reads the
        // position when the click happens, so a recycled holder reports the row it currently
        // shows.
        if (onItemClickListener != null) {
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time because the position this holder was
                    // first bound at can change after recycling.
                    int position = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = holder.getLayoutPosition();
                    onItemClickListener.onItemLongClick(holder.itemView, position);
                    //返回true 表示消耗了事件 事件不会继续传递
                    return true;
                }
            });
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return toLoans.size();
    }

    @Override
    public void onBindViewHolder(TLHolder holder, int position) {
        // The screen metrics are fetched again on every bind, so each row's size follows the
        // current display width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;

        // Width is 92% of the screen and height 36.2%, with 4% margins on each side. On a
        // 1080-pixel-wide screen this gives width 993 (993.6 cut down), height 390, side margins
        // 43 and top margin 21, so 993 + 43 + 43 = 1079 fits inside the screen.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (screenWidth * .92), (int) (screenWidth * 0.362));
        layoutParams.leftMargin = (int) (screenWidth * .04);
        layoutParams.rightMargin = (int) (screenWidth * .04);
        layoutParams.topMargin = (int) (screenWidth * .02);
        holder.itemView.setLayoutParams(layoutParams);
        // Glide shows the white color while loading and backgroundColor if the load fails;
        // DiskCacheStrategy.ALL keeps both the source image and the resized result on disk.
        Glide.with(context)
                .load(toLoans.get(position).getKindPic())
                .error(R.color.backgroundColor)
                .placeholder(R.color.white)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.roundedImageView);
    }


    class TLHolder extends RecyclerView.ViewHolder {

        ImageView roundedImageView;

        TLHolder(View itemView) {
            super(itemView);
            // The image view is looked up once when the holder is built and then reused for every
            // item bound to it.
            roundedImageView = (ImageView) itemView.findViewById(R.id.ivSimple_icon);
        }
    }

}
