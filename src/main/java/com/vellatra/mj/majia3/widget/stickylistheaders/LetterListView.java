/*
 * Draws the letter column over the list in dispatchDraw and handles touches on it in
 * dispatchTouchEvent, before the list sees them. Both share touchingBar and touchedIndex. A press
 * inside the rightmost barWidth pixels claims the whole gesture, each move selects the letter cell
 * under the finger and scrolls, and the release clears both flags and redraws. Section lookup
 * relies on the adapter's header ids being letter character codes in ascending order.
 */
package com.vellatra.mj.majia3.widget.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Sticky-header list with an A-Z index down its right edge: touching a letter scrolls to the
 * first section whose header id (the letter's char) is that letter or the next one present.
 */
public class LetterListView extends StickyListHeadersListView {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private boolean touchingBar;
    /**
     * -1 means no letter is highlighted.
     */
    private int touchedIndex = -1;

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 24 * density;
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    public void addHeader(View view) {
        addHeaderView(view);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The inner height is split into 26 equal cells, so a 520px inner height gives 20px per
        // letter.
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length();
        float x = getWidth() - barWidth / 2;
        if (touchingBar) {
            // A translucent dark wash covers the whole view while the bar is held.
            canvas.drawColor(0x22000000);
        }
        for (int i = 0; i < LETTERS.length(); i++) {
            mPaint.setColor(i == touchedIndex ? Color.parseColor("#1dd4ff") : Color.parseColor("#666666"));
            // Subtracting half of ascent plus descent centres each letter vertically in its cell.
            float y = getPaddingTop() + cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(LETTERS.substring(i, i + 1), x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only the DOWN position decides. Later moves outside the bar still pick letters until
            // release.
            touchingBar = ev.getX() > getWidth() - barWidth;
        }
        if (!touchingBar) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchingBar = false;
            touchedIndex = -1;
        } else {
            float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length();
            // Clamped, so drags above or below the bar pick A or Z. With y 130, top padding 10 and
            // 20px cells, the index is 6, which is G.
            int index = Math.max(0, Math.min(LETTERS.length() - 1, (int) ((ev.getY() - getPaddingTop()) / cell)));
            // Scrolls only when the cell changes, not on every move.
            if (index != touchedIndex) {
                touchedIndex = index;
                scrollToLetter(LETTERS.charAt(index));
            }
        }
        invalidate();
        return true;
    }

    private void scrollToLetter(char letter) {
        StickyListHeadersAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Picks the first item whose header id is at or past the letter, so touching C with no
            // C section lands on D. A letter after the last section matches nothing and does not
            // scroll.
            if (adapter.getHeaderId(i) >= letter) {
                // Offset by the list's header views, which come before the adapter items in list
                // positions.
                setSelection(i + getHeaderViewsCount());
                return;
            }
        }
    }
}
