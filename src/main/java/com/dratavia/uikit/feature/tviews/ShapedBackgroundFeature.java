/*
 * Builds a GradientDrawable background for the host view mHost from XML attributes: shape, fill
 * colour, eight corner radii and a stroke that can be dashed. constructor reuses the host's
 * current background if it is already a GradientDrawable and otherwise creates one, applies the
 * attributes, then installs it on the host. The public setters change that same drawable
 * afterwards, so constructor must run first or mBackground is still null. Stroke colour, width and
 * dash are kept in fields because the drawable only accepts them all at once, so changing one
 * re-sends the others.
 */
package com.dratavia.uikit.feature.tviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.View;

import com.dratavia.uikit.R;

public class ShapedBackgroundFeature extends AbsFeature<View> {

    /**
     * The one drawable that every setter edits; it is also the host's background once constructor
     * has finished.
     */
    private GradientDrawable mBackground;

    // 圆角度
    private float mRadius = 0;

    /**
     * Per-corner radii in pixels, as x/y pairs. constructor fills them; setRadius(float[])
     * overwrites them.
     */
    private float mTopLeftXRadius = 0;
    private float mTopLeftYRadius = 0;
    private float mTopRightXRadius = 0;
    private float mTopRightYRadius = 0;
    private float mBottomRightXRadius = 0;
    private float mBottomRightYRadius = 0;
    private float mBottomLeftXRadius = 0;
    private float mBottomLeftYRadius = 0;

    // 虚线宽度
    private float mStrokeDashWidth = 0;
    // 虚线间隔
    private float mStrokeDashGap = 0;

    // 描边宽度
    private int mStrokeWidth = 0;
    // 描边颜色
    private int mStrokeColor = 0;

    private int mBackgroundColor = 0;

