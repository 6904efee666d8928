// Stands in for Fresco's ScalingUtils (its scale types, each mapped to an ImageView one).
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {
    public static final class ScaleType {
        public static final ScaleType FIT_CENTER = new ScaleType(ImageView.ScaleType.FIT_CENTER);
        public final ImageView.ScaleType imageViewScaleType;

        private ScaleType(ImageView.ScaleType type) { imageViewScaleType = type; }
    }
}
