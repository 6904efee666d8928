/*
 * Scales a bitmap, then blurs a mutable ARGB_8888 copy with a sliding-window box average, first
 * along rows and then along columns, over all four channels. The singleton holds no state, so one
 * instance serves every caller.
 */
package com.allevio.module_common_business.utils

import android.content.Context
import android.graphics.Bitmap

/**
 * Blurs in plain code (two box-blur passes), so it needs no RenderScript.
 */
class BlurBitmapUtil private constructor() {

    companion object {
        private val INSTANCE = BlurBitmapUtil()

        fun instance() = INSTANCE
    }

    /**
     * Scales the bitmap to outWidth x outHeight (its own size when those are not positive) and blurs
     * it with a radius of blurRadius px, kept within 1..25.
     */
    fun blurBitmap(context: Context, bitmap: Bitmap, blurRadius: Float, outWidth: Int, outHeight: Int): Bitmap {
        val w = if (outWidth > 0) outWidth else bitmap.width
        val h = if (outHeight > 0) outHeight else bitmap.height
        // The copy is mutable, which setPixels below requires.
        val out = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true)
        // The radius is truncated, then clamped: 7.9 gives 7, 0.5 gives 1, 40 gives 25.
        val r = blurRadius.toInt().coerceIn(1, 25)
        val pixels = IntArray(w * h)
        val temp = IntArray(w * h)
        out.getPixels(pixels, 0, w, 0, 0, w, h)
        pass(pixels, temp, w, h, r, true)
        // The rows pass writes into temp and the columns pass writes back into pixels, so the
        // result ends in pixels.
        pass(temp, pixels, w, h, r, false)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    private fun pass(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val len = if (horizontal) w else h
        // Window width in pixels: r = 3 averages 7 pixels.
        val n = 2 * r + 1
        for (line in 0 until (if (horizontal) h else w)) {
            // Indexes are clamped to the line, so positions past either end repeat the edge pixel.
            val at = { i: Int -> src[if (horizontal) line * w + i.coerceIn(0, len - 1) else i.coerceIn(0, len - 1) * w + line] }
            val sum = IntArray(4)
            // Primes the sums with the window around position 0.
            for (i in -r..r) add(sum, at(i), 1)
            for (i in 0 until len) {
                dst[if (horizontal) line * w + i else i * w + line] =
                    (sum[0] / n shl 24) or (sum[1] / n shl 16) or (sum[2] / n shl 8) or (sum[3] / n)
                // Slides the window one step: the pixel at i - r leaves and the one at i + r + 1
                // enters, keeping exactly n pixels summed.
                add(sum, at(i - r), -1)
                add(sum, at(i + r + 1), 1)
            }
        }
    }

    private fun add(sum: IntArray, p: Int, sign: Int) {
        // ushr keeps alpha unsigned; shr would carry the sign bit into it.
        sum[0] += sign * (p ushr 24)
        sum[1] += sign * (p shr 16 and 0xff)
        sum[2] += sign * (p shr 8 and 0xff)
        sum[3] += sign * (p and 0xff)
    }
}
