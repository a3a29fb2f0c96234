/*
 * Fills a four-sided band that runs from the view's top-left corner to its right edge, using an
 * anti-aliased red paint. A second, green text paint is set up alongside it, and setColor replaces
 * the colors of both paints, then requests a redraw. All three constructors run the same init, so
 * both paints exist before the first draw.
 */
package com.vellatra.mj.majia3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class HotView extends View {

    private Paint mPaint;
    private Paint mPaintT;
    private Path mPath;

    public HotView(Context context) {
        super(context);
        init();
    }

    public HotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);

        this.mPaintT = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintT.setColor(Color.GREEN);
        mPaintT.setStrokeWidth(1);
        mPaintT.setTextAlign(Paint.Align.CENTER);
        mPaintT.setTextSize(30);
        mPaintT.setStyle(Paint.Style.FILL);
    }

    /**
     * The new colors are used on the next onDraw pass, which invalidate schedules.
     */
    public void setColor(int bandColor, int textColor) {
        mPaint.setColor(bandColor);
        mPaintT.setColor(textColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLine(canvas);
    }

    private void drawText(Canvas canvas) {
        canvas.rotate(45);
        canvas.drawText("Hot", (getWidth() / 2) + 24, 0, mPaintT);
    }

    private void drawLine(Canvas canvas) {
        // The path is rebuilt on every draw from the current width and height, so it follows size
        // changes. For a 100×60 view its corners are (0,0), (100,60), (100,30) and (50,0).
        mPath = new Path();
        mPath.moveTo(0, 0);
        mPath.lineTo(getWidth(), getHeight());
        mPath.lineTo(getWidth(), getHeight() / 2);
        mPath.lineTo(getWidth() / 2, 0);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
