/*
 * Draws the ring in onDraw from two pieces of state: the oval sized in onSizeChanged and the
 * percent from setPercent, which triggers a redraw. The grey ring and the arc share one stroked
 * paint, whose shader is swapped between the two draws.
 */
package com.vellatra.mj.majia3.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a grey ring with a gradient arc from the top, clockwise, for the percent.
 */
public class ColorfulRingProgressView extends View {

    private float mPercent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mStrokeWidth;

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10dp stroke; the round cap rounds both ends of the arc.
        mStrokeWidth = 10 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    public void setPercent(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w, h);
        float half = mStrokeWidth / 2;
        // Uses the largest centred square, inset by half the stroke so the stroke stays inside the
        // view. A 300x200 view with a 30px stroke gives an oval from 65,15 to 235,185.
        mOval.set((w - size) / 2 + half, (h - size) / 2 + half, (w + size) / 2 - half, (h + size) / 2 - half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader must be cleared, or the grey ring would be painted with the gradient left
        // over from the previous draw.
        mPaint.setShader(null);
        mPaint.setColor(Color.parseColor("#e1e1e1"));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setShader(new LinearGradient(mOval.left, mOval.top, mOval.right, mOval.bottom,
                Color.parseColor("#ffff6f43"), Color.parseColor("#fffc2f57"), Shader.TileMode.CLAMP));
        // Starts at -90 degrees, the top; 75 percent sweeps 270 degrees. The percent is not
        // clamped.
        canvas.drawArc(mOval, -90, 360 * mPercent / 100, false, mPaint);
    }
}
