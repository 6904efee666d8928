/*
 * Draws a five-star rating bar and, when editable, lets a touch pick the rating. setScore clamps
 * the value to 0..5 and redraws. onDraw builds one star path at the top-left corner and stamps it
 * into five slots, grey first, then amber clipped to the share of the score that falls on that
 * star. onTouchEvent turns the touch x into a whole score, stores it through setScore and reports
 * it to the listener.
 */
package com.allevio.module_common_business.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Five stars showing a score of 0..5 (fractions fill part of a star). While isEdit is true a touch
 * sets a whole score of 1..5 and tells the ChangeListener.
 */
class StarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var isEdit = true
    private var score = 0f
    private var changeListener: ChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val star = Path()
    private val starSize = 18 * resources.displayMetrics.density
    private val gap = 4 * resources.displayMetrics.density

    fun setScore(score: Float) {
        this.score = score.coerceIn(0f, 5f)
        invalidate()
    }

    fun setScore(score: Int) = setScore(score.toFloat())

    fun setChangeListener(listener: ChangeListener) {
        changeListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width asks for five stars and the four gaps between them, plus padding; resolveSize
        // then honours the parent's limit.
        setMeasuredDimension(
            resolveSize((5 * starSize + 4 * gap).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(starSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        star.reset()
        val r = starSize / 2
        // Ten points alternate between the outer radius and 0.45 of it, so the outline has five
        // tips and five inner corners.
        for (i in 0 until 10) {
            val radius = if (i % 2 == 0) r else r * 0.45f
            // Steps of 36 degrees start at -90 degrees, so point 0 is the top tip and the star
            // points up.
            val angle = Math.PI * (i / 5.0 - 0.5)
            val x = r + (radius * Math.cos(angle)).toFloat()
            val y = r + (radius * Math.sin(angle)).toFloat()
            if (i == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
        for (i in 0 until 5) {
            canvas.save()
            canvas.translate(paddingLeft + i * (starSize + gap), paddingTop.toFloat())
            paint.color = Color.rgb(221, 221, 221)
            canvas.drawPath(star, paint)
            // For score 3.5, stars 0 to 2 get fill 1, star 3 gets 0.5 (clipped to its left half),
            // and star 4 gets 0 and stays grey.
            val fill = (score - i).coerceIn(0f, 1f)
            if (fill > 0) {
                canvas.clipRect(0f, 0f, starSize * fill, starSize)
                paint.color = Color.rgb(255, 183, 0)
                canvas.drawPath(star, paint)
            }
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false also declines ACTION_DOWN, so a read-only bar gets no later events and
        // the touch goes to the parent.
        if (!isEdit) return false
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // Each slot is a star plus its trailing gap. A touch 2.3 slots in truncates to 2,
            // giving score 3. Touches left of the padding truncate to 0, giving 1.
            val newScore = ((event.x - paddingLeft) / (starSize + gap)).toInt().plus(1).coerceIn(1, 5)
            // Moving within the same star does not report the same score again.
            if (newScore.toFloat() != score) {
                setScore(newScore)
                changeListener?.Change(newScore)
            }
        }
        return true
    }

    interface ChangeListener {
        fun Change(newscore: Int)
    }
}
