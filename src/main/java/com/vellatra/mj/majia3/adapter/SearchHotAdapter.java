/*
 * Shows a list of MainTop items as text rows in a RecyclerView, and tapping a row opens
 * WebActivity with that item's URL under the "url" extra. The adapter reads the list it holds
 * directly for both the item count and binding.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.MainTop;
import com.vellatra.mj.majia3.ui.WebActivity;

import java.util.ArrayList;

public class SearchHotAdapter extends RecyclerView.Adapter<SearchHotAdapter.SearchHotHolder>{

    private ArrayList<MainTop> list;
    private Context mContext;

    public ArrayList<MainTop> getList() {
        return list;
    }

    /**
     * Only swaps the backing list; nothing here calls a notify method, so the caller must do that
     * for the RecyclerView to rebind against the new list.
     */
    public void setList(ArrayList<MainTop> list) {
        this.list = list;
    }

    public SearchHotAdapter(ArrayList<MainTop> list, Context context) {
        this.list = list;
        mContext = context;
    }

    @Override
    public SearchHotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from simple_search_hot_text_item and passed to the holder, which
        // looks up its TextView once.
        return new SearchHotHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_search_hot_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchHotHolder holder, int position) {
        final MainTop searchModel = list.get(position);
        holder.textView.setText(searchModel.getTitle());
        // A new listener is set on every bind and replaces the one from the holder's previous
        // item, so a recycled row always opens the URL of the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,WebActivity.class);
                intent.putExtra("url",searchModel.getUrlStr());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class SearchHotHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public SearchHotHolder(View itemView) {
            super(itemView);
            // The title TextView is found once per holder here, not on each bind.
            textView = (TextView)itemView.findViewById(R.id.tvSimple_content);
        }
    }
}
