package com.vellatra.mj.majia3.widget.banner;

public interface OnItemClickListener {
    /** position is the index in the data list given to setPages. */
    void onItemClick(int position);
}
