/*
 * Lists past search words in a RecyclerView, one text row per string. If a listener is set, taps
 * and long presses on a row go to it with the row's current position.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;

import java.util.ArrayList;

/**
 * Past search words, one per row; taps go to the OnItemClickListener.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryHolder> {

    private Context mContext;
    private ArrayList<String> list;
    /**
     * Read at bind time, so set it before rows are bound: rows bound earlier keep whatever
     * handlers they got then.
     */
    private OnItemClickListener mOnItemClickListener;

    public SearchHistoryAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.list = list;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        // Only swaps the reference: the RecyclerView shows the new rows once the caller notifies
        // the adapter of a change.
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_search_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final HistoryHolder holder, int position) {
        holder.tvContent.setText(list.get(position));
        // With no listener, no handlers are attached.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not captured at bind time, so it stays
                    // correct after rows above it are added or removed.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning false leaves the long press unconsumed, so on release the view
                    // also performs its click, and onItemClick follows onItemLongClick.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class HistoryHolder extends RecyclerView.ViewHolder {
        TextView tvContent;

        HistoryHolder(View view) {
            super(view);
            tvContent = (TextView) view.findViewById(R.id.tvSimple_content);
        }
    }
}
