/*
 * Shows a header with a back button and a vertical list of seven fixed help questions, each
 * numbered from one. Tapping a row opens HelpDetailActivity with the row's position and question
 * text as extras. init finds the views, fills the question list through initData, attaches the
 * adapter and then registers the click callback, which the adapter's row listeners forward to. The
 * inner adapter reads the activity's list field directly, so the order of that list sets both the
 * numbering here and which answer the detail screen shows.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;

import java.util.ArrayList;

/**
 * 帮助界面，列举几个问题，点击问题后到达HelpDetailActivity
 */
public class HelpActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rlList;
    private HelpAdapter mAdapter;
    /**
     * Filled by initData and shared by the adapter and the click callback; the position of each
     * entry is the index that HelpDetailActivity maps to its answer text.
     */
    private ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlList = (RecyclerView) findViewById(R.id.rlHelp);
        tvTitle.setText("使用帮助");
        ivBack.setOnClickListener(this);
        // Must run before the adapter is attached, because getItemCount reads list.size() and the
        // list would otherwise still be null.
        initData();
        //创建线性布局管理器
        rlList.setLayoutManager(new LinearLayoutManager(this));
        //设置适配器
        mAdapter = new HelpAdapter();
        rlList.setAdapter(mAdapter);

        //监听
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(HelpActivity.this, HelpDetailActivity.class);
                // "index" is the zero-based position: tapping the third row sends 2, which the
                // detail screen turns into the third answer with the label "3".
                intent.putExtra("index", position);
                intent.putExtra("text", list.get(position));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }


    /**
     * Seven entries at positions 0 to 6, matching the seven cases in HelpDetailActivity, so
     * reordering or inserting here shifts which answer each question opens.
     */
    private void initData() {
        list = new ArrayList<>();
        list.add("央行征信查询流程:");
        list.add("提交申请多久后会审批通过:");
        list.add("提交后是否可以调整金额和期限? ");
        list.add("如何查询进度:");
        list.add("是否可以再次申请:");
        list.add("为什么会审批拒绝:");
        list.add("资料安全性问题:");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }

    }

    /**
     * Adapter over the outer list field; it holds at most one click callback, and rows only get
     * listeners if that callback is set when they are bound.
     */
    private class HelpAdapter extends RecyclerView.Adapter<ViewHolder> {

        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            //用simple_help_list布局创建一个View
            return new ViewHolder(LayoutInflater.from(HelpActivity.this).inflate(R.layout.simple_help_list, parent, false));
        }

        /**
         * The callback is checked at bind time, so rows bound before setOnItemClickListener get no
         * click listeners until they are bound again.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            //设置数据
            holder.textView.setText(list.get(position));
            // Shows the one-based number, so position 0 is labelled "1".
            holder.tvW.setText((position + 1) + "");
            //如果设置了回调，则设置点击事件
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's layout position when the click happens rather than
                        // capturing the position passed to this bind.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed, so the row can still
                        // report a normal click when released.
                        return false;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Holds the question text view and the number view of one simple_help_list row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView tvW;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvSimple_help);
            tvW = (TextView) itemView.findViewById(R.id.tvSimple_helpW);
        }
    }

}
