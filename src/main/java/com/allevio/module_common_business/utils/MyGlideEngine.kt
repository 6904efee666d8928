/*
 * Implements Matisse's ImageEngine with Glide, so the picker loads its images through Glide. Full
 * images and GIFs are sized to the requested resizeX by resizeY at high priority. Thumbnails are
 * square resize-by-resize bitmaps, center-cropped under a placeholder.
 */
package com.allevio.module_common_business.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

/**
 *@Desc : Glide图片加载引擎
 */
class MyGlideEngine : ImageEngine {

    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri?) {
        // fitCenter keeps the whole image visible inside the requested size instead of cropping
        // it.
        val options = RequestOptions().override(resizeX, resizeY)
                .priority(Priority.HIGH)
                .fitCenter()
        Glide.with(context)
                .load(uri)
                .apply(options)
                .into(imageView)
    }

    override fun loadGifImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri?) {
        // No scale transform is set here, so GIF frames are drawn at the override size as Glide
        // decodes them.
        val options = RequestOptions().override(resizeX, resizeY)
                .priority(Priority.HIGH)
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(options)
                .into(imageView)
    }

    /**
     * Returning true lets the picker call loadGifImage for animated GIFs.
     */
    override fun supportAnimatedGif(): Boolean = true

    override fun loadGifThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri?) {
        // asBitmap below shows a still frame of the GIF, so grid cells stay static and match
        // loadThumbnail's crop.
        val options = RequestOptions()
                .placeholder(placeholder)
                .override(resize, resize)
                .centerCrop()
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView)
    }


    /**
     * Same pipeline as the GIF thumbnail: a square center crop of side resize, with the
     * placeholder shown until the bitmap arrives.
     */
    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri?) {
        val options = RequestOptions()
                .placeholder(placeholder)
                .override(resize, resize)
                .centerCrop()
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView)
    }
}
