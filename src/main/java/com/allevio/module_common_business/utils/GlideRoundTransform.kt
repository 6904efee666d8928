/*
 * Glide transformation that centre-crops to the target size and then rounds the corners, with the
 * radius fixed in pixels when it is built. The cache key, equals and hashCode all depend only on
 * that pixel radius, so Glide reuses cached results only for the same radius.
 */
package com.allevio.module_common_business.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation: centre-crops to the target size and rounds the corners by radiusDp dp.
 */
class GlideRoundTransform(context: Context?, radiusDp: Int) : BitmapTransformation() {

    /**
     * dp to px: 8 dp at density 3 gives 24 px; a null context uses the system density.
     */
    private val radius = (radiusDp * (context?.resources ?: Resources.getSystem()).displayMetrics.density).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(pool, cropped, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Including the radius keeps results for different radii apart in the disk cache.
        messageDigest.update("GlideRoundTransform$radius".toByteArray())
    }

    override fun equals(other: Any?) = other is GlideRoundTransform && other.radius == radius

    override fun hashCode() = radius + 31
}
