/*
 * Shows Msg records as rows with an icon, title, remark and time stamp, and greys the text of read
 * messages. Clicks and long clicks are not handled here; they are passed, with the row's current
 * position, to an OnItemClickListener set from outside. addData and removeData change the held
 * list and notify the RecyclerView about that single row, so the row animates without a full
 * refresh.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.Msg;
import com.vellatra.mj.majia3.widget.RoundImageViewByXfermode;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private OnItemClickListener mOnItemClickListener;

    /**
     * Must be called before rows are bound. onBindViewHolder attaches click handlers only when a
     * listener is already set, so rows bound earlier have no handlers until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    private Context mContext;

    public ArrayList<Msg> getList() {
        return list;
    }

    private ArrayList<Msg> list;

    public MessageAdapter(Context mContext,ArrayList<Msg> list){
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_msg_list,parent,false));
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        final Msg msg = getList().get(position);
        holder.tvTitle.setText(msg.getName());
        holder.tvContent.setText(msg.getMark());
        holder.tvTime.setText(msg.getStamp());
        Glide.with(mContext).load(msg.getIcon()).error(R.color.backgroundColor).placeholder(R.color.backgroundColor).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().fitCenter().into(holder.ivIcon);
        // getRead() must not be null. Read rows turn grey, unread rows get the layout's colours back.
        if(msg.getRead().equals("1")){
            holder.tvTitle.setTextColor(Color.parseColor("#888888"));
            holder.tvContent.setTextColor(Color.parseColor("#888888"));
        } else {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_black));
            holder.tvContent.setTextColor(mContext.getResources().getColor(R.color.text_grey));
        }
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time through getLayoutPosition, not taken from
                    // the bind argument. After addData or removeData shift the rows, the listener
                    // still gets the row's current index.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Returning false leaves the long press unconsumed, so the ordinary click
                    // listener can also fire when the finger lifts.
                    return false;
                }
            });
        }
    }

    /**
     * position must be from 0 up to the list size. Otherwise ArrayList.add throws
     * IndexOutOfBoundsException before any notification is sent. For example, with 3 items,
     * position 3 appends.
     */
    public  void addData(int position,Msg msg){
        list.add(position,msg);
        notifyItemInserted(position);
    }


    /**
     * position must be an existing index; every row after it moves up by one.
     */
    public void removeData(int position){
        list.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public int getItemCount() {
        return getList().size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        RoundImageViewByXfermode ivIcon;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;

        public MessageViewHolder(View view){
            super(view);
            ivIcon = (RoundImageViewByXfermode)view.findViewById(R.id.ivSimple_icon);
            tvTitle = (TextView)view.findViewById(R.id.tvSimple_title);
            tvContent = (TextView)view.findViewById(R.id.tvSimple_content);
            tvTime = (TextView)view.findViewById(R.id.tvSimple_time);
        }
    }
}