    /**
     * Raw shape attribute value: 1 is oval, 2 is line, any other value is rectangle.
     */
    private int mShape = 0;

    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyleAttr) {
        Drawable drawable = mHost.getBackground();
        if (drawable != null && drawable instanceof GradientDrawable) {
            mBackground = (GradientDrawable) drawable;
        } else {
            mBackground = new GradientDrawable();
        }

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapedBackgroundFeature);
            if (typedArray != null) {

                // Any value other than 1 or 2, including an unknown one, falls back to a
                // rectangle.
                mShape = typedArray.getInteger(R.styleable.ShapedBackgroundFeature_shaped_bgShape, GradientDrawable.RECTANGLE);
                switch (mShape) {
                    case 1:
                        mBackground.setShape(GradientDrawable.OVAL);
                        break;
                    case 2:
                        mBackground.setShape(GradientDrawable.LINE);
                        break;
                    default:
                        mBackground.setShape(GradientDrawable.RECTANGLE);
                        break;
                }

                mBackgroundColor = typedArray.getColor(R.styleable.ShapedBackgroundFeature_shaped_backgroundColor, 0);
                mBackground.setColor(mBackgroundColor);

                mRadius = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_radius, 0);

                // -1 marks the corner as unset. Only a value above 0 is kept, so both an unset
                // corner and an explicit 0 take mRadius. With radius 8dp and topLeftRadiusX 4dp,
                // top-left x becomes 4dp and every other unset value becomes 8dp.
                mTopLeftXRadius = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_topLeftRadiusX, -1);
                mTopLeftXRadius = mTopLeftXRadius > 0 ? mTopLeftXRadius : mRadius;
                mTopLeftYRadius = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_topLeftRadiusY, -1);
                mTopLeftYRadius = mTopLeftYRadius > 0 ? mTopLeftYRadius : mRadius;

                mTopRightXRadius = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_topRightRadiusX, -1);
                mTopRightXRadius = mTopRightXRadius > 0 ? mTopRightXRadius : mRadius;
                mTopRightYRadius = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_topRightRadiusY, -1);
                mTopRightYRadius = mTopRightYRadius > 0 ? mTopRightYRadius : mRadius;

                mBottomRightXRadius = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_bottomRightRadiusX, -1);
                mBottomRightXRadius = mBottomRightXRadius > 0 ? mBottomRightXRadius : mRadius;
                mBottomRightYRadius = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_bottomRightRadiusY, -1);
                mBottomRightYRadius = mBottomRightYRadius > 0 ? mBottomRightYRadius : mRadius;

                mBottomLeftXRadius = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_bottomLeftRadiusX, -1);
                mBottomLeftXRadius = mBottomLeftXRadius > 0 ? mBottomLeftXRadius : mRadius;
                mBottomLeftYRadius = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_bottomLeftRadiusY, -1);
                mBottomLeftYRadius = mBottomLeftYRadius > 0 ? mBottomLeftYRadius : mRadius;

                // setCornerRadii expects pairs in the order top-left, top-right, bottom-right,
                // bottom-left, with x before y in each pair.
                mBackground.setCornerRadii(new float[]{
                                mTopLeftXRadius,
                                mTopLeftYRadius,
                                mTopRightXRadius,
                                mTopRightYRadius,
                                mBottomRightXRadius,
                                mBottomRightYRadius,
                                mBottomLeftXRadius,
                                mBottomLeftYRadius}
                );

                // These are read before setStroke because setStroke takes the dash values from the
                // fields. A dash width of 0 gives a solid stroke.
                mStrokeDashWidth = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_strokeDashWidth, 0);
                mStrokeDashGap = typedArray.getDimension(R.styleable.ShapedBackgroundFeature_shaped_strokeDashGap, 0);

                // Width is rounded to whole pixels. An unset colour of 0 is fully transparent, so
                // no stroke is seen.
                mStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.ShapedBackgroundFeature_shaped_strokeWidth, 0);
                mStrokeColor = typedArray.getColor(R.styleable.ShapedBackgroundFeature_shaped_strokeColor, 0);

                setStroke(mStrokeColor, mStrokeWidth);

                // Recycled only after the last attribute read, because the TypedArray cannot be
                // used after recycle.
                typedArray.recycle();
            }
        }
        // View.setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable. The drawable is installed even when attrs is null.
        if (Build.VERSION.SDK_INT >= 16) {
            mHost.setBackground(mBackground);
        } else {
            mHost.setBackgroundDrawable(mBackground);
        }
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        mBackgroundColor = backgroundColor;
        mBackground.setColor(mBackgroundColor);
    }

    /**
     * setCornerRadius rounds all four corners equally, but the eight per-corner fields keep their
     * earlier values.
     */
    public void setRadius(@FloatRange(from = 0) float radius) {
        mRadius = radius;
        mBackground.setCornerRadius(mRadius);
    }

    /**
     * An array shorter than 8 is ignored. A longer array is passed on whole, and a null array
     * throws at radii.length.
     */
    public void setRadius(float[] radii) {
        if (radii.length >= 8) {
            mTopLeftXRadius = radii[0];
            mTopLeftYRadius = radii[1];
            mTopRightXRadius = radii[2];
            mTopRightYRadius = radii[3];
            mBottomRightXRadius = radii[4];
            mBottomRightYRadius = radii[5];
            mBottomLeftXRadius = radii[6];
            mBottomLeftYRadius = radii[7];
            mBackground.setCornerRadii(radii);
        }
    }

    /**
     * Takes colour before width, while GradientDrawable.setStroke takes width first, then colour,
     * then the current dash fields.
     */
    private void setStroke(int color, int width) {
        mBackground.setStroke(width, color, mStrokeDashWidth, mStrokeDashGap);
    }

    /**
     * Re-applies the stroke with the stored width and dash so only the colour changes.
     */
    public void setstrokeColor(@ColorInt int strokeColor) {
        mStrokeColor = strokeColor;
        setStroke(mStrokeColor, mStrokeWidth);
    }

    public void setStrokeWidth(@IntRange(from = 0) int strokeWidth) {
        mStrokeWidth = strokeWidth;
        setStroke(mStrokeColor, mStrokeWidth);
    }

    /**
     * Both dash values are stored before the stroke is rebuilt, so the drawable sees them
     * together.
     */
    public void setStrokeDash(@FloatRange(from = 0) float dashWidth, @FloatRange(from = 0) float dashGap) {
        mStrokeDashWidth = dashWidth;
        mStrokeDashGap = dashGap;
        setStroke(mStrokeColor, mStrokeWidth);
    }
}
