/*
 * Shows a drawable through one Matrix that holds the whole transform. fit resets it to the centred
 * fit whenever the drawable or the view size changes. Pinch and double tap go through zoom, which
 * scales about the touch point. Scrolling translates the matrix. Both then call keepInView, which
 * corrects the position and pushes the matrix to the view. scale mirrors the zoom relative to the
 * fit, and onTouchEvent uses it to decide whether the parent may take the gesture.
 */
package com.allevio.module_common_business.widget.ZoomImage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

/**
 * An image fitted to the view that can be zoomed up to 3x by pinching or double tapping, and moved
 * while zoomed. A long press goes to the OnLongClickListener. While not zoomed, swipes are left to
 * the parent (e.g. a ViewPager).
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted image; 1 means fitted, and zoom keeps it within 1..MAX_SCALE.
     */
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only with MATRIX does setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, the factor returns to 1: at scale 2.5 it is 0.4. Otherwise it
                // doubles.
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are previous minus current position, so they are negated to
                // move the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // fit needs both a drawable and a size; whichever arrives last does the fit. Each fit
        // drops any zoom.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        // Before layout the width is 0, and drawables without a size, such as plain colours,
        // report a negative intrinsic size.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio, scales the image to fit inside the view and centres it.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // For scale 2.5 and factor 1.5 the target is 3.75, clamped to 3, so the matrix is scaled
        // by 3/2.5 = 1.2 around the focus.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // The matrix already holds the current scale, so only the ratio is applied.
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        keepInView();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, else keeps its edges from
     * moving inside the view.
     */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // The image's on-screen bounds give the shift per axis.
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // View 1000, image 100..700: the centres are 500 and 400, so it shifts by 100 to
            // 200..800.
            return size / 2f - (start + end) / 2f;
        }
        // A larger image is moved back only by the gap it leaves at one edge: left by start, or
        // right by size-end.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            // When fitted the parent may intercept, so a pager can swipe; when zoomed it may not.
            parent.requestDisallowInterceptTouchEvent(scale > 1f);
        }
        return true;
    }
}
