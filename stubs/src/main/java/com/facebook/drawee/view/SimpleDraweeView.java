// Stands in for Fresco's SimpleDraweeView: an ImageView that loads its controller's uri with Glide
// (GIFs play) and tells the controller's listener onFinalImageSet (with the Animatable, if any) or onFailure.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

public class SimpleDraweeView extends ImageView {
    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy(this);
    private DraweeController controller;

    public SimpleDraweeView(Context context) { this(context, null); }

    public SimpleDraweeView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!Fresco.hasBeenInitialized()) throw new NullPointerException("SimpleDraweeView was not initialized!");
    }

    public GenericDraweeHierarchy getHierarchy() { return hierarchy; }

    public DraweeController getController() { return controller; }

    public void setController(DraweeController c) {
        controller = c;
        if (c == null) return;
        BaseControllerListener<? super ImageInfo> listener = c.getListener();
        // Glide starts GIFs by itself, whereas Fresco leaves an animation stopped unless auto-play
        // is set or the listener starts the Animatable.
        Glide.with(this).load(c.getUri()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null && controller == c) listener.onFailure(c.getId(), e);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable d, Object model, Target<Drawable> target, DataSource source, boolean isFirstResource) {
                if (listener != null && controller == c) {
                    // The size is that of Glide's drawable, which Glide may downsample to fit this
                    // view, so it can be smaller than the size Fresco reports.
                    ImageInfo info = new ImageInfo() {
                        @Override
                        public int getWidth() { return d.getIntrinsicWidth(); }

                        @Override
                        public int getHeight() { return d.getIntrinsicHeight(); }
                    };
                    listener.onFinalImageSet(c.getId(), info, d instanceof Animatable ? (Animatable) d : null);
                }
                return false;
            }
        }).into(this);
    }
}
