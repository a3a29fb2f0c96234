/*
 * Fills a ListView with Loan rows, using the view-holder pattern through the row tag so each
 * recycled row skips the child lookups. Each row shows the loan name, its mark rendered as HTML,
 * and an icon loaded with Glide, while both label views are always kept hidden.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.Loan;
import com.vellatra.mj.majia3.widget.HotView;
import com.vellatra.mj.majia3.widget.RoundImageViewByXfermode;

import java.util.ArrayList;

/**
 * Every access goes through getList, so a list swapped in with setList is read on the next call;
 * setList itself does not refresh the view.
 */
public class LimitRAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Loan> list;
    private LayoutInflater inflater;

    public ArrayList<Loan> getList() {
        return list;
    }

    public void setList(ArrayList<Loan> list) {
        this.list = list;
    }

    public LimitRAdapter(Context context, ArrayList<Loan> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public Object getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView tvContent, tvTitle, tvLabel;
        HotView ivLabel;
        RoundImageViewByXfermode ivIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row gets its child views looked up once and stored as the tag; a recycled row
        // reads them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.simple_to_loan_list, parent, false);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvSimple_content);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvSimple_title);
            holder.tvLabel = (TextView) convertView.findViewById(R.id.tvSimple_Label);
            holder.ivLabel = (HotView) convertView.findViewById(R.id.ivSimple_Label);
            holder.ivIcon = (RoundImageViewByXfermode) convertView.findViewById(R.id.ivSimple_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Loan loan = getList().get(position);
        holder.tvTitle.setText(loan.getName());
        String content = loan.getMark();
        // INVISIBLE keeps the row height.
        if (content.isEmpty()) {
            holder.tvContent.setVisibility(View.INVISIBLE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            // The mark is parsed as HTML with no image getter or tag handler, so markup styles the
            // text but embedded images are not loaded.
            holder.tvContent.setText(Html.fromHtml(content, null, null));
        }
        // Both label views are hidden on every bind, so no recycled row can carry a label over
        // from elsewhere.
        holder.ivLabel.setVisibility(View.INVISIBLE);
        holder.tvLabel.setVisibility(View.INVISIBLE);
        // An icon that fails to load shows the background color instead; SOURCE caches the
        // original download on disk.
        Glide.with(context)
                .load(loan.getIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.color.backgroundColor)
                .into(holder.ivIcon);
        return convertView;
    }
}
