/*
 * Displays a drawable through three matrices. baseMatrix fits the picture to the view, suppMatrix
 * holds the user's zoom and pan on top of that, and drawMatrix is their product handed to the
 * view. Gesture callbacks change only suppMatrix and then call applyMatrix, which clamps the
 * translation against the mapped bounds before installing it. Until enable() is called, touches go
 * to the plain ImageView and no matrix is set. After that, the base is rebuilt whenever the
 * drawable or the size changes.
 */
package com.vellatra.mj.majia3.widget.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that, once enable() is called, shows the picture fitted and centred and lets it be
 * zoomed (pinch, double tap) up to 3x and dragged.
 */
public class PhotoView extends ImageView {

    /**
     * Limit on suppMatrix's scale, that is, on top of the fitted size.
     */
    private static final float MAX_SCALE = 3f;

    private boolean isEnable;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Identity means the fitted view. Its x scale is the zoom that getScale reads.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Buffer reused by displayRect, so each call overwrites the last result; getInfo returns a
     * copy.
     */
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Clamps the step so the total stays between 1x and 3x. At scale 2.5, a pinch
                // factor of 1.5 becomes 3/2.5 = 1.2. At scale 1, a factor of 0.8 becomes 1.
                factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the old position minus the new one, so negating them moves
                // the picture with the finger. applyMatrix then pulls it back inside the edges.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, a double tap returns to the fitted size; otherwise it zooms 2x
                // around the tap point.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a confirmed single tap counts as a click, not the first tap of a double
                // tap.
                return performClick();
            }
        });
    }

    /** Turns zooming on. */
    public void enable() {
        isEnable = true;
        setScaleType(ScaleType.MATRIX);
        updateBaseMatrix();
    }

    /** Where the picture is drawn now, in view coordinates (empty before layout). */
    public RectF getInfo() {
        return new RectF(displayRect());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (isEnable) {
            // A new picture drops the previous zoom and pan.
            suppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isEnable) {
            updateBaseMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnable) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent is asked not to intercept, so drags pan the picture. At fitted
        // size the parent may take the gesture.
        getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        // Once enabled, every event is consumed, so clicks come only from onSingleTapConfirmed.
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // suppMatrix only receives uniform scales and translations, so the x scale alone gives the
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Without a drawable, a laid-out width or a positive intrinsic width, the base stays
        // identity.
        if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
            // CENTER keeps the aspect ratio. A 2000x1000 picture in a 1000x1000 view is scaled by
            // 0.5 and shifted down 250px.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private RectF displayRect() {
        Drawable d = getDrawable();
        rect.setEmpty();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            drawMatrix.mapRect(rect);
        }
        return rect;
    }

    /** Keeps the picture centred where smaller than the view and its edges on the view's edges. */
    private void applyMatrix() {
        RectF r = displayRect();
        float dx = 0;
        float dy = 0;
        // A picture narrower than the view is centred, and a wider one has any gap at its left or
        // right edge closed. For a view 1000 wide and a picture 600 wide at left 100, dx =
        // (1000-600)/2 - 100 = 100.
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        // The correction is added to suppMatrix, so it carries into the next gesture, and
        // drawMatrix is rebuilt only after it.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
