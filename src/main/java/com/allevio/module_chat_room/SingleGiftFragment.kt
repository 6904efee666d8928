/*
 * Shows one category of gifts as swipeable pages, each a grid of 2 rows by 4 columns, and keeps
 * one gift highlighted across pages and sibling fragments. The arguments hold a category type and
 * a JSON array of gifts; initData parses them and builds one RecyclerView page per eight gifts
 * inside the banner. Tapping a gift highlights it in its page's adapter and posts a chosen-gift
 * event on the bus. Each fragment that receives the event clears the highlight on its other pages,
 * or on all its pages when the gift's type differs from its own.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.uikit.widget.GridSpacingItemDecoration
import com.allevio.module_chat_room.model.SingleGiftEntity
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.widget.KaiBanner.KaiBanner

class SingleGiftFragment : BaseKaiheiFragment() {

    override fun onFirstView() {
    }

    var listStr: String? = null
    var type: String? = null
    val list: ArrayList<SingleGiftEntity> = ArrayList()
    val rows: Int = 2
    val columns: Int = 4
    /**
     * Holds one adapter per page in page order, so an index here equals the groupIndex carried in
     * chosen-gift events.
     */
    val adapterList: ArrayList<SingleGiftAdapter> = ArrayList()

    /**
     * The fragment's view must already exist here, because initBanner reaches the banner through
     * view!!, which throws if it is null.
     */
    override fun initData() {
        listStr = arguments?.getString(LIST)
        val fatherList = GsonUtils.fromJsonArray(listStr, SingleGiftEntity::class.java)
        type = arguments?.getString(TYPE)
        list.addAll(fatherList)
        initBanner(list)
    }

    private fun initBanner(list: ArrayList<SingleGiftEntity>) {
        val viewList = ArrayList<View>()

        viewList.clear()
        val pageCont = getPagerCount(list)
        for (i in 0 until pageCont) {
            val viewPagerItem = getViewPagerItem(i, list)
            viewList.add(viewPagerItem)
        }
        view!!.findViewById<KaiBanner>(R.id.banner_gift).setData(viewList)
        // Keeps every page in memory instead of recreating it, so the views built once here stay
        // in use.
        view!!.findViewById<KaiBanner>(R.id.banner_gift).viewPager.offscreenPageLimit = viewList.size
        //禁止父布局拦截滑动事件
        view!!.findViewById<KaiBanner>(R.id.banner_gift).viewPager.parent.requestDisallowInterceptTouchEvent(true)
    }

    /**
     * Fills page position with the slice from position*8 up to min((position+1)*8, size); for
     * example, 11 gifts give page 1 the slice 8 until 11, which is three items.
     */
    private fun getViewPagerItem(position: Int, list: List<SingleGiftEntity>): View {

        val refreshList = RecyclerView(mActivityCtx)
        refreshList.isNestedScrollingEnabled = false

        val subList: ArrayList<SingleGiftEntity> = ArrayList()
        val countNotVisibleItem = 0
        subList.addAll(
                list.subList(
                        position * (columns * rows - countNotVisibleItem),
                        if ((columns * rows - countNotVisibleItem) * (position + 1) > list.size) list.size else (columns * rows - countNotVisibleItem) * (position + 1)
                )
        )

        val flContainer = FrameLayout(mActivityCtx)
        val mAdapter = SingleGiftAdapter(mActivityCtx, subList, R.layout.chat_fragment_single_gift)
        val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        lp.marginStart = DisplayUtil.dip2px(mActivityCtx, 20f)
        lp.marginEnd = DisplayUtil.dip2px(mActivityCtx, 20f)
        refreshList.layoutParams = lp
        refreshList.adapter = mAdapter
        refreshList.layoutManager = GridLayoutManager(mActivityCtx, columns)
        // A new RecyclerView starts with no decorations, so this adds the spacing exactly once per
        // page.
        if (refreshList.itemDecorationCount < 1) {
            refreshList.addItemDecoration(GridSpacingItemDecoration(mActivityCtx, columns, 6))
        }
        mAdapter.notifyDataSetChanged()
        mAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            // The adapter has already stored chosenIndex, so this redraw shows the new highlight.
            // The event carries the gift and this page's index so that onEvent can clear the other
            // pages.
            override fun onItemClick(id: Int, itemPosition: Int) {
                mAdapter.notifyDataSetChanged()
                val event = BaseEvent.withType(EventConfig.CHAT_CHOSEN_GIFT)
                val params = HashMap<String, Any>()
                val current = subList[itemPosition]
                params.put("gift", current)
                params.put("groupIndex", position)
                event.setParams(params)
                RxBusHelper.post(event)
            }

            override fun onLongClick(id: Int, itemPosition: Int) {
            }
        })
        adapterList.add(mAdapter)

        val txt = TextView(mActivityCtx)
        txt.layoutParams = lp
        txt.gravity = Gravity.CENTER
        txt.setTextColor(ContextCompat.getColor(mActivityCtx, R.color.white_color))
        txt.text = "postion+$position"
        flContainer.addView(refreshList)
        refreshList.isNestedScrollingEnabled = false

        return flContainer

    }

    /**
     * Ceiling division by the page capacity of 8: 16 gifts give 2 pages, 17 give 3, and an empty
     * list gives 0.
     */
    private fun getPagerCount(list: ArrayList<SingleGiftEntity>): Int {
        val count = list.size
        val countNotVisibleItem = 0
        return if (count % (columns * rows - countNotVisibleItem) == 0) count / (columns * rows - countNotVisibleItem) else count / (columns * rows - countNotVisibleItem) + 1
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_vp_single_gift
    }

    override fun initView(p0: View?) {
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            EventConfig.CHAT_CHOSEN_GIFT -> {
                val params = baseEvent.params
                val data = params.get("gift") as SingleGiftEntity
                val groupIndex = params.get("groupIndex") as Int

                // A gift from another category clears every page. A gift from this category clears
                // every page except the one it came from, which already shows it.
                if (data.giftType != type) {
                    for (adapter in adapterList) {
                        adapter.resetAdapterPosition()
                    }
                } else {
                    for (size in adapterList.indices) {
                        if (size != groupIndex) {
                            adapterList[size].resetAdapterPosition()
                        }
                    }
                }
            }
        }
    }

    companion object {
        val TYPE = "type"
        val LIST = "list"

        /**
         * Use this factory to create the fragment, since initData reads TYPE and LIST only from
         * the arguments set here.
         */
        fun newInstance(type: String, list: String): SingleGiftFragment {
            val args = Bundle()
            args.putString(TYPE, type);
            args.putString(LIST, list);
            val fragment = SingleGiftFragment()
            fragment.arguments = args
            return fragment
        }
    }

    class SingleGiftAdapter(context: Context, list: MutableList<SingleGiftEntity>, layout: Int) :
            BaseAdapter<SingleGiftEntity>(context, list, layout) {

        /**
         * -1 means that nothing on this page is highlighted; otherwise the value is an index into
         * this page's sublist.
         */
        var chosenIndex = -1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]

            val imgGift: ImageView = getViewById(holder, R.id.img_gift)
            val txtGiftName: TextView = getViewById(holder, R.id.txt_gift_name)
            val txtGiftAmount: TextView = getViewById(holder, R.id.gift_amount)
            val llGift: LinearLayout = getViewById(holder, R.id.ll_gift)

            if (position == chosenIndex) {
                llGift.setBackgroundResource(R.drawable.bg_round_stroke_blue_nocontent_5)
            } else {
                llGift.setBackgroundDrawable(null)
            }

            imgGift.loadNetUrl(mContext, data.giftPic)
            txtGiftName.text = data.giftName
            txtGiftAmount.text = data.giftAmount.toString()


            holder.itemView.setOnClickListener {
                // Reads adapterPosition when the click happens instead of the bound position, so
                // the stored index matches where the item is now.
                chosenIndex = holder.adapterPosition
                mOnCommonItemClickListener?.onItemClick(BaseAdapter.DEFAULT_ID, holder.adapterPosition)
            }

        }

        /**
         * Clears this page's highlight and redraws it; onEvent calls this when the selection is
         * somewhere else.
         */
        fun resetAdapterPosition() {
            chosenIndex = -1
            notifyDataSetChanged()
        }
    }
}
