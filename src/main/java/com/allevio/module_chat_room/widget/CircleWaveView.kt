package com.allevio.module_chat_room.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.View

/**
 * 麦位说话时头像外的声波：几道圆环从头像边缘向外扩散并淡出，可见时一直循环
 */
class CircleWaveView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#8FD3FF")
        strokeWidth = 2 * context.resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val maxRadius = minOf(cx, cy) - paint.strokeWidth
        // Rings start at the avatar's edge (55 of 60 dp) and grow to the view's edge.
        val minRadius = maxRadius * 55 / 60
        val now = SystemClock.uptimeMillis()
        for (i in 0 until WAVES) {
            // Each ring is a third of a period behind the one before it.
            val progress = ((now + i * PERIOD / WAVES) % PERIOD) / PERIOD.toFloat()
            paint.alpha = (255 * (1 - progress)).toInt()
            canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * progress, paint)
        }
        // Showing the view again (setVisibility) redraws it, which restarts the loop.
        if (visibility == VISIBLE) {
            postInvalidateOnAnimation()
        }
    }

    companion object {
        private const val WAVES = 3
        private const val PERIOD = 1500L
    }
}
