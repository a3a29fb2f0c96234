/*
 * Binds a list of Information records to RecyclerView rows, each showing a title, source, trimmed
 * time stamp, an optional stick label and one of two image layouts picked by the record's pType.
 * Images load through Glide with the background color as placeholder and error image. Tapping a
 * row logs an analytics event and opens WebActivity on a page built from the record's id. The
 * adapter reads the list it is handed and keeps no copy of it.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.Information;
import com.vellatra.mj.majia3.ui.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.IViewHolder> {
    private Context mContext;
    private ArrayList<Information> list;

    /**
     * Only swaps the reference; the caller must notify the adapter afterwards, or the rows keep
     * showing the old data.
     */
    public void setList(ArrayList<Information> list) {
        this.list = list;
    }

    public ArrayList<Information> getList() {
        return list;
    }

    public InformationAdapter(Context context, ArrayList<Information> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_information, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns Object, so onBindViewHolder casts the result back to Information.
     */
    private Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        final Information information = (Information) getItem(position);//获取当前项的数据
        // Any highLight value other than "0" shows the stick label, and "0" hides it; both
        // branches are set because recycled holders keep the previous row's visibility.
        if (!information.getHighLight().equals("0")) {
            holder.tvStick.setVisibility(View.VISIBLE);
        } else {
            holder.tvStick.setVisibility(View.GONE);
        }
        // pType "1" shows the single right-hand image, "2" shows the three-image strip, and any
        // other value hides both; every case sets both containers so a recycled row never keeps
        // the wrong layout.
        switch (information.getpType()) {
            case "1":
                holder.flRight.setVisibility(View.VISIBLE);
                holder.lyList.setVisibility(View.GONE);
                // SOURCE caches the downloaded original on disk, so rebinding the same picture at
                // another size needs no new download.
                Glide.with(mContext)
                        .load(information.getPic1())
                        .error(R.color.backgroundColor)
                        .placeholder(R.color.backgroundColor)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.ivRight);
                break;
            case "2":
                holder.lyList.setVisibility(View.VISIBLE);
                holder.flRight.setVisibility(View.GONE);
                Glide.with(mContext)
                        .load(information.getPic1())
                        .error(R.color.backgroundColor)
                        .placeholder(R.color.backgroundColor)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.ivList1);
                Glide.with(mContext)
                        .load(information.getPic2())
                        .error(R.color.backgroundColor)
                        .placeholder(R.color.backgroundColor)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.ivList2);
                Glide.with(mContext)
                        .load(information.getPic3())
                        .error(R.color.backgroundColor)
                        .placeholder(R.color.backgroundColor)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.ivList3);
                break;
            default:
                holder.flRight.setVisibility(View.GONE);
                holder.lyList.setVisibility(View.GONE);
                break;
        }
        holder.tvTitle.setText(information.getTitle());
        holder.tvSpecial.setText(information.getSource());
        // Keeps the stamp up to and including its last 日 and drops the rest: with 日 at index 5 the
        // first 6 characters remain, and with no 日 lastIndexOf gives -1, so substring(0, 0) leaves
        // an empty time.
        String time = information.getStamp();
        int index = time.lastIndexOf("日");
        holder.tvTime.setText(time.substring(0, index + 1));
        // The listener captures this row's information, so each rebind installs a fresh listener
        // for the current record.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", "http://news.example/m/NewsInfo.aspx?Id=" + information.getId());
                intent.putExtra("id", information.getId());
                intent.putExtra("type", 1);
                // The analytics event is sent before the activity starts, tagging the tap with the
                // title and the same category label.
                Map<String, String> map = new HashMap<>();
                map.put("url", "资讯 " + information.getTitle());
                map.put("type", "资讯");
                MobclickAgent.onEvent(mContext, "um_majia_found", map);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Looks every child view up once when the row is inflated, so binding does no findViewById
     * calls.
     */
    class IViewHolder extends RecyclerView.ViewHolder {
        ImageView ivList1, ivList2, ivList3, ivRight, ivBig;
        TextView tvTitle, tvStick, tvSpecial, tvTime, tvComment;
        FrameLayout flMore, flRight;
        LinearLayout lyList;

        public IViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvSimple_title);
            tvStick = (TextView) itemView.findViewById(R.id.tvSimple_stick);
            tvTime = (TextView) itemView.findViewById(R.id.tvSimple_time);
            tvComment = (TextView) itemView.findViewById(R.id.tvSimple_comment);
            tvSpecial = (TextView) itemView.findViewById(R.id.tvSimple_special);
            ivRight = (ImageView) itemView.findViewById(R.id.ivSimple_right);
            ivBig = (ImageView) itemView.findViewById(R.id.ivSimple_big);
            ivList1 = (ImageView) itemView.findViewById(R.id.ivSimple_1);
            ivList2 = (ImageView) itemView.findViewById(R.id.ivSimple_2);
            ivList3 = (ImageView) itemView.findViewById(R.id.ivSimple_3);
            flMore = (FrameLayout) itemView.findViewById(R.id.flSimple_image);
            lyList = (LinearLayout) itemView.findViewById(R.id.lySimple_list);
            flRight = (FrameLayout) itemView.findViewById(R.id.flSimple_right);
        }
    }
}
