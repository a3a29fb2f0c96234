/*
 * When showWave is on, draws two filled wave shapes at the height set by waterLevelRatio, clipped
 * to a circle in CIRCLE mode, and then an outline if a border width is set. Each setter stores its
 * value and invalidates, so an animator such as WaveHelper only has to feed setWaveShiftRatio
 * values to make the surface move.
 */
package com.vellatra.mj.majia3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filled up to a level, its surface two shifted sine waves (behind and front colour),
 * inside a circle or a square with an optional border. Draws nothing until setShowWave(true).
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE, SQUARE
    }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private boolean showWave;
    private float waterLevelRatio = 0.5f;
    /**
     * Phase of the wave in periods: 0 to 1 covers one full wavelength, so 0 and 1 draw the same
     * picture.
     */
    private float waveShiftRatio;
    private int behindWaveColor = 0x28FFFFFF;
    private int frontWaveColor = 0x3CFFFFFF;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (showWave && w > 0 && h > 0) {
            canvas.save();
            if (shapeType == ShapeType.CIRCLE) {
                path.reset();
                path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
                // The clip is taken from path at this call, so drawWave can reset and reuse the
                // same path afterwards; SQUARE needs no clip because the view bounds already cut
                // it.
                canvas.clipPath(path);
            }
            // The behind wave runs a quarter period ahead so the two crests do not line up; it is
            // drawn first so the front wave covers it.
            drawWave(canvas, w, h, waveShiftRatio + 0.25f, behindWaveColor);
            drawWave(canvas, w, h, waveShiftRatio, frontWaveColor);
            canvas.restore();
        }
        // The border is drawn whether or not the wave is shown; the stroke width stays 0, and so
        // nothing is drawn, until setBorder.
        float bw = borderPaint.getStrokeWidth();
        if (bw > 0) {
            if (shapeType == ShapeType.CIRCLE) {
                // The radius is shrunk by half the stroke so the whole outline stays inside the
                // view; the rectangle is inset by the same half width.
                canvas.drawCircle(w / 2f, h / 2f, (Math.min(w, h) - bw) / 2f, borderPaint);
            } else {
                canvas.drawRect(bw / 2f, bw / 2f, w - bw / 2f, h - bw / 2f, borderPaint);
            }
        }
    }

    private void drawWave(Canvas canvas, int w, int h, float shift, int color) {
        // The level is measured from the top: h 200 and ratio 0.5 give y 100, ratio 1 gives y 0,
        // full; the amplitude is 5% of the height, 10 px here.
        float level = h * (1 - waterLevelRatio);
        float amplitude = h * 0.05f;
        path.reset();
        path.moveTo(0, h);
        // One sine period spans the width, sampled every 4 px; the path starts at the bottom left,
        // follows the wave and closes along the bottom, so the filled area is the water body.
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * ((float) x / w + shift)));
        }
        path.lineTo(w, h);
        path.close();
        wavePaint.setColor(color);
        canvas.drawPath(path, wavePaint);
    }
}
