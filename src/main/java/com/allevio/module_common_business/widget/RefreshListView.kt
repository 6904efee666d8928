/*
 * Wraps a RecyclerView in a pull-to-refresh layout and stacks an empty-state view and an error
 * view over it inside one FrameLayout. initView builds the list with a vertical
 * LinearLayoutManager, then initEmptyDisplay inflates both overlays hidden. Callers supply the
 * adapter and switch the overlays with showEmptyDisplay, controlContentEmpty and
 * showLayoutContent.
 */
package com.allevio.module_common_business.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.allevio.module_common_business.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class RefreshListView : SmartRefreshLayout {

    var flEmpty: Void? = null
    var flError: Void? = null
    var rootLayout: FrameLayout? = null
    private var listView: RecyclerView? = null

    /**
     * Renames the generated JVM getter so it does not clash with the explicit getEmptyTips()
     * below. The tip text is copied into the empty view only when controlContentEmpty runs.
     */
    @get:JvmName("emptyTipsProperty")
    var emptyTips = "暂无数据" //空页面提示语
    fun getEmptyTips() = emptyTips
    private var emptyView: View? = null
    private var errorView: View? = null

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        rootLayout = FrameLayout(context)
        listView = RecyclerView(context)
        listView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        listView?.layoutManager = LinearLayoutManager(context)
        rootLayout?.addView(listView)
        // The FrameLayout is the refresh layout's single content child; the list, empty and error
        // views all live inside it.
        addView(rootLayout)
        initEmptyDisplay()
    }

    private fun initEmptyDisplay() {
        // Inflated with no parent, so the layout root's own params are dropped and lp is passed to
        // addView instead.
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_common_empty, null)
        errorView = LayoutInflater.from(context).inflate(R.layout.status_view_layout_error, null)
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Added after the list, so when visible they draw over it, with the error view above the
        // empty view.
        rootLayout?.addView(emptyView, lp)
        rootLayout?.addView(errorView, lp)
    }

    fun showEmptyDisplay(tips: String) {
    }

    /**
     * 显示空页面
     */
    fun showEmptyDisplay() {
        // Leaves errorView as it is; showLayoutContent hides both overlays.
        emptyView?.visibility = View.VISIBLE
    }

    /**
     * 显示内容展示
     */
    fun showLayoutContent() {
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
    }

    /**
     * Copies emptyTips into the txt_none label on every call, then shows the empty view for true
     * and hides it for false. It does nothing if emptyView is null.
     */
    fun controlContentEmpty(isEmpty: Boolean) {
        if (emptyView != null) {
            val view = emptyView!!.findViewById<TextView>(R.id.txt_none)
            view.text = emptyTips
            if (isEmpty) {
                emptyView?.visibility = View.VISIBLE
            } else {
                emptyView?.visibility = View.GONE
            }
        }
    }

    /**
     * When refresh is disabled, the listener is not registered at all. Turning refresh on later
     * with setEnableRefresh alone therefore needs a second setOnRefreshListener call.
     */
    fun setOnRefreshListener(enableRefresh: Boolean, listener: OnRefreshListener) {
        setEnableRefresh(enableRefresh)
        if (enableRefresh) {
            setOnRefreshListener(listener)
        }
    }

    fun setAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        listView?.adapter = adapter
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        listView?.layoutManager = layoutManager
    }

    /**
     * The !! throws only if listView is null, and initView sets it in every constructor.
     */
    val realListView: RecyclerView
        get() = listView!!
}
