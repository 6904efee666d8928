/*
 * Glide bitmap transformation that blurs each loaded image by blurRadius through BlurBitmapUtil at
 * the requested output size.
 */
package com.allevio.module_common_business.utils

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class GlideBlurformation(private val context: Context, val blurRadius: Float) : BitmapTransformation() {


    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return BlurBitmapUtil.instance().blurBitmap(context, toTransform, blurRadius, outWidth, outHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Putting the radius into the cache key keeps blurs of different radii from sharing a disk
        // cache entry.
        messageDigest.update(("GlideBlurformation.blurRadius=$blurRadius").toByteArray(Charsets.UTF_8))
    }

}
