/*
 * Builds and shows a PopupWindow anchored to a view. It is set up through chained setters that
 * each return this, and showPopUp reads all of them at call time. showPopUp inflates either a
 * custom layout, handed back through OnDealCustomLayout, or a list layout whose RecyclerView is
 * filled by PopupDefaultAdapter. A tapped row is reported through OnOutputSource and closes the
 * window. The window then either drops below the anchor or sits centered above it.
 */
package com.allevio.module_common_business.utils.popup

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.R

class PopupManager(private val context: Context){

    companion object {
        /**
         * Type constants pick the content showPopUp builds. Orientation constants are compared
         * only with the oritention field, so their values can overlap the type values.
         */
        const val TYPE_LIST = 0x01

        const val TYPE_NORMAL = 0x02

        const val TYPE_CUSTOM = 0x03

        const val TYPE_ORITENTION_UP = 0x01

        const val TYPE_ORITENTION_DOWN = 0x02
    }

    private var popupWindow:PopupWindow? = null

    /**
     * Optional; when it is null, both the custom-layout hook and row selection callbacks are
     * skipped.
     */
    private var mOnPopOutputListener: OnOutputPopListener ?= null

    private var type = TYPE_CUSTOM

    private var layoutId = -1

    private var oritention = TYPE_ORITENTION_DOWN

    /**
     * Width in pixels after setWidth converts from dp; -1 makes the window match the parent width.
     */
    private var popWidth = -1

    private var itemLayoutId = -1

    private var showChosen = true

    /**
     * Index of the highlighted row. It is copied into the adapter when showPopUp runs, so it must
     * be set before that call.
     */
    private var defaultOption = 0

    private var mDataSource: List<PopupEntity> ?= null

    interface OnOutputPopListener{
        fun OnOutputSource(output:Any,position:Int)
        fun OnDealCustomLayout(root:View)
    }

    fun setShowChosen(showChosen:Boolean):PopupManager{
        this.showChosen = showChosen
        return this
    }

    fun setWidth(width:Float): PopupManager {
        this.popWidth = DisplayUtil.dip2px(context,width)
        return this
    }

    fun setItemLayoutId(layout:Int): PopupManager {
        this.itemLayoutId = layout
        return this
    }

    fun setOritention(oritention:Int):PopupManager{
        this.oritention = oritention
        return this
    }

    fun setType(type:Int):PopupManager{
        this.type = type
        return this
    }

    fun setDataSource(dataSource:List<PopupEntity>): PopupManager {
        this.mDataSource = dataSource
        return this
    }

    fun setDefaultOption(index:Int):PopupManager{
        this.defaultOption = index
        return this
    }

    fun setLayoutId(layoutId:Int): PopupManager {
        this.layoutId = layoutId
        return this
    }

    fun setOnOutPutPopListener(listener: OnOutputPopListener): PopupManager {
        mOnPopOutputListener = listener
        return this
    }

    /**
     * Each call builds a new PopupWindow and replaces the stored reference. Row clicks and the
     * empty-area tap therefore dismiss the most recent window.
     */
    fun showPopUp(baseView:View){
        var inflate:View ? = null
        when(type){
            TYPE_CUSTOM ->{
                // Custom mode has no fallback layout, so a missing layoutId fails before anything
                // is inflated.
                if(layoutId == -1) throw RuntimeException("Using custom layout must call setLayoutId() at first")
                 inflate = LayoutInflater.from(context).inflate(layoutId, null)

                mOnPopOutputListener?.OnDealCustomLayout(inflate)
            }
            TYPE_LIST ->{
                if(mDataSource == null) throw RuntimeException("Using list layout must call setDataSource() at first")
                // In list mode layoutId is optional, but a custom layout must still contain a
                // RecyclerView with id rl_pop, because the adapter is assigned to the lookup
                // result directly.
                inflate = if(layoutId == -1) LayoutInflater.from(context).inflate(R.layout.common_popup_type_list, null) else  View.inflate(context,layoutId,null)
                val listView = inflate.findViewById<RecyclerView>(R.id.rl_pop)
                val popupDefaultAdapter = PopupDefaultAdapter(context, mDataSource!!, if(itemLayoutId == -1) R.layout.common_item_default_popup else itemLayoutId,defaultOption,showChosen)
                listView.adapter = popupDefaultAdapter
                popupDefaultAdapter.notifyDataSetChanged()
                popupDefaultAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener{
                    override fun onLongClick(itemLayoutId: Int, position: Int) {
                    }

                    // The position indexes the current mDataSource, and the window closes after
                    // the listener runs.
                    override fun onItemClick(itemLayoutId: Int, position: Int) {
                        mDataSource?.let {
                            mOnPopOutputListener?.OnOutputSource(it[position],position)
                        }
                        popupWindow?.dismiss()
                    }
                })

            }
        }
        inflate?.let {
            // In either mode, a view with id vie_empty acts as a tap-to-close area.
            it.findViewById<View>(R.id.vie_empty)?.let {
                it.setOnClickListener {
                    if(popupWindow != null && popupWindow!!.isShowing){
                        popupWindow!!.dismiss()
                    }

                }
            }
        }
        // Height always wraps content; the final true makes the window focusable.
        popupWindow = PopupWindow(inflate, if(popWidth == -1) ViewGroup.LayoutParams.MATCH_PARENT else popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Measuring before showing gives the size needed to place the upward popup. With no fixed
        // width, the content reports its natural width.
        inflate?.measure(if(popWidth == -1) View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) else View.MeasureSpec.makeMeasureSpec(popWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        popupWindow?.setOutsideTouchable(true);
        popupWindow?.isFocusable = true
        popupWindow?.update()
        if(oritention == TYPE_ORITENTION_DOWN){
            popupWindow?.showAsDropDown(baseView)
        }else{
            val measuredWidth = inflate?.measuredWidth ?: 0
            val measuredHeight = inflate?.measuredHeight ?: 0
            var location = IntArray(2)
            baseView.getLocationOnScreen(location)
            // A zero measured width falls back to popWidth. If that is -1, integer division makes
            // the pw/2 offset zero.
            val pw: Int; pw =if(measuredWidth != 0) measuredWidth else popWidth
            // Example: anchor x=100, width 200, pw=160 gives x=100+100-80=120. With height 200,
            // the top sits 130 px above the anchor's top, so the popup overlaps the anchor by 70
            // px.
            popupWindow?.showAtLocation(baseView.rootView,Gravity.NO_GRAVITY, location[0] + baseView.width/2 - pw/2,location[1] - (measuredHeight* 0.65).toInt());
        }
    }

}
