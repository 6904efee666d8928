// Stands in for AddSubUtils (com.jmf.addsubutils.AddSubUtils).
package com.jmf.addsubutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A count with minus and plus buttons; it never goes below 1. */
public class AddSubUtils extends LinearLayout {
    private static final int MIN = 1;
    private final ImageView icMinus;
    private final ImageView icPlus;
    private final TextView mCount;
    private int mNumber = MIN;
    private OnChangeValueListener mListener;

    public AddSubUtils(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (28 * context.getResources().getDisplayMetrics().density);
        icMinus = new ImageView(context);
        icMinus.setImageDrawable(new SignDrawable(false));
        icPlus = new ImageView(context);
        icPlus.setImageDrawable(new SignDrawable(true));
        mCount = new TextView(context);
        mCount.setGravity(Gravity.CENTER);
        mCount.setMinWidth(size);
        addView(icMinus, new LayoutParams(size, size));
        addView(mCount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(icPlus, new LayoutParams(size, size));
        icMinus.setOnClickListener(v -> change(mNumber - 1));
        // Each press moves by 1 with no upper bound; the library also takes a step, a maximum and
        // an inventory limit.
        icPlus.setOnClickListener(v -> change(mNumber + 1));
        show();
    }

    public int getNumber() {
        return mNumber;
    }

    public void setOnChangeValueListener(OnChangeValueListener listener) {
        mListener = listener;
    }

    private void change(int number) {
        // A value below 1 is dropped silently, whereas the library can report it to a warn
        // listener.
        if (number < MIN) return;
        mNumber = number;
        show();
        // Position is always 0 here; the library reports the position set with setPosition.
        if (mListener != null) mListener.onChangeValue(mNumber, 0);
    }

    private void show() {
        mCount.setText(String.valueOf(mNumber));
        icMinus.setEnabled(mNumber > MIN);
        icMinus.setAlpha(mNumber > MIN ? 1f : 0.4f);
    }

    public interface OnChangeValueListener {
        void onChangeValue(int value, int position);
    }

    /** A grey square with a plus or minus sign drawn in white. */
    private static class SignDrawable extends Drawable {
        private final boolean mPlus;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignDrawable(boolean plus) {
            mPlus = plus;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            mPaint.setColor(Color.GRAY);
            canvas.drawRect(b, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(Math.max(2f, b.height() / 10f));
            float cx = b.exactCenterX(), cy = b.exactCenterY(), arm = b.width() / 4f;
            canvas.drawLine(cx - arm, cy, cx + arm, cy, mPaint);
            if (mPlus) canvas.drawLine(cx, cy - arm, cx, cy + arm, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
