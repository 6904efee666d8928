/*
 * Banner that pages through caller-supplied views in a ViewPager, with a row of dots marking the
 * current page. A self-rescheduling runnable advances the page every 3 s, but it is posted only
 * while auto-play is on, there is more than one page and the view is attached. A touch cancels it
 * until the finger lifts, and restartAutoPlay always removes the pending run first so only one is
 * ever queued.
 */
package com.allevio.module_common_business.widget.KaiBanner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * Pages through the given views with dots for the current page. With auto-play on it turns to the
 * next page (wrapping round) every 3 s, pausing while it is touched.
 */
class KaiBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Public so callers can reach the pager directly.
     */
    val viewPager = ViewPager(context)
    private val dots = LinearLayout(context)
    /**
     * setData copies the list it is given, so later changes to the caller's list are not seen.
     */
    private var pages: List<View> = emptyList()
    private var autoPlayAble = false
    private val density = resources.displayMetrics.density
    private val autoPlay = object : Runnable {
        override fun run() {
            // Wraps to the first page: with 3 pages, item 2 goes to 0.
            viewPager.currentItem = (viewPager.currentItem + 1) % pages.size
            // Posts itself again, so one run keeps the cycle going until removeCallbacks.
            postDelayed(this, INTERVAL)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The dots sit 8 dp above the bottom edge, centred.
        addView(dots, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = (8 * density).toInt() })
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Keeps the dots in step with swipes and auto-play.
            override fun onPageSelected(position: Int) = showDot(position)
        })
    }

    fun setAutoPlayAble(autoPlayAble: Boolean) {
        this.autoPlayAble = autoPlayAble
        restartAutoPlay()
    }

    fun setData(views: List<View>) {
        pages = ArrayList(views)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = pages[position]
                (page.parent as? ViewGroup)?.removeView(page)
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        dots.removeAllViews()
        // One page or none shows no dots.
        if (pages.size > 1) {
            // Dots are 6 dp wide with 3 dp on each side.
            val size = (6 * density).toInt()
            repeat(pages.size) {
                dots.addView(View(context).apply { background = GradientDrawable().apply { shape = GradientDrawable.OVAL } },
                    LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
            }
        }
        // A new adapter starts on page 0, so the first dot is lit.
        showDot(0)
        restartAutoPlay()
    }

    private fun showDot(selected: Int) {
        for (i in 0 until dots.childCount) {
            (dots.getChildAt(i).background as GradientDrawable).setColor(if (i == selected) Color.WHITE else Color.argb(128, 255, 255, 255))
        }
    }

    private fun restartAutoPlay() {
        removeCallbacks(autoPlay)
        // The check on being attached keeps the runnable from being posted while the banner is off
        // screen.
        if (autoPlayAble && pages.size > 1 && isAttachedToWindow) postDelayed(autoPlay, INTERVAL)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartAutoPlay()
    }

    override fun onDetachedFromWindow() {
        // Stops the cycle so it does not run while detached.
        removeCallbacks(autoPlay)
        super.onDetachedFromWindow()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // Touching pauses auto-play; lifting or cancelling restarts the full 3 s wait.
            MotionEvent.ACTION_DOWN -> removeCallbacks(autoPlay)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> restartAutoPlay()
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        private const val INTERVAL = 3000L
    }
}
