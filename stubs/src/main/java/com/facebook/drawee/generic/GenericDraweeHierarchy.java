// Stands in for Fresco's GenericDraweeHierarchy: how a SimpleDraweeView scales its image.
package com.facebook.drawee.generic;

import android.widget.ImageView;
import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {
    private final ImageView view;
    private ScalingUtils.ScaleType scaleType;

    public GenericDraweeHierarchy(ImageView view) { this.view = view; }

    /**
     * Null until set in this stub, while Fresco's hierarchies default to CENTER_CROP.
     */
    public ScalingUtils.ScaleType getActualImageScaleType() { return scaleType; }

    public void setActualImageScaleType(ScalingUtils.ScaleType type) {
        scaleType = type;
        view.setScaleType(type.imageViewScaleType);
    }
}
