/*
 * getView picks the single- or multiple-choice row layout once, when a row is first inflated, and
 * later calls reuse it through the view tag. Clicks write into checked through setSingle or
 * setCheck, and getSelector and getSelectorIndex read the selection back from that array.
 */
package com.vellatra.mj.majia3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.vellatra.mj.majia3.R;

import java.util.ArrayList;

/**
 * List of "key,label" strings shown as radio buttons (single choice) or check boxes (multiple
 * choice), with selection state kept in the checked array.
 */
public class LimitAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> list;
    private boolean isSingle;
    /**
     * Parallel to list and sized from it at construction; every read and write indexes it by list
     * position.
     */
    private boolean[] checked;

    public LimitAdapter(Context mContext,ArrayList<String> list,boolean isSingle) {
        this.mContext = mContext;
        this.list=list;
        this.isSingle=isSingle;
        int num= list.size();
        checked=new boolean[num];
        //单选时第一项默认为true
        for(int i=0;i<num;i++){
            // Single choice starts with item 0 selected, so getSelectorIndex returns 0 even if the
            // user never taps; multiple choice starts with nothing checked.
            checked[i]=isSingle==true&&i==0;
        }
        mInflater= LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only newly inflated rows choose a layout; isSingle never changes, so a recycled row
        // always has the matching button type in its holder.
        if(convertView==null){
            if(isSingle){
                //单选框
                convertView=mInflater.inflate(R.layout.simple_single_list,parent,false);
                holder=new ViewHolder();
                holder.radio=(RadioButton)convertView.findViewById(R.id.rbSimple);
                convertView.setTag(holder);
            }
            else{
                //多选框
                convertView=mInflater.inflate(R.layout.simple_checked,parent,false);
                holder=new ViewHolder();
                holder.check=(CheckBox)convertView.findViewById(R.id.cbSimple);
                convertView.setTag(holder);
            }
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        // The shown label is everything after the first comma: "3,Three" shows "Three"; a row with
        // no comma gives index -1, so the whole row is shown.
        String row=list.get(position);
        int index=row.indexOf(",");
        String str= row.substring(index+1);
        if(isSingle){
            holder.radio.setChecked(checked[position]);
            holder.radio.setText(str);
            // setSingle clears every other flag and refreshes the list, which redraws the other
            // radio buttons unchecked.
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSingle(position);
                }
            });
        }
        else{
            // The recycled box's listener is dropped first, so setChecked cannot write into the
            // old position's flag; the new listener is set afterwards.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(checked[position]);
            holder.check.setText(str);
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setCheck(position,isChecked);
                }
            });
        }
        return convertView;
    }

    private class ViewHolder{
        RadioButton radio;
        CheckBox check;
    }
    /**
     * Collects the part before the first comma of every checked row, in list order: with "3,Three"
     * and "5,Five" checked it returns ["3", "5"].
     */
    public ArrayList<String> getSelector(){
        ArrayList<String> result=new ArrayList<String>();
        int len=checked.length;
        for(int i=0;i<len;i++){
            if(checked[i]==true){
                String row= list.get(i);
                int index=row.indexOf(",");
                String str=row.substring(0,index);
                result.add(str);
            }
        }
        return result;
    }
    /**
     * Returns the last checked position, or 0 when nothing is checked; in single choice at most
     * one flag is set, so this is the selected row.
     */
    public int getSelectorIndex(){
        int result=0;
        int len=checked.length;
        for(int i=0;i<len;i++){
            if(checked[i]==true){
                result=i;
            }
        }
        return result;
    }
    /**
     * Does not refresh the list, since the check box that fired already shows the new state.
     */
    public void setCheck(int position,boolean isChecked){
        checked[position]=isChecked;
    }
    /**
     * Sets exactly one flag, the one at position, then notifyDataSetChanged rebinds all rows so
     * only that radio button stays checked.
     */
    public void setSingle(int position) {
        int num = this.getCount();
        for (int i = 0; i < num; i++) {
            checked[i] = i == position;
        }
        this.notifyDataSetChanged();
    }
}
