/*
 * Shows a list of image URLs in a swipeable pager that grows into view when opened. The caller
 * passes the list and start index through static fields in startActivity. initView builds the
 * adapter from that list and starts the zoom animation, and initData then moves to the start page.
 */
package com.allevio.module_common_business.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.dratavia.commonlib.BaseActivity;
import com.allevio.module_common_business.R;
import com.allevio.module_common_business.utils.ActivityUtils;
import com.allevio.module_common_business.widget.ImageBrowseAdapter;

import java.util.List;

/**
 * 图片浏览
 * ImageBrowseActivity
 */
public class ImageBrowseActivity extends BaseActivity {

    private ViewPager mViewPager;
    private ImageBrowseAdapter imageBrowseAdapter;
    private static List<String> broImageList;
    private static int broPosition;

    /**
     * The static fields are set after the launch request, which works because Android creates the
     * new activity later, once this call has returned.
     */
    public static void startActivity(Activity activity, List<String> mImageList, int mPosition) {
        ActivityUtils.startActivity(activity, ImageBrowseActivity.class);
        broImageList = mImageList;
        broPosition = mPosition;
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_image_browse;
    }

    @Override
    public void initView() {
        setTitleText("查看大图");
        mViewPager = (ViewPager) $(R.id.ac_image_browse_view_pager);
        imageBrowseAdapter = new ImageBrowseAdapter(broImageList, this);
        mViewPager.setAdapter(imageBrowseAdapter);

        // The pager starts at scale 0 and animates to full size over 800 ms, so it grows out from
        // its centre.
        mViewPager.setScaleX(0);
        mViewPager.setScaleY(0);
        mViewPager.animate()
                .scaleY(1)
                .scaleX(1)
                .setDuration(800)
                .start();
    }

    @Override
    public void initData() {
        // Page 0 is already the pager's default, so only positions from 1 to size - 1 are applied,
        // and any other value leaves it on the first image.
        if (broPosition > 0 && broPosition < broImageList.size()) {
            mViewPager.setCurrentItem(broPosition);
        }
    }
}
