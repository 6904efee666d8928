// Stands in for the class bga-badgeview-compiler (BGABadgeView 1.1.x) generates from @BGABadge(MyRadioButton).
package cn.bingoogolapple.badgeview;

import android.content.Context;
import android.graphics.Canvas;

import com.dratavia.uikit.MyRadioButton;

/** A MyRadioButton that can show a text badge. */
public class BGABadgeMyRadioButton extends MyRadioButton {
    private final BGABadgeViewHelper mBadgeViewHelper = new BGABadgeViewHelper(this);

    public BGABadgeMyRadioButton(Context context) {
        super(context);
    }

    public BGABadgeViewHelper getBadgeViewHelper() {
        return mBadgeViewHelper;
    }

    public void showTextBadge(String badgeText) {
        mBadgeViewHelper.showTextBadge(badgeText);
    }

    public void hiddenBadge() {
        mBadgeViewHelper.hiddenBadge();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBadgeViewHelper.drawBadge(canvas);
    }
}
