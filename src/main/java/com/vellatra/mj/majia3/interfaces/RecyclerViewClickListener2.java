/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks that carry the child view
 * under the finger and its adapter position. Intercepted events are fed to a GestureDetector. A
 * completed single tap makes the detector return true, so onInterceptTouchEvent reports the click
 * and claims the event. Long presses are reported from the detector's own callback instead.
 */
package com.vellatra.mj.majia3.interfaces;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item tap and long press on a RecyclerView, told to an OnItemClickListener with the position.
 */
public class RecyclerViewClickListener2 implements RecyclerView.OnItemTouchListener {

    private final GestureDetector mGestureDetector;
    private final OnItemClickListener mListener;

    public RecyclerViewClickListener2(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child
                    // that is no longer bound, so listeners may see -1.
                    mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Because of the short-circuit order, the detector only sees events that land on a child
        // while a listener is set.
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(child, rv.getChildAdapterPosition(child));
            // Returning true claims the gesture, so the child view no longer receives it.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
