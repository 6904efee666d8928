/*
 * A single row with an optional left icon, left text, right text and a divider line, laid out from
 * custome_view_person_center_item. The constructor inflates the layout into this view, reads the
 * attributes into fields, and then initView finds the child views and shows or hides each one from
 * those fields. The order matters: initView needs the inflated children and the values that
 * initAttrs has already stored. Afterwards only the right text can be changed, through
 * setRightStr.
 */
package com.dratavia.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavia.uikit.R;

public class PersonalCenterItemView extends FrameLayout {
    private boolean hasLeftImage;
    private boolean hasLine;
    private ImageView leftImageView;
    private Drawable leftImageDrawable = null;
    private TextView leftTxt;
    private TextView rightTxt;
    private String leftStr = null;
    private String rightStr = null;
    private View line;

    public PersonalCenterItemView(@NonNull Context context) {
        this(context, null);
    }

    public PersonalCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public PersonalCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.custome_view_person_center_item, this);
        initAttrs(context, attrs);
        initView();
    }

    /**
     * The icon is shown only when there is a drawable and has_left_image is true. Each text view
     * is hidden when its string is null, and the line follows hasLine.
     */
    private void initView() {
        leftImageView = (ImageView) findViewById(R.id.person_item_image);
        leftTxt = (TextView) findViewById(R.id.person_item_left_txt);
        rightTxt = (TextView) findViewById(R.id.person_item_right_txt);
        line = findViewById(R.id.person_item_line);

        if (leftImageDrawable != null) {
            if (hasLeftImage) {
                leftImageView.setVisibility(VISIBLE);
                leftImageView.setImageDrawable(leftImageDrawable);
            } else {
                leftImageView.setVisibility(GONE);
            }
        } else {
            leftImageView.setVisibility(GONE);
        }

        if (leftStr != null) {
            leftTxt.setText(leftStr);
            leftTxt.setVisibility(VISIBLE);
        } else {
            leftTxt.setVisibility(GONE);
        }

        if (rightStr != null) {
            rightTxt.setText(rightStr);
            rightTxt.setVisibility(VISIBLE);
        } else {
            rightTxt.setVisibility(GONE);
        }

        if (hasLine) {
            line.setVisibility(VISIBLE);
        } else {
            line.setVisibility(GONE);
        }

    }

    /**
     * Uses the same show/hide rule as initView, but does not update the rightStr field.
     */
    public void setRightStr (String rightStr){
        if (rightStr != null) {
            rightTxt.setText(rightStr);
            rightTxt.setVisibility(VISIBLE);
        } else {
            rightTxt.setVisibility(GONE);
        }
    }

    /**
     * Missing drawable and text attributes come back null, which hides those views. has_left_image
     * and line default to true, so the icon and line show unless turned off.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PersonalCenterItemView);
        leftImageDrawable = typedArray.getDrawable(R.styleable.PersonalCenterItemView_left_image);
        leftStr = typedArray.getString(R.styleable.PersonalCenterItemView_left_txt);
        rightStr = typedArray.getString(R.styleable.PersonalCenterItemView_right_txt);
        hasLeftImage = typedArray.getBoolean(R.styleable.PersonalCenterItemView_has_left_image, true);
        hasLine = typedArray.getBoolean(R.styleable.PersonalCenterItemView_line,true);
        typedArray.recycle();
    }

}
