/*
 * Shows discover entries in a RecyclerView, one row per Found item from the list given to the
 * constructor, with its title, note and a picture loaded by Glide. Tapping a row logs an analytics
 * event and opens WebActivity with the entry's URL.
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
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.Found;
import com.vellatra.mj.majia3.ui.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Discover entries (picture, title, note); tapping one opens its URL.
 */
public class FoundAdapter extends RecyclerView.Adapter<FoundAdapter.FoundHolder> {

    private Context mContext;
    /**
     * The rows come straight from this list, and it must not be null because getItemCount calls
     * size on it.
     */
    private ArrayList<Found> list;

    public FoundAdapter(Context context, ArrayList<Found> list) {
        this.mContext = context;
        this.list = list;
    }

    public ArrayList<Found> getList() {
        return list;
    }

    /**
     * Only swaps the reference: the RecyclerView shows the new rows once the caller notifies the
     * adapter of a change.
     */
    public void setList(ArrayList<Found> list) {
        this.list = list;
    }

    @Override
    public FoundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_found_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FoundHolder holder, int position) {
        // Final so that the click listener keeps the entry bound to this row, not whatever the
        // position holds later.
        final Found found = list.get(position);
        holder.tvTitle.setText(found.getTitle());
        holder.tvContent.setText(found.getMark());
        // The background color stands in while the picture loads and when it fails; SOURCE keeps
        // the downloaded data in Glide's disk cache.
        Glide.with(mContext).load(found.getPic()).error(R.color.backgroundColor).placeholder(R.color.backgroundColor).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.ivPic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // The page address travels in the "url" extra.
                intent.putExtra("url", found.getUrlStr());
                // The event's "url" attribute holds the discover label plus the entry title rather
                // than the address, and "type" holds the label alone; the event is sent before the
                // page opens.
                Map<String, String> map = new HashMap<>();
                map.put("url", "发现 " + found.getTitle());
                map.put("type", "发现");
                MobclickAgent.onEvent(mContext, "um_majia_found", map);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class FoundHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvContent;

        FoundHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView) view.findViewById(R.id.tvSimple_title);
            tvContent = (TextView) view.findViewById(R.id.tvSimple_content);
        }
    }
}
