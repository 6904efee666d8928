/*
 * Builds a horizontal segmented tab bar. setTitleList adds one equal-width TextView per title,
 * gives each an outline shape whose rounded corners depend on its position, and selects the first
 * tab. Clicks and setSelectedTabs both go through changeStatus, which restyles only the previously
 * selected tab and the newly selected one through focusColor, so seletedIndex must always match
 * the highlighted view. After that, a click notifies the OnTabClickListener and can move the
 * ViewPager given to setOnTabClickListener. Call setSelectedColor before setTitleList if the new
 * tabs should start with that colour.
 */
package com.dratavia.uikit.widget.tabLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavia.basiclib.utils.DisplayUtil;
import com.dratavia.uikit.R;

import java.util.ArrayList;
import java.util.List;

public class KaiTabLayout extends LinearLayout {
    /**
     * Holds the list passed to setTitleList, not a copy; setSelectedTabs checks indices against
     * its size.
     */
    private List<String> titleList;
    /**
     * Holds one TextView per title in the same order, so one index addresses both lists.
     */
    private List<TextView> viewList;
    /**
     * -1 means no tab is selected yet; changeStatus then skips restyling an old tab.
     */
    private int seletedIndex = -1;

    /**
     * Corner radius in raw pixels, not dp, used only on the outer corners of the first and last
     * tabs.
     */
    private int radius = 10;
    /**
     * Fills the selected tab, outlines every tab and colours the text of unselected tabs.
     */
    private int selectedColor;


    public KaiTabLayout(Context context) {
        this(context, null);
    }

