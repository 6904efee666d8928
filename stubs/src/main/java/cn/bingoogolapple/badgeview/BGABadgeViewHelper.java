// Stands in for BGABadgeView 1.1.x (cn.bingoogolapple.badgeview.BGABadgeViewHelper).
package cn.bingoogolapple.badgeview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** Draws a red rounded badge with white text at the right edge of its host view. */
public class BGABadgeViewHelper {
    public enum BadgeGravity { RightTop, RightCenter, RightBottom }

    private final View mHost;
    private final float mDensity;
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BadgeGravity mGravity = BadgeGravity.RightCenter;
    private int mHorizontalMargin, mVerticalMargin;
    private String mText;
    private boolean mShowBadge;

    /**
     * Unlike the library's helper, which is built from the host's XML attributes and a default
     * gravity, this one reads no attributes and starts at RightCenter with zero margins.
     */
    public BGABadgeViewHelper(View host) {
        mHost = host;
        mDensity = host.getResources().getDisplayMetrics().density;
        mBadgePaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * host.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBadgeHorizontalMarginDp(int marginDp) {
        mHorizontalMargin = (int) (marginDp * mDensity);
        mHost.invalidate();
    }

    public void setBadgeVerticalMarginDp(int marginDp) {
        mVerticalMargin = (int) (marginDp * mDensity);
        mHost.invalidate();
    }

    public void setBadgeGravity(BadgeGravity gravity) {
        mGravity = gravity;
        mHost.invalidate();
    }

    public void showTextBadge(String text) {
        mText = text;
        mShowBadge = true;
        mHost.invalidate();
    }

    public void hiddenBadge() {
        mShowBadge = false;
        mHost.invalidate();
    }

    /** The host calls this after drawing itself. */
    public void drawBadge(Canvas canvas) {
        // Only a text badge is drawn here. The library's helper can also show a bitmap badge and
        // lets the user drag a badge away, and this stub does neither.
        if (!mShowBadge || mText == null) return;
        float padding = 4 * mDensity;
        float height = mTextPaint.getTextSize() + padding;
        float width = Math.max(height, mTextPaint.measureText(mText) + 2 * padding);
        float right = mHost.getScrollX() + mHost.getWidth() - mHorizontalMargin;
        float top = mGravity == BadgeGravity.RightTop ? mVerticalMargin
                : mGravity == BadgeGravity.RightBottom ? mHost.getHeight() - mVerticalMargin - height
                : (mHost.getHeight() - height) / 2;
        RectF badge = new RectF(right - width, top, right, top + height);
        canvas.drawRoundRect(badge, height / 2, height / 2, mBadgePaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(mText, badge.centerX(), badge.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
