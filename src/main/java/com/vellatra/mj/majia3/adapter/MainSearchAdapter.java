/*
 * Lists MainTop entries as single text rows in a RecyclerView, each showing its title. Tapping a
 * row opens WebActivity on the entry's URL when the app reports a logged-in user, or LoginActivity
 * otherwise. Unlike the card and loan adapters, it sends no analytics event.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.MainTop;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;

import java.util.List;

public class MainSearchAdapter extends RecyclerView.Adapter<MainSearchAdapter.MainSearchHolder> {


    private Context mContext;

    public List<MainTop> getList() {
        return list;
    }

    /**
     * Replaces the reference only and does not notify the RecyclerView, so a notify call must
     * follow for the rows to change.
     */
    public void setList(List<MainTop> list) {
        this.list = list;
    }

    private List<MainTop> list;

    public MainSearchAdapter(List<MainTop> list, Context mContext){
        this.list= list;
        this.mContext = mContext;
    }

    @Override
    public MainSearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainSearchHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_text_item,parent,false));
    }

    @Override
    public void onBindViewHolder(MainSearchHolder holder, int position) {
        final MainTop mainTop = list.get(position);
        holder.textView.setText(mainTop.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login check runs on each tap, so where the tap leads follows the login state
                // at that moment.
                if(MyApp.getInstance().isLogin()){
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url",mainTop.getUrlStr());
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // list must not be null; the constructor stores it as given, without copying it.
        return list.size();
    }

    public class MainSearchHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public MainSearchHolder(View view){
            super(view);
            textView = (TextView)view.findViewById(R.id.tvSimple_content);
        }


    }
}
