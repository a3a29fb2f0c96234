/*
 * Shows a list of Banner pictures, one image per row, each loaded with Glide from the banner's
 * getPic value.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.Banner;

import java.util.List;

public class Main2Adapter extends RecyclerView.Adapter<Main2Adapter.Main2Holder> {

    private Context context;
    private List<Banner> list;

    public Main2Adapter(Context context, List<Banner> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only replaces the reference; the RecyclerView keeps showing the old rows until a notify
     * method is called.
     */
    public void setList(List<Banner> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Main2Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Main2Holder(LayoutInflater.from(context).inflate(R.layout.view_image2,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull Main2Holder holder, int position) {
        // No disk strategy, placeholder or error image is set, so Glide's defaults apply, unlike
        // the other adapters here.
        Glide.with(context).load(list.get(position).getPic()).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return list.size();
    }

    class Main2Holder extends RecyclerView.ViewHolder{
        ImageView icon;
        Main2Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivSimple_icon);
        }
    }
}
