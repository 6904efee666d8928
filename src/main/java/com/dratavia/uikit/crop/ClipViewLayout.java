/*
 * Keeps one Matrix that maps the bitmap onto the view. resetMatrix sets the cover scale and
 * centres the image whenever the image or the view size changes; drags add translation and pinches
 * add clamped scale, and each change goes through applyMatrix before it is shown. dispatchDraw
 * paints the mask and border over the image, and clip renders through the same matrix.
 */
package com.dratavia.uikit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Crop view: a square window in the middle, the image under it moved with one finger and zoomed
 * with two. The image always covers the window; clip() returns what the window shows.
 */
public class ClipViewLayout extends FrameLayout {

    // 裁剪框距左右边缘的距离（dp）
    private static final int CLIP_MARGIN_DP = 20;
    // 最大放大倍数（相对刚好铺满裁剪框）
    private static final float MAX_ZOOM = 4f;

    private final ImageView mImageView;
    /**
     * Bitmap-to-view transform shared by the ImageView, the gesture handlers and clip(), so the
     * crop matches what is shown.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mClipRect = new RectF();
    private final Path mMaskPath = new Path();
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    /**
     * Scale at which the bitmap just covers the window; zooming never goes below it.
     */
    private float mMinScale;
    /**
     * Last point of the dragging finger, used to turn each move into a delta.
     */
    private float mLastX, mLastY;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMaskPaint.setColor(0x99000000);
        // EVEN_ODD makes the overlap of the two rectangles a hole, so the mask darkens only the
        // area outside the window.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // 限制在 [铺满裁剪框, MAX_ZOOM 倍] 之间
                float target = Math.max(mMinScale, Math.min(scale * factor, mMinScale * MAX_ZOOM));
                // Scaling by target/current about the pinch centre keeps the point under the
                // fingers in place.
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Shows bitmap fitted to cover the window, centred on it.
     */
    public void setImageSrc(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        resetMatrix();
    }

    /**
     * The part of the image inside the window, at screen resolution; null before an image is set
     * or the view is laid out.
     */
    public Bitmap clip() {
        if (mBitmap == null || mClipRect.isEmpty()) {
            return null;
        }
        // Casting truncates the window size; a side of 680.5px gives a 680px bitmap.
        Bitmap result = Bitmap.createBitmap((int) mClipRect.width(), (int) mClipRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifting by the window's top-left makes that corner the output's origin, so drawing
        // through mMatrix lands exactly the windowed part.
        canvas.translate(-mClipRect.left, -mClipRect.top);
        canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The window side is the shorter view side minus 20dp on each side. Example: 1080x1920 at
        // density 3 gives 960, so the window spans 60..1020 across and 480..1440 down.
        float side = Math.min(w, h) - 2 * CLIP_MARGIN_DP * getResources().getDisplayMetrics().density;
        mClipRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, w, h, Path.Direction.CW);
        mMaskPath.addRect(mClipRect, Path.Direction.CW);
        // The window moved, so the image is fitted again and any zoom or drag is lost.
        resetMatrix();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 裁剪框外加半透明遮罩
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.drawRect(mClipRect, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the scale detector first so it can track pinches.
        mScaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一根手指后从剩下那根继续拖动
                int remain = index == 0 ? 1 : 0;
                // With two fingers down, lifting index 0 leaves index 1, and lifting any other
                // index leaves index 0 as the anchor for later drags.
                mLastX = event.getX(remain);
                mLastY = event.getY(remain);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with a single finger and no active pinch, so a pinch never also pans
                // the image.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    applyMatrix();
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void resetMatrix() {
        if (mBitmap == null || mClipRect.isEmpty()) {
            return;
        }
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // The larger ratio makes both sides cover the window. Example: a 2000x1000 bitmap and a
        // 960 window give max(0.48, 0.96) = 0.96, so the image becomes 1920x960.
        mMinScale = Math.max(mClipRect.width() / bw, mClipRect.height() / bh);
        mMatrix.setScale(mMinScale, mMinScale);
        mMatrix.postTranslate(mClipRect.centerX() - bw * mMinScale / 2, mClipRect.centerY() - bh * mMinScale / 2);
        applyMatrix();
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Reads only the x scale; every scale applied here uses equal factors and no rotation, so
        // it stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the image back so it covers the window, then shows the matrix.
     */
    private void applyMatrix() {
        RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(bounds);
        float dx = 0, dy = 0;
        // A gap at the window's left pulls the image left by that gap; otherwise the right edge is
        // checked. Example: bounds.left 100 and window left 60 give dx -40.
        if (bounds.left > mClipRect.left) {
            dx = mClipRect.left - bounds.left;
        } else if (bounds.right < mClipRect.right) {
            dx = mClipRect.right - bounds.right;
        }
        if (bounds.top > mClipRect.top) {
            dy = mClipRect.top - bounds.top;
        } else if (bounds.bottom < mClipRect.bottom) {
            dy = mClipRect.bottom - bounds.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
    }
}
