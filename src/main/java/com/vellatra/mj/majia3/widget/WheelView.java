/*
 * Keeps a list of strings, a selected index and a pixel offset; onDraw paints rows around the
 * selection shifted by the offset, and onTouchEvent moves the offset with the finger, stepping the
 * selection whenever the offset passes half a row. On lift the offset snaps back to 0 and the
 * listener receives the final index. setData resets to index 0 and setDefault moves the selection
 * without notifying the listener.
 */
package com.vellatra.mj.majia3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical wheel picker: five rows visible, the middle one is the selection. Dragging moves the
 * selection row by row; it stops on a row when the finger lifts.
 */
public class WheelView extends View {

    private static final int VISIBLE_ROWS = 5;

    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show in later
     * draws.
     */
    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    /**
     * Pixel distance the rows are dragged from their resting place, kept within half a row either
     * way.
     */
    private float offset;
    private float lastY;
    private int itemHeight;
    private Paint mPaint;
    private Paint mLinePaint;
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onSelect(WheelView view, int index);
    }

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Each row is 40 dp tall, for example 120 px at density 3, and the default measured height
        // is five rows.
        itemHeight = (int) (40 * density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.parseColor("#dddddd"));
        mLinePaint.setStrokeWidth(density);
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setDefault(int index) {
        // Out-of-range indexes are ignored, so setDefault must follow setData.
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        // An empty list gives an empty string instead of an index error.
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows' height, 200 dp, unless the parent imposes an exact size or a smaller
        // maximum.
        int height = resolveSize(itemHeight * VISIBLE_ROWS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float density = getResources().getDisplayMetrics().density;
        // Two lines frame the middle row, where the selection sits.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);
        // VISIBLE_ROWS / 2 is 2, so rows −3 to +3 are drawn; the extra row at each end fills the
        // gap while a drag shifts everything by up to half a row.
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            boolean center = i == 0;
            mPaint.setColor(center ? Color.parseColor("#333333") : Color.parseColor("#aaaaaa"));
            mPaint.setTextSize((center ? 18 : 15) * density);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent plus descent puts the text's vertical centre on y.
            canvas.drawText(data.get(index), centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // With 120 px rows, a downward drag of 70 px passes 60, so selected drops by one
                // and the offset becomes −50, bringing the previous entry to the middle; the loops
                // stop at the first and last index.
                while (offset > itemHeight / 2f && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                // At either end the loops cannot step, so the clamp keeps the rows from being
                // pulled more than half a row past the edge.
                offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The selection is already the row nearest the centre, so lifting only snaps the
                // offset to 0 and then reports the index.
                offset = 0;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(this, selected);
                }
                break;
        }
        // Returning true keeps the move and up events of the whole gesture coming to this view.
        return true;
    }
}
