/*
 * Backs an AdapterView list of banks, each row showing a logo loaded by Glide, the bank name and
 * its note. getView reuses the convert view the list hands back and keeps the row's child views in
 * a tagged ViewHolder. This way findViewById runs only when a row is first inflated.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.Bank;

import java.util.List;

public class MainBankAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Bank> list;

    public List<Bank> getList() {
        return list;
    }

    public void setList(List<Bank> list) {
        this.list = list;
    }

    public MainBankAdapter(Context context, List<Bank> list) {
        mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Both sides of the condition give the list size, so an empty list yields 0 rows.
        return this.list.size() == 0 ? 0 : this.list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null when no list is set; otherwise the index must be in range.
        return this.list == null ? null : this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so an item's id changes when it moves.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.simple_main_bank_list, viewGroup, false);
            holder = new ViewHolder();
            holder.ivPic = view.findViewById(R.id.ivSimple_icon);
            holder.tvTitle = view.findViewById(R.id.tvSimple_title);
            holder.tvContent = view.findViewById(R.id.tvSimple_content);
            view.setTag(holder);
        } else {
            // A recycled view already carries its holder in its tag, set by the inflate branch
            // above.
            holder = (ViewHolder) (view.getTag());
        }

        Bank bank = list.get(position);
        // ALL caches both the original and the resized image, and the background color shows while
        // loading and after a failure.
        Glide.with(mContext).load(bank.getBankLogo())
                .error(R.color.backgroundColor)
                .placeholder(R.color.backgroundColor)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivPic);
        holder.tvTitle.setText(bank.getBankName());
        holder.tvContent.setText(bank.getBankMark());
        return view;
    }


    private class ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvContent;
    }
}