    public KaiTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public KaiTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleList = new ArrayList<>();
        viewList = new ArrayList<>();
        // Reads the backgroundColor attribute of the KaiTabLayout styleable and falls back to the
        // color_main_font resource.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KaiTabLayout);
        selectedColor = ta.getColor(R.styleable.KaiTabLayout_backgroundColor, getResources().getColor(R.color.color_main_font));
        // The shapes take selectedColor, so they are built only after the colour has been read.
        initDrawable();
        ta.recycle();
    }

    /**
     * Builds six shapes, a filled selected one and an outline-only normal one for each of the
     * left, middle and right positions, all in selectedColor with a 0.5dp stroke.
     */
    private void initDrawable() {
        // RoundRectShape takes eight radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so this rounds only the two left corners.
        leftSelectedDrawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, null, null));
        leftSelectedDrawable.getPaint().setColor(selectedColor);
        leftSelectedDrawable.getPaint().setAntiAlias(true);
        leftSelectedDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        leftSelectedDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        leftNormalDrawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, null, null));
        leftNormalDrawable.getPaint().setColor(selectedColor);
        leftNormalDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        leftNormalDrawable.getPaint().setAntiAlias(true);
        leftNormalDrawable.getPaint().setStyle(Paint.Style.STROKE);

        // The radii round only the top-right and bottom-right corners.
        rightSelectedDrawable = new ShapeDrawable(new RoundRectShape(new float[]{0, 0, radius, radius, radius, radius, 0, 0}, null, null));
        rightSelectedDrawable.getPaint().setColor(selectedColor);
        rightSelectedDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        rightSelectedDrawable.getPaint().setAntiAlias(true);
        rightSelectedDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        rightNormalDrawable = new ShapeDrawable(new RoundRectShape(new float[]{0, 0, radius, radius, radius, radius, 0, 0}, null, null));
        rightNormalDrawable.getPaint().setColor(selectedColor);
        rightNormalDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        rightNormalDrawable.getPaint().setAntiAlias(true);
        rightNormalDrawable.getPaint().setStyle(Paint.Style.STROKE);

        // All radii are zero, so middle tabs are plain rectangles that meet their neighbours
        // flush.
        middleSelectedDrawable = new ShapeDrawable(new RoundRectShape(new float[]{0, 0, 0, 0, 0, 0, 0, 0}, null, null));
        middleSelectedDrawable.getPaint().setColor(selectedColor);
        middleSelectedDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        middleSelectedDrawable.getPaint().setAntiAlias(true);
        middleSelectedDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        middleNormalDrawable = new ShapeDrawable(new RoundRectShape(new float[]{0, 0, 0, 0, 0, 0, 0, 0}, null, null));
        middleNormalDrawable.getPaint().setColor(selectedColor);
        middleNormalDrawable.getPaint().setStrokeWidth(DisplayUtil.dip2px(getContext(), 0.5f));
        middleNormalDrawable.getPaint().setAntiAlias(true);
        middleNormalDrawable.getPaint().setStyle(Paint.Style.STROKE);
    }

    /**
     * One instance can be the background of several tabs at once; for example, every unselected
     * middle tab shares middleNormalDrawable.
     */
    ShapeDrawable leftSelectedDrawable, leftNormalDrawable, rightNormalDrawable, rightSelectedDrawable, middleNormalDrawable, middleSelectedDrawable;

    /**
     * Returns this for chaining. For a null or empty list no views are added, and
     * setSelectedTabs(0) stops at its range check, so nothing is selected.
     */
    public KaiTabLayout setTitleList(final List<String> titleList) {
        this.titleList = titleList;
        if (this.titleList != null && this.titleList.size() > 0) {
            for (int index = 0; index < this.titleList.size(); index++) {
                TextView textView = new TextView(getContext());
                textView.setText(titleList.get(index));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(selectedColor);

                textView.setGravity(Gravity.CENTER);
                // Position picks the shape: with three titles, index 0 gets the left shape, 1 the
                // middle one and 2 the right one. With a single title, index 0 passes the first
                // test, so only its left corners are rounded.
                if (index == 0) {
                    textView.setBackground(leftNormalDrawable);
                } else if (index == (this.titleList.size() - 1)) {
                    textView.setBackground(rightNormalDrawable);
                } else {
                    textView.setBackground(middleNormalDrawable);
                }


                // Copies the loop index so the anonymous listener can capture an effectively final
                // value.
                final int finalIndex = index;
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selection changes before the listener runs, so the listener sees the
                        // clicked tab already highlighted.
                        setSelectedTabs(finalIndex);
                        if (mOnTabClickListener != null) {
                            mOnTabClickListener.onTabClick(finalIndex);
                        }
                        // The pager is moved only when it is set and its adapter holds as many
                        // pages as there are titles. Otherwise a click changes just the tab bar
                        // and the listener.
                        if (innerViewPager != null && innerViewPager.getAdapter() != null
                                && innerViewPager.getAdapter().getCount() == titleList.size()) {
                            innerViewPager.setCurrentItem(finalIndex);
                        }
                    }
                });
                // Width 0 with weight 1 splits the bar's width equally among the tabs.
                LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                textView.setLayoutParams(lp);
                viewList.add(textView);
                addView(textView);
            }
        }
        setSelectedTabs(0);
        return this;
    }

    /**
     * Ignores indices outside 0 to size-1. Selecting from code neither calls the click listener
     * nor moves the pager.
     */
    public void setSelectedTabs(int index) {
        if (titleList == null || index < 0 || index > titleList.size() - 1) {
            return;
        }
        changeStatus(index, seletedIndex);
        seletedIndex = index;
    }

    /**
     * Does nothing when the index is unchanged, so clicking the selected tab again leaves it as it
     * is.
     */
    private void changeStatus(int currentIndex, int oldIndex) {
        if (currentIndex != oldIndex) {
            // Skips the old tab on the first selection, when the old index is still -1.
            if (oldIndex != -1) {
                TextView oldView = viewList.get(oldIndex);
                focusColor(oldIndex, oldView, false);
            }
            if (currentIndex != -1) {
                TextView currenView = viewList.get(currentIndex);
                focusColor(currentIndex, currenView, true);
            }
        }
    }

    /**
     * A selected tab gets white text on the filled shape, an unselected one gets selectedColor
     * text on the outline shape. The position test matches setTitleList's but uses the size of
     * viewList.
     */
    private void focusColor(int index, TextView textView, boolean isSelected) {
        int textColor;
        if (isSelected) {
            textColor = Color.parseColor("#FFFFFF");
        } else {
            textColor = selectedColor;
        }

        ShapeDrawable tempDrawable;
        if (index == 0) {
            if (isSelected) {
                tempDrawable = leftSelectedDrawable;
            } else {
                tempDrawable = leftNormalDrawable;
            }
        } else if (index == viewList.size() - 1) {
            if (isSelected) {
                tempDrawable = rightSelectedDrawable;
            } else {
                tempDrawable = rightNormalDrawable;
            }
        } else {
            if (isSelected) {
                tempDrawable = middleSelectedDrawable;
            } else {
                tempDrawable = middleNormalDrawable;
            }
        }
        textView.setBackground(tempDrawable);
        textView.setTextColor(textColor);
    }

    /**
     * Returns this for chaining. Tabs already shown keep their old shapes and text colour until a
     * selection change runs focusColor on them, which then applies the new shapes and colour.
     */
    public KaiTabLayout setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        // The shapes take the new colour too; tabs added later by setTitleList use them.
        initDrawable();
        return this;
    }

    /**
     * Either may be null; the click handler checks each before using it.
     */
    OnTabClickListener mOnTabClickListener;
    ViewPager innerViewPager;

    public interface OnTabClickListener {
        public void onTabClick(int position);
    }

    /**
     * Also clears any ViewPager set earlier, so clicks stop moving a pager.
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        setOnTabClickListener(onTabClickListener, null);
    }

    /**
     * Replaces both the listener and the pager; passing null for either turns that part of the
     * click handling off.
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener, ViewPager viewPager) {
        this.mOnTabClickListener = onTabClickListener;
        innerViewPager = viewPager;
    }
}
