/*
 * Feeds a grid with one rounded picture per Insurance in the list, loaded by Glide. It reuses
 * recycled cells through a tag-held ViewHolder, and getItem returns the Insurance at a position so
 * click handlers can act on it.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.Insurance;

import java.util.ArrayList;

/**
 * Insurance pictures in the search results grid; getItem gives the Insurance for the click.
 */
public class SearchInsuranceAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Insurance> list;

    /**
     * Unlike the other adapters here, this constructor takes the list first and the context
     * second.
     */
    public SearchInsuranceAdapter(ArrayList<Insurance> list, Context context) {
        this.list = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public ArrayList<Insurance> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids are not stable across changes to the list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means the grid has no recycled cell to give: one is inflated, and its holder
        // is kept in the tag so later reuse skips findViewById.
        if (view == null) {
            view = mInflater.inflate(R.layout.view_round_image, viewGroup, false);
            holder = new ViewHolder();
            holder.ivPic = (RoundedImageView) view.findViewById(R.id.ivSimple_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // asBitmap decodes the picture as a still bitmap. The background color shows while it
        // loads and when it fails.
        Glide.with(mContext).load(list.get(position).getPic()).asBitmap()
                .error(R.color.backgroundColor)
                .placeholder(R.color.backgroundColor)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.ivPic);
        return view;
    }

    private class ViewHolder {
        RoundedImageView ivPic;
    }
}
