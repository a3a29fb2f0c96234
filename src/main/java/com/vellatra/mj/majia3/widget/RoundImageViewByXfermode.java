/*
 * Lets ImageView draw its picture into an offscreen layer, then paints the area outside a circle
 * or rounded rectangle with a DST_OUT paint, which erases those pixels before the layer goes back
 * onto the canvas. Attributes are read once in the constructor; a type of 0 or none means circle,
 * any other value the rounded rectangle.
 */
package com.vellatra.mj.majia3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellatra.mj.majia3.R;

/**
 * ImageView whose picture is cut to a circle (default) or, with app:type="round", a rectangle
 * with app:borderRadius corners, by clearing the outside with an xfermode.
 */
public class RoundImageViewByXfermode extends ImageView {

    private static final int TYPE_CIRCLE = 0;

    private int type;
    private float borderRadius;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF bounds = new RectF();

    public RoundImageViewByXfermode(Context context) {
        this(context, null);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageViewByXfermode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageViewByXfermode);
        type = a.getInt(R.styleable.RoundImageViewByXfermode_type, TYPE_CIRCLE);
        borderRadius = a.getDimension(R.styleable.RoundImageViewByXfermode_borderRadius,
                10 * getResources().getDisplayMetrics().density);
        a.recycle();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        bounds.set(0, 0, w, h);
        // The offscreen layer confines the erase to this view's own pixels; on the plain canvas
        // DST_OUT would also clear what was drawn beneath the view.
        int layer = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        maskPath.reset();
        if (type == TYPE_CIRCLE) {
            // The circle's radius is half the shorter side, centred: a 100 × 60 view gets radius
            // 30 at (50, 30).
            maskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            maskPath.addRoundRect(bounds, borderRadius, borderRadius, Path.Direction.CW);
        }
        // the inverse fill covers everything outside the shape, which DST_OUT clears
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(maskPath, maskPaint);
        // Restoring to the saved count composites the masked layer onto the real canvas.
        canvas.restoreToCount(layer);
    }
}
