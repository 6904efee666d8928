// Stands in for MagicIndicator 1.6.0 (net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A rounded line at the bottom that slides from title to title; as wide as the title or its text. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the title's text instead of the whole title (the default, mode 0). */
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineHeight;
    private int mMode;
    private List<Integer> mColors = Collections.emptyList();
    private List<PositionData> mPositions = Collections.emptyList();
    private float mLeft, mRight;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        // Any value is taken here, and anything but MODE_WRAP_CONTENT spans the whole title;
        // MagicIndicator also has MODE_EXACTLY and throws IllegalArgumentException for an unknown
        // mode.
        mMode = mode;
    }

    /** Colours for pages 0, 1, 2, ... in turn; the line blends between them while sliding. */
    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
    }

    private PositionData at(int index) {
        return mPositions.get(Math.max(0, Math.min(index, mPositions.size() - 1)));
    }

    private int leftOf(PositionData p) {
        return mMode == MODE_WRAP_CONTENT ? p.mContentLeft : p.mLeft;
    }

    private int rightOf(PositionData p) {
        return mMode == MODE_WRAP_CONTENT ? p.mContentRight : p.mRight;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositions.isEmpty()) return;
        PositionData cur = at(position), next = at(position + 1);
        mLeft = leftOf(cur) + (leftOf(next) - leftOf(cur)) * positionOffset;
        mRight = rightOf(cur) + (rightOf(next) - rightOf(cur)) * positionOffset;
        if (!mColors.isEmpty()) {
            int n = mColors.size();
            mPaint.setColor(ArgbEvaluatorHolder.eval(positionOffset,
                    mColors.get(Math.abs(position) % n), mColors.get(Math.abs(position + 1) % n)));
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositions = dataList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRight <= mLeft) return;
        RectF line = new RectF(mLeft, getHeight() - mLineHeight, mRight, getHeight());
        // Corners are always rounded by half the line height here, whereas MagicIndicator uses its
        // settable round radius, which leaves square corners unless one is set.
        canvas.drawRoundRect(line, mLineHeight / 2, mLineHeight / 2, mPaint);
    }
}
