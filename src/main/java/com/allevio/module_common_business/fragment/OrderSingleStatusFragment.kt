/*
 * Shows a paged, pull-to-refresh list of orders filtered by one order type and one status, and
 * draws each order as a row. initData reads type and status from the arguments and builds the
 * adapter over mDatas. initView wires pull-to-refresh, which resets page to 0, and load-more,
 * which keeps it. onFirstView and the order-list update event call getOrderListInfo. That method
 * fetches one page off the main thread, drops stale replies, clears mDatas on page 0, appends the
 * rows, advances page and notifies the adapter, which picks labels and actions from the type, the
 * complaint flag and the status code.
 */
package com.allevio.module_common_business.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.OrderChooseSeniorActivity
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.SingleOrderEntity
import com.allevio.module_common_business.model.TotalOrderEntity
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.GlideRoundTransform
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.RefreshListView
import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.UserInfoApiService
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderSingleStatusFragment : BaseKaiheiFragment() {

    /**
     * Zero-based index of the next page to request. It only advances when a reply carries a
     * non-null data list. Setting it back to 0 makes the next reply replace the list instead of
     * appending to it.
     */
    var page = 0

    /**
     * Defaults to "1" when the argument is missing. The adapter compares it with "1", and
     * getOrderListInfo rewrites "3" into a month-bounded "2" request.
     */
    var type = "1"
    /**
     * STATUS_ALL means no orderStatus filter is sent.
     */
    var status = STATUS_ALL

    /**
     * Rows handed to the adapter. They are cleared only when a page-0 reply arrives, so old rows
     * stay on screen while a refresh is in flight.
     */
    val mDatas = ArrayList<SingleOrderEntity>()

    lateinit var adapter: OrderSingleAdapter

    /**
     * Rows requested per page; each request sends it together with page.
     */
    val size = 10

    /**
     * Status codes are Strings because the adapter formats each row's orderStatus as a String
     * before matching; for example, 13 becomes "13", which is STATUS_PROCESSING.
     */
    companion object {
        const val STATUS = "status"

        const val STATUS_ALL = "-1"
        const val STATUS_WAIT = "11"
        const val STATUS_PROCESSING = "13"
        const val STATUS_FINISHED = "15"
        const val STATUS_WAIT_EVALUATE = "21"
        const val STATUS_COMPLAIN = "20"
        const val STATUS_REFUSE = "90"
        const val STATUS_CANCEL = "99"
        const val STATUS_EVALUATED = "30"
        const val STATUS_WAIT_SERVICE = "12"
        const val STATUS_CHOOSE = "10"

        /**
         * Both values are Strings stored with putSerializable, so initData can read them back with
         * getString.
         */
        fun newInstance(type: String, status: String): OrderSingleStatusFragment {
            val args = Bundle()
            args.putSerializable(STATUS, status)
            args.putSerializable(OrderTabFragment.TYPE, type)
            val fragment = OrderSingleStatusFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The notify here runs right after the launch, before any reply, so it only redraws what
     * mDatas already holds; the fetched rows are shown by the notify inside the reply callback.
     */
    override fun onFirstView() {
        getOrderListInfo()
        adapter.notifyDataSetChanged()
    }

    private fun getOrderListInfo() {
        commonScope.launch {
            // Captures the page this request is for, so the reply can be matched against page
            // after the suspension.
            val requestPage = page
            val requestUtil = RequestUtil("UserOrderList")
                    .putInt("page", page)
                    .putInt("size", size)
            if (status != STATUS_ALL) {
                requestUtil.putString("orderStatus", status)
            }
            when (type) {
                // monthly orders are requested as type "2" limited to the current month
                "3" -> {
                    requestUtil.putString("type", "2")
                    requestUtil.putString("ts", FormatUtils.getFirstDayOfMonth())
                    requestUtil.putString("te",FormatUtils.getLastDayOfMonth())
                }
                else -> {
                    requestUtil.putString("type", type)
                }
            }
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(
                    requestUtil.buildAuth())
            // Any failure during the IO call is logged and turned into a null result, which is
            // still passed on to decryptDataUltra below.
            val result = try {
                withContext(Dispatchers.IO) { doRequest(call) }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }

            // The fragment may have left its activity while the request ran.
            // A response for a page other than the current one is out of date and is dropped.
            if (mActivityCtx == null || requestPage != page) return@launch
            // The lambda receives the reply parsed as TotalOrderEntity. Example: page 0 returns 10
            // rows, so mDatas holds 10 and page becomes 1. Load-more then asks for page 1, gets 3
            // rows, and mDatas holds 13 with page at 2.
            ResponseUtil.decryptDataUltra(mActivityCtx, result, TotalOrderEntity::class.java, {
                // Only a first-page reply replaces the list. The empty view is shown when data is
                // null or empty.
                if (page == 0) {
                    mDatas.clear()
                    view!!.findViewById<RefreshListView>(R.id.common_refresh_list)
                            .controlContentEmpty(it.data?.isEmpty() ?: true)
                }

                // A null data list leaves page unchanged, so the next load-more asks for the same
                // page again.
                it.data?.let {
                    mDatas.addAll(it)
                    page++
                    adapter.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Must run before onFirstView or any listener touches adapter, because reading an unassigned
     * lateinit throws. The view!! calls also need the fragment view to exist already.
     */
    override fun initData() {
        type = arguments?.getString(OrderTabFragment.TYPE)?:"1"
        status = arguments?.getString(STATUS) ?:STATUS_ALL
        adapter = OrderSingleAdapter(mActivityCtx, mDatas, R.layout.common_item_single_order, type)
        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setAdapter(adapter)
        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setEnableRefresh(true)
        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setEnableLoadmore(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_common_list
    }

    /**
     * The indicators close after a fixed 1000 ms delay, whatever happens to the request. Refresh
     * resets page first so its reply replaces the list, while load-more requests the current page
     * and appends. Any reply still in flight for a different page is then dropped by the
     * requestPage check.
     */
    override fun initView(view: View?) {
        this.view!!.findViewById<RefreshListView>(R.id.common_refresh_list)
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(it: RefreshLayout) {
                        it.finishRefresh(1000)
                        page = 0
                        getOrderListInfo()
                    }
                })
        this.view!!.findViewById<RefreshListView>(R.id.common_refresh_list)
                .setOnLoadmoreListener(object : OnLoadmoreListener {
                    override fun onLoadmore(it: RefreshLayout) {
                        it.finishLoadmore(1000)
                        getOrderListInfo()
                    }
                })
    }

    /**
     * Another screen posting the order-list update event makes this list reload from the first
     * page.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (baseEvent.type == EventConfig.COMMON_UPDATE_ORDER_LIST) {
            page = 0
            getOrderListInfo()
        }
    }

    /**
     * type decides whose side of the order a row shows: "1" shows the player's name and picture,
     * and any other value shows the user's name and picture plus a different set of actions.
     */
    class OrderSingleAdapter(context: Context, list: MutableList<SingleOrderEntity>, layout: Int, var
    type: String)
        : BaseAdapter<SingleOrderEntity>(context, list, layout) {
        /**
         * Every label and action is chosen from the row's complainStatus and orderStatus. Some
         * branches return early and set their own detail and time text; the others fall through to
         * the shared tail at the end.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val txtHost = getViewById(holder, R.id.txt_host) as TextView
            val imgHost = getViewById(holder, R.id.img_host) as ImageView
            val txtOrderDetail = getViewById(holder, R.id.txt_order_detail) as TextView
            val txtTime = getViewById(holder, R.id.txt_time) as TextView
            val txtStatus = getViewById(holder, R.id.txt_status) as TextView
            val txtScore = getViewById(holder, R.id.txt_score) as TextView
            val txtOpt = getViewById(holder, R.id.txt_opt) as TextView


            // Rounded 300x300 image options, used only for the user picture in the non-"1" branch.
            val options: RequestOptions = RequestOptions.bitmapTransform(RoundedCorners(10))
                    .override(300, 300)
                    .apply {
                        this.transform(GlideRoundTransform(mContext, 10))
                        this.dontAnimate()
                    }


            // The default row click opens the order detail by orderNo. The STATUS_CHOOSE branch
            // replaces it.
            holder.itemView.setOnClickListener {
                NavRouter.getInstance().withString("orderNo", data.orderNo)
                        .toUri(mContext, "/news/orderDetail")
            }
            // Clears any action listener left on a recycled holder by an earlier bind, before a
            // branch decides whether to set one.
            txtOpt.setOnClickListener(null)
            txtOpt.isClickable = false

            if (type == "1") {
                txtHost.text = data.playerName
                data.playerHeaderPic.let {
                    imgHost.loadRoundTransForm(mContext, it, 10)
                }
                // A filed complaint overrides the status code. The row offers the
                // complaint-progress page and returns early, so it sets the detail and time text
                // itself.
                if (data.complainStatus == 1) {
                    txtStatus.text = "已申诉"
                    txtScore.visibility = View.GONE
                    txtOpt.visibility = View.VISIBLE
                    txtOpt.text = "查看申诉进度"
                    txtOrderDetail.text = """${data.abilityName}*${data.orderCount}局 ${data.totalPrice}豆子"""
                    txtTime.text = data.createTime
                    txtOpt.setOnClickListener {
                        NavRouter.getInstance().withString("orderNo", data.orderNo)
                                .toUri(mContext, "/chat/order/complain/detail")
                    }
                    return
                }
                // orderStatus is turned into a String here so it matches the companion constants.
                when ("${data.orderStatus}") {
                    STATUS_WAIT -> {
                        txtStatus.text = "待接单"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                    // An order still waiting for a choice shows no price in its detail text. The
                    // row click opens OrderChooseSeniorActivity with the row as JSON, read through
                    // holder.adapterPosition at click time rather than from the bound data.
                    STATUS_CHOOSE -> {
                        txtHost.text = "待选择"
                        txtStatus.text = "待选择"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.VISIBLE
                        txtOpt.text = "选择大神"
                        txtOrderDetail.text = """${data.abilityName}*${data.orderCount}局"""
                        txtTime.text = data.createTime
                        holder.itemView.setOnClickListener {
                            NavRouter.getInstance().toActivity(mContext, OrderChooseSeniorActivity
                            ::class.java)
                                    .putString("orderInfo", GsonUtils.toJson(mDatas[holder
                                            .adapterPosition]))
                                    .setUp()
                        }
                        return
                    }
                    STATUS_EVALUATED -> {
                        txtStatus.text = "已评价"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                    STATUS_WAIT_EVALUATE -> {
                        txtStatus.text = "待评价"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.VISIBLE
                        txtOpt.text = "评价"
                    }
                    STATUS_COMPLAIN -> {
                        txtStatus.text = "查看申诉进度"
                    }
                    STATUS_PROCESSING -> {
                        txtStatus.text = "进行中"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.VISIBLE
                        txtOpt.text = "确认完成"
                    }
                    STATUS_FINISHED -> {
                        txtStatus.text = "已完成"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                    STATUS_CANCEL -> {
                        txtStatus.text = "已取消"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                    STATUS_REFUSE -> {
                        txtStatus.text = "已拒绝"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                }

            } else {

                // The user picture is only loaded when it is non-null.
                txtHost.text = data.userName
                data.userHeaderPic?.let {
                    imgHost.loadNetUrl(mContext, it, options)
                }

                // For this side a complaint shows no action button, and the row returns early with
                // its own detail and time text.
                if (data.complainStatus == 1) {
                    txtStatus.text = "已申诉"
                    txtScore.visibility = View.GONE
                    txtOpt.visibility = View.GONE
                    txtOrderDetail.text = """${data.abilityName}*${data.orderCount}局 ${data.totalPrice}豆子"""
                    txtTime.text = data.createTime
                    return
                }

                // On this side only STATUS_WAIT shows an action, "接单". STATUS_COMPLAIN,
                // STATUS_CHOOSE and STATUS_WAIT_SERVICE, and any code not listed, set no status
                // text here.
                when ("${data.orderStatus}") {
                    STATUS_WAIT -> {
                        txtStatus.text = "待接单"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.VISIBLE
                        txtOpt.text = "接单"
                        txtOrderDetail.text = """${data.abilityName}*${data.orderCount}局 ${data.totalPrice}豆子"""
                    }
                    STATUS_PROCESSING -> {
                        txtStatus.text = "进行中"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                    STATUS_FINISHED -> {
                        txtStatus.text = "已完成"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                    STATUS_CANCEL -> {
                        txtStatus.text = "已取消"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                    STATUS_REFUSE -> {
                        txtStatus.text = "已拒绝"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                    STATUS_EVALUATED -> {
                        txtStatus.text = "已评价"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                    STATUS_WAIT_EVALUATE -> {
                        txtStatus.text = "待评价"
                        txtScore.visibility = View.GONE
                        txtOpt.visibility = View.GONE
                    }
                }
            }
            // Shared tail for both branches when no early return happened. It overwrites the
            // detail text set under STATUS_WAIT with the same value.
            txtOrderDetail.text = """${data.abilityName}*${data.orderCount}局 ${data.totalPrice}豆子"""
            txtTime.text = data.createTime
        }
    }
}
