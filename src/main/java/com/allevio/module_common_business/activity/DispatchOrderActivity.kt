/*
 * Shows a paged, pull-to-refresh list of orders in one of two modes, chosen by the TYPE extra in
 * the intent. initData sets the title, the request name and the row layout for that mode, wires
 * the refresh and load-more callbacks, then asks for the first page. getListData and
 * quickOrderApplay run their calls on the IO dispatcher inside commonScope. They pass each result
 * to ResponseUtil.decryptDataUltra, whose callback updates the shared mDatas list and page
 * counter. In order mode, the nested adapter sends taps on a row's action button through the
 * common item click listener to quickOrderApplay, which reloads from page 0.
 */
package com.allevio.module_common_business.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.model.DispatchOrderEntity
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.RefreshListView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DispatchOrderActivity : BaseKaiheiActivity() {


    /**
     * Assigned only in initData's when block, so if type matches neither constant it stays null
     * and the !! calls below throw.
     */
    private var mAdapter: DispatchOrderAdapter?=null
    /**
     * Zero-based index of the next page to request. It is reset to 0 for a full reload and
     * advanced by one after each accepted response.
     */
    var page = 0
    var type = TYPE_DISPATCH
    /**
     * Request name given to RequestUtil by getListData; initData overwrites it to match type.
     */
    var api = "SendOrderList"
    val size = 10
    /**
     * The adapter gets this same list by reference, so rows change only by mutating it and then
     * calling notifyDataSetChanged.
     */
    val mDatas = ArrayList<DispatchOrderEntity.SingleDispatchOrderEntity>()

    override fun initData() {
        type = intentDelegate.getStringExtra(TYPE)
        // Opens DispatchSettingActivity and passes the current type to it under the same TYPE key.
        setRightText("设置") {
            NavRouter.getInstance().toActivity(
                    this@DispatchOrderActivity,
                    DispatchSettingActivity::class.java
            )
                    .putString(TYPE,type)
                    .setUp()
        }
        when (type) {
            TYPE_DISPATCH -> {
                setTitleText("派单中心")
                api = "SendOrderList"
                mAdapter = DispatchOrderAdapter(this,mDatas, R.layout.common_item_dispatch_chatroom,type)
            }
            TYPE_ORDER -> {
                setTitleText("抢单中心")
                api = "QuickOrderList"
                mAdapter = DispatchOrderAdapter(this,mDatas, R.layout.common_item_dispatch_order,type)
            }
        }
        findViewById<RefreshListView>(R.id.common_activity_refresh_list).setAdapter(mAdapter!!)
        // finishRefresh(1000) ends the spinner on a timer, whatever the request outcome. Setting
        // page to 0 makes the next accepted response clear the list.
        findViewById<RefreshListView>(R.id.common_activity_refresh_list).setOnRefreshListener {
            it.finishRefresh(1000)
            page = 0
            getListData()
        }
        // Load-more requests the current page as it is, because page only advances after an
        // accepted response; a failed load therefore asks for the same page again.
        findViewById<RefreshListView>(R.id.common_activity_refresh_list).setOnLoadmoreListener {
            getListData()
        }
        getListData()
        mAdapter!!.run {
            setOnCommonItemClickListener(object :BaseAdapter.OnCommonItemClickListener{
                override fun onItemClick(viewId: Int, position: Int) {
                    // Only order mode reacts. The position comes from the adapter's
                    // holder.adapterPosition and indexes the activity's mDatas.
                    if (viewId == R.id.txt_opt && this@DispatchOrderActivity.type == TYPE_ORDER){
                        quickOrderApplay(this@DispatchOrderActivity.mDatas[position].orderNo)
                    }
                }
                override fun onLongClick(viewId: Int, position: Int) {

                }
            })
        }
    }
    private fun quickOrderApplay(orderNo:String?){
        orderNo?.let {
            commonScope.launch {
                val call = NetworkManager
                        .getInstance()
                        .create(UserInfoApiService::class.java)
                        .callRequest(
                                RequestUtil("QuickOrderApply")
                                        .putString("orderNo",it)
                                        .buildAuth()
                        )
                val result = try {
                    withContext(Dispatchers.IO){
                        // Awaiting the async block right away gives the same result as awaiting
                        // call directly.
                        async { call.await() }.await()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: ${e.message}")
                    // Any exception turns into a null result, which is still passed to
                    // decryptDataUltra instead of ending the coroutine.
                    null
                }
                // On an accepted reply the list is fetched again from the first page.
                ResponseUtil.decryptDataUltra(this@DispatchOrderActivity, result, CommonResultEntity::class.java) {
                    page = 0
                    getListData()
                }
            }
        }
    }
    private fun getListData() {
        // Records which page this request is for, so the response can be checked against page when
        // it arrives.
        val requestPage = page
        commonScope.launch {
            val call = NetworkManager
                    .getInstance()
                    .create(UserInfoApiService::class.java)
                    .callRequest(
                            RequestUtil(api)
                                    .putInt("page",requestPage)
                                    .putInt("size",size)
                                    .buildAuth()
                    )
            val result = try {
                withContext(Dispatchers.IO){
                    call.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            ResponseUtil.decryptDataUltra(this@DispatchOrderActivity, result, DispatchOrderEntity::class.java) {
                // Drops stale replies. For example, load-more sends page 2, then the user
                // refreshes and page becomes 0; when the page-2 reply arrives, 2 != 0, so it is
                // not appended to the reloaded list.
                if (requestPage != page) return@decryptDataUltra
                // The first page replaces the whole list, and the empty view is switched on or off
                // depending on whether this page's data is empty.
                if (page==0){
                    mDatas.clear()
                    findViewById<RefreshListView>(R.id.common_activity_refresh_list).controlContentEmpty(NotNullUtils.isListNull(it.data))
                }
                it.data?.let {
                    mDatas.addAll(it)
                    mAdapter?.notifyDataSetChanged()
                }
                // This runs even when data is null. After page 0 is accepted, the next load-more
                // asks for page 1.
                page += 1
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_common_list
    }

    override fun initView() {
        findViewById<RefreshListView>(R.id.common_activity_refresh_list).setBackgroundResource(R.color.white_color)
    }
    /**
     * Binds both row layouts. type picks which fields are filled and how the action button
     * behaves.
     */
    class DispatchOrderAdapter (context: Context, list: MutableList<DispatchOrderEntity.SingleDispatchOrderEntity>,
                                layout: Int,var type:String):BaseAdapter<DispatchOrderEntity.SingleDispatchOrderEntity>(context,list,layout){
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val imgGame = getViewById(holder, R.id.img_game) as ImageView
            val txtGame = getViewById(holder, R.id.txt_game_name) as TextView
            val txtRemark = getViewById(holder, R.id.txt_remark) as TextView
            val txtOpt = getViewById(holder, R.id.txt_opt) as TextView

            // Inside this nested class, mDatas is BaseAdapter's member holding the list passed to
            // the constructor, not the activity's field.
            val data = mDatas[position]
            val txtUser = getViewById(holder, R.id.txt_user) as TextView
            // Dispatch mode: the button is active only when orderStatus is 14 and then opens the
            // room route with rid. Any other status shows a grey finished state.
            if (type==TYPE_DISPATCH){
                val txtTime = getViewById(holder, R.id.txt_time) as TextView
                data.gameIcon?.let {
                    imgGame.loadRoundTransForm(mContext, it, 10)
                }
                txtGame.text = data.gameName
                txtRemark.text = "点单要求：${data.remark}"
                txtTime.text = "时间：${FormatUtils.getDateFormatYMDHM(data.createTime)}"
                if (data.orderStatus==14){
                    txtOpt.text = "进入派单厅"
                    txtOpt.setBackgroundResource(R.drawable.bg_round_shade_blue)
                    txtOpt.setOnClickListener {
                        NavRouter.getInstance()
                                .withInt("rid",data.roomId)
                                .toUri(mContext,"/chat/person/room/dispatcher")
                    }
                }else{
                    txtOpt.text = "已结束"
                    // The listener is cleared because a recycled view may still carry one from an
                    // active row.
                    txtOpt.setOnClickListener(null)
                    txtOpt.setBackgroundColor(Color.rgb(199,199,199))
                }
            }else{
                val txtTime = getViewById(holder, R.id.txt_time) as TextView
                // These casts are nullable, so layouts without these views are skipped by the safe
                // calls below.
                val txtPrice = getViewById(holder, R.id.txt_price) as TextView?
                val txtCount = getViewById(holder, R.id.txt_count) as TextView?

                data.gameIcon?.let {
                    imgGame.loadRoundTransForm(mContext, it, 10)
                }
                txtGame.text = data.gameName
                txtRemark.text = "点单要求：${data.remark}"
                txtTime.text = "时间：${FormatUtils.getDateFormatYMDHM(data.serviceTime)}"
                txtPrice?.visibility = View.VISIBLE
                txtUser.visibility = View.VISIBLE
                txtUser.text = "用户：${data.userName}"
                txtPrice?.text = "${data.orderTotalPrice}豆子"
                // Order mode: the button shows only when orderStatus is 10. isApply 0 makes it a
                // clickable grab action; any other value shows a grey waiting state.
                if (data.orderStatus==10){
                    txtOpt.visibility = View.VISIBLE
                    if (data.isApply==0){
                        txtOpt.text = "立即抢单"
                        txtOpt.setTextColor(ContextCompat.getColor(mContext,R.color.white_color))
                        txtOpt.setBackgroundResource(R.drawable.bg_round_shade_blue)
                        txtOpt.setOnClickListener {
                            // Reports holder.adapterPosition at click time rather than the
                            // position given at bind time, so the index follows later changes to
                            // the list.
                            mOnCommonItemClickListener?.onItemClick(R.id.txt_opt, holder.adapterPosition);
                        }
                    }else{
                        txtOpt.setTextColor(ContextCompat.getColor(mContext,R.color.white_color))
                        txtOpt.text = "待选择"
                        txtOpt.setBackgroundResource(R.drawable.bg_round_solid_grey_20)
                        txtOpt.isClickable = false
                    }
                }else{
                    // INVISIBLE keeps the button's space, so the rows stay aligned.
                    txtOpt.visibility = View.INVISIBLE
                    txtOpt.setOnClickListener(null)
                }
                txtCount?.text="${data.orderCount}局"
            }
        }
    }

    companion object{
        /**
         * The activity and the adapter both compare type against these two values, and TYPE is the
         * extra key for both screens.
         */
        val TYPE_DISPATCH = "type_dispatch"
        val TYPE_ORDER = "type_order"
        val TYPE = "type"
    }
}
