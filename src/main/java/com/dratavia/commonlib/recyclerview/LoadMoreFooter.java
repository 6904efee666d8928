/*
 * Footer view for LoadMoreRecyclerView: a white FrameLayout with a centred 18dp spinner drawn by
 * ProgressDrawable and centred grey text, both hidden at first. loadProcessing hides the text,
 * shows the spinner and starts it. loadComplete waits 500 ms, then stops the spinner, hides it,
 * shows the text and sets the whole footer to GONE. The text comes from setLoadMoreText.
 */
package com.dratavia.commonlib.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavia.basiclib.utils.DisplayUtil;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

class LoadMoreFooter extends FrameLayout {

    ImageView mCircleProgressBar;
    ProgressDrawable mProgressDrawable;
    TextView mTextView;

    public LoadMoreFooter(@NonNull Context context) {
        // Passes null attrs so both constructors run the same Init.
        this(context,null);
    }

    public LoadMoreFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public void setLoadMoreText(String text){
        if (mTextView != null){
            mTextView.setText(text);
        }
    }

    private void Init(Context context){
        setBackgroundColor(Color.WHITE);
        mCircleProgressBar = new ImageView(context);
        mTextView = new TextView(context);
        mCircleProgressBar.setLayoutParams(new FrameLayout.LayoutParams(
                DisplayUtil.dip2px(context, 18),
                DisplayUtil.dip2px(context, 18),
                Gravity.CENTER));
        // Sets the interpolator on the view's property animator so the fallback rotation in
        // loadProcessing turns at a constant speed.
        mCircleProgressBar.animate().setInterpolator(new LinearInterpolator());
        mProgressDrawable = new ProgressDrawable();
        // Opaque dark grey for the spinner; the text below uses a lighter opaque grey.
        mProgressDrawable.setColor(0xff666666);
        mCircleProgressBar.setImageDrawable(mProgressDrawable);
        mTextView.setText("");
        // The single-argument setTextSize uses sp units.
        mTextView.setTextSize(14);
        mTextView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,Gravity.CENTER));
        mTextView.setTextColor(0xffa0a0a0);
        mCircleProgressBar.setVisibility(GONE);
        mTextView.setVisibility(GONE);
        // The spinner is added last, so it draws above the text if both are visible.
        addView(mTextView);
        addView(mCircleProgressBar);
    }

    public void loadComplete() {
        // new Handler() binds to the calling thread's Looper, so callers must be on a thread that
        // has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDrawable != null) {
                    mProgressDrawable.stop();
                } else {
                    // Fallback path when there is no drawable: it animates the rotation back to 0
                    // over 300 ms.
                    mCircleProgressBar.animate().rotation(0).setDuration(300);
                }
                setVisibility(GONE);
                mCircleProgressBar.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);
            }
        },500);
    }

    public void loadProcessing(){
        mTextView.setVisibility(GONE);
        mCircleProgressBar.setVisibility(VISIBLE);
        if (mProgressDrawable != null) {
            mProgressDrawable.start();
        } else {
            // Fallback spin: 36000 degrees over 100000 ms is 0.36 degrees per ms, one full turn
            // every 1000 ms, for 100 seconds.
            mCircleProgressBar.animate().rotation(36000).setDuration(100000);
        }
    }
}
