/*
 * Binds one banner page. createView makes a centre-cropped ImageView, and UpdateUI fills it from a
 * URL string through Glide and wires a click that reports the page position to
 * onHolderClickListener. UpdateUI works on the view made by createView, so createView must run
 * first. Empty or null data shows the default background and leaves the view with no click
 * handling.
 */
package com.dratavia.uikit.widget.viewpager.convenientbanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dratavia.uikit.R;
import com.dratavia.uikit.widget.viewpager.convenientbanner.holder.Holder;

public class NetworkImageHolderView implements Holder<String> {
    /**
     * Created once in createView and reused by every later UpdateUI call.
     */
    private ImageView imageView;
    /**
     * Hold the context and data from the most recent UpdateUI call.
     */
    private String bannerData;
    private Context holderContext;
    private onHolderClickListener onHolderClickListener;

    public void setOnHolderClickListener(NetworkImageHolderView.onHolderClickListener onHolderClickListener) {
        this.onHolderClickListener = onHolderClickListener;
    }

    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new ImageView(context.getApplicationContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, final int position, String data) {
        this.holderContext = context;
        this.bannerData = data;
        if (data == null || TextUtils.isEmpty(data)) {
            // Cancels any load still aimed at this view, so an earlier image cannot arrive later
            // and replace the default background.
            Glide.with(context).clear(imageView);
            imageView.setOnClickListener(null);
            imageView.setImageResource(R.drawable.default_bg);
        } else {

            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg);

            // Checks for the substring case-insensitively, so "photo.GIF" lowercases to
            // "photo.gif" and loads as an animated GIF. Locale.ROOT keeps the lowercasing the same
            // whatever the device language.
            if (data.toLowerCase(Locale.ROOT).contains(".gif")) {
                Glide.with(context).asGif().load(data).apply(requestOptions).into(imageView);
            } else {
                // Non-GIF images are decoded to a Bitmap and set on the view. The placeholder and
                // error image are shown while loading and on failure.
                Glide.with(context).asBitmap().load(data).apply(requestOptions).into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }
                });

            }

            // The listener captures this call's position, and the next UpdateUI replaces it. With
            // no holder listener set, a click does nothing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onHolderClickListener != null) {
                        onHolderClickListener.onClick(position);
                    }
                }
            });

        }

    }


    /**
     * Implemented by callers to receive the position of the clicked banner page.
     */
    public interface onHolderClickListener {
        void onClick(int position);
    }

}
