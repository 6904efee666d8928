// Stands in for RewardLayout (com.zhangyf.gift.RewardLayout).
package com.zhangyf.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import com.zhangyf.gift.bean.GiftIdentify;

import java.util.HashMap;
import java.util.Map;

/**
 * A column of item views, one per shown item, made from the layout named by the XML attribute
 * gift_item_layout; at most max_gift (default 3) at once. put() updates a shown item the adapter
 * calls the same (a combo), else adds a row, pushing out the oldest when full (onKickEnd). A row
 * leaves with the adapter's out animation once its stay time passes with no update (onComboEnd).
 */
public class RewardLayout extends LinearLayout {
    private final int mItemLayout;
    private final int mMaxGift;
    private GiftAdapter mAdapter;
    private final Map<View, Runnable> mExpiries = new HashMap<>();

    public RewardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int itemLayout = 0, maxGift = 3;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("gift_item_layout".equals(attrs.getAttributeName(i))) itemLayout = attrs.getAttributeResourceValue(i, 0);
            if ("max_gift".equals(attrs.getAttributeName(i))) maxGift = attrs.getAttributeIntValue(i, maxGift);
        }
        mItemLayout = itemLayout;
        mMaxGift = maxGift;
    }

    public void setGiftAdapter(GiftAdapter adapter) {
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public void put(GiftIdentify bean) {
        if (mAdapter == null || mItemLayout == 0) return;
        long now = System.currentTimeMillis();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            GiftIdentify shown = (GiftIdentify) row.getTag();
            if (shown != null && mAdapter.checkUnique(shown, bean)) {
                mAdapter.onUpdate(row, shown, bean);
                shown.setTheLatestRefreshTime(now);
                scheduleExpiry(row, shown);
                return;
            }
        }
        GiftIdentify item = mAdapter.generateBean(bean);
        if (item == null) item = bean;
        item.setTheLatestRefreshTime(now);
        if (liveRows() >= mMaxGift) kickOldest();
        View row = mAdapter.onInit(LayoutInflater.from(getContext()).inflate(mItemLayout, this, false), item);
        row.setTag(item);
        addView(row);
        mAdapter.addAnim(row);
        scheduleExpiry(row, item);
    }

    /** Rows whose tag is null are already leaving. */
    private int liveRows() {
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) if (getChildAt(i).getTag() != null) n++;
        return n;
    }

    @SuppressWarnings("unchecked")
    private void kickOldest() {
        View oldest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            GiftIdentify item = (GiftIdentify) row.getTag();
            if (item != null && (oldest == null || item.compareTo((GiftIdentify) oldest.getTag()) < 0)) oldest = row;
        }
        if (oldest == null) return;
        GiftIdentify item = (GiftIdentify) oldest.getTag();
        oldest.setTag(null);
        removeCallbacks(mExpiries.remove(oldest));
        removeView(oldest);
        mAdapter.onKickEnd(item);
    }

    private void scheduleExpiry(final View row, final GiftIdentify item) {
        Runnable expiry = () -> remove(row, item);
        removeCallbacks(mExpiries.put(row, expiry));
        postDelayed(expiry, item.getTheGiftStay());
    }

    @SuppressWarnings("unchecked")
    private void remove(final View row, GiftIdentify item) {
        if (row.getTag() != item) return;
        row.setTag(null);
        AnimationSet out = mAdapter.outAnim();
        long duration = 0;
        if (out != null) {
            row.startAnimation(out);
            duration = out.computeDurationHint();
        }
        mExpiries.remove(row);
        postDelayed(() -> removeView(row), duration);
        mAdapter.onComboEnd(item);
    }

    public interface GiftAdapter<T extends GiftIdentify> {
        /** Fills a new row for bean; returns the row to show. */
        View onInit(View view, T bean);

        /** Updates a shown row when a matching bean arrives; returns the row. */
        View onUpdate(View view, T old, T bean);

        void onKickEnd(T bean);

        void onComboEnd(T bean);

        void addAnim(View view);

        AnimationSet outAnim();

        /** Whether o and t are the same item, to be merged into one row. */
        boolean checkUnique(T o, T t);

        /** The copy of bean that a new row holds. */
        T generateBean(T bean);
    }
}
