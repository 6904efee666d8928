package com.allevio.module_common_business.widget.ZoomImage;

import android.widget.ImageView;

/**
 * Interface for when the area outside the photo has been tapped
 */
public interface OnOutsidePhotoTapListener {
    /**
     * A callback to receive a notification when the user taps outside of the photo.
     *
     * @param view  - View the user tapped.
     */
    void onOutsidePhotoTap(ImageView view);
}
