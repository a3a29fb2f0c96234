/*
 * Shows a list of Insurance pictures as rounded images in a RecyclerView and opens WebActivity on
 * a row's link when it is tapped. Rows with an empty link do nothing on tap.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.Insurance;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * Holds the caller's list directly; setList only swaps the reference and does not notify the
 * adapter.
 */
public class InsuranceAdapter extends RecyclerView.Adapter<InsuranceAdapter.InsuranceHolder> {
    private Context mContext;
    private ArrayList<Insurance> list;

    public ArrayList<Insurance> getList() {
        return list;
    }

    public void setList(ArrayList<Insurance> list) {
        this.list = list;
    }

    public InsuranceAdapter(Context context, ArrayList<Insurance> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public InsuranceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a view_round_image layout, so the holder needs only its one image view.
        return new InsuranceHolder(LayoutInflater.from(mContext).inflate(R.layout.view_round_image, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final InsuranceHolder holder, final int position) {
        final Insurance insurance = list.get(position);
        // Loads into the view, so rebinding the holder cancels the previous row's request.
        Glide.with(mContext)
                .load(insurance.getPic())
                .asBitmap()
                .into(holder.imageView);
        // A fresh listener is set on every bind, so a recycled row always opens the link of its
        // current insurance.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty link skips the intent entirely, so the tap has no effect.
                if(!insurance.getUrlStr().isEmpty()){
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", insurance.getUrlStr());
                    mContext.startActivity(intent);
                }

            }
        });
    }

    /**
     * Caches the rounded image view found once at creation for reuse across binds.
     */
    class InsuranceHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;

        public InsuranceHolder(View itemView) {
            super(itemView);
            imageView = (RoundedImageView) itemView.findViewById(R.id.ivSimple_icon);
        }
    }
}
