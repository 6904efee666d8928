/*
 * Builds a horizontal, vertically centered row with a text label followed by an arrow image,
 * configured from the MoreButton styleable attributes. The constructor reads text, size, image and
 * color, builds both child views and adds the text first so it sits left of the arrow. setText and
 * setTextSize later update the label directly.
 */
package com.dratavia.uikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavia.basiclib.utils.DisplayUtil;

public class MoreButton extends LinearLayout {
    private TextView txtView;
    String text;
    /**
     * Held in pixels, both when read from attributes and when passed to setTextSize.
     */
    int textSize;
    private int textColor;
    private ImageView imgArrow;

    public TextView getTxtView() {
        return txtView;
    }

    public MoreButton(Context context) {
        this(context, null);

    }

    public MoreButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private int ImageResId;

    public MoreButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MoreButton);
        text = ta.getString(R.styleable.MoreButton_text);
        // Without a textSize attribute the default is 12sp converted with the display metrics and
        // truncated to int; with a scaled density of 2 that is 24 px.
        textSize = ta.getDimensionPixelSize(R.styleable.MoreButton_textSize, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
        ImageResId = ta.getResourceId(R.styleable.MoreButton_rightImage, R.drawable.icon_right_arrow);
        textColor = ta.getColor(R.styleable.MoreButton_textColor, getResources().getColor(R.color.color_main_font));
        txtView = new TextView(context);
        imgArrow = new ImageView(context);
        imgArrow.setImageResource(ImageResId);
        LayoutParams imgLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgLp.leftMargin = DisplayUtil.dip2px(context, 6f);
        imgArrow.setLayoutParams(imgLp);
        // An absent or empty text attribute leaves the label blank.
        if (!TextUtils.isEmpty(text)) {
            txtView.setText(text);
        }
        txtView.setTextColor(textColor);
        addView(txtView);
        addView(imgArrow);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Recycled only after all attributes are read, since the TypedArray must not be used
        // afterwards.
        ta.recycle();
    }

    public void setText(String text) {
        this.text = text;
        txtView.setText(text);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
