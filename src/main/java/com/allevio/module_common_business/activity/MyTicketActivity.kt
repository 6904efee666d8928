/*
 * Shows a paged list of the user's coupons and, when opened with the "order" extra, lets the user
 * pick one. initData reads that flag, builds DiscountAdapter over mDatas and loads page 0.
 * Pull-to-refresh resets page to 0 and load-more increments it before each call to getDiscount.
 * getDiscount runs the request on the IO dispatcher, passes the body to
 * ResponseUtil.decryptDataUltra, and fills mDatas from the parsed records. Tapping an unused
 * coupon in order mode posts COMMON_CHOOSE_DISCOUNT, and onEvent finishes the activity on that
 * event type.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.CouponEntity
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.android.synthetic.main.common_activity_ticket.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyTicketActivity : BaseKaiheiActivity() {


    /**
     * Zero-based page index sent as pageNum; for example, after two load-mores the request sends
     * pageNum 2 with pageSize 10.
     */
    var page: Int = 0
    override fun initData() {
        // Must be read before the adapter is built, because DiscountAdapter takes order as a
        // constructor argument.
        order = intentDelegate.getBooleanExtra("order", false)
        adapter = DiscountAdapter(this, mDatas, R.layout.common_item_ticket, order)
        rl_discount.setAdapter(adapter)
        getDiscount()
    }

    override fun getLayoutId() = R.layout.common_activity_ticket


    var order: Boolean = false

    var mDatas = ArrayList<CouponEntity.SingleCouponEntity>()
    val LIMIT = 10

    override fun initView() {
        setTitleText("优惠券")

        rl_discount.setOnRefreshListener {
            // The indicator is finished here with a fixed 1000 argument, not in the response
            // handler, so it does not wait for getDiscount's result.
            it.finishRefresh(1000)
            page = 0
            getDiscount()
        }
        rl_discount.setOnLoadmoreListener {
            it.finishLoadmore(1000)
            page++
            getDiscount()
        }


    }

    lateinit var adapter: DiscountAdapter

    private fun getDiscount() {
        commonScope.launch {
            val call = NetworkManager.getInstance()
                .create(UserInfoApiService::class.java)
                .callRequest(
                    RequestUtil("UserCoupon")
                        .putString("usedFlg", "0")
                        .putString("validFlg", "0")
                        .putInt("pageNum", page)
                        .putInt("pageSize", LIMIT)
                        .buildAuth()
                )

            var responseEntity: CommonResponse<Any>?
            try {
                // execute() blocks, so it runs on the IO dispatcher. Any exception leaves
                // responseEntity null, and that null is still handed to decryptDataUltra below.
                responseEntity = withContext(Dispatchers.IO) { call.execute().body() }
            } catch (e: Exception) {
                responseEntity = null
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
            }


            // Everything done with a null or failed response is left to decryptDataUltra; the
            // block only sees a parsed CouponEntity.
            ResponseUtil.decryptDataUltra(
                this@MyTicketActivity, responseEntity,
                CouponEntity::class.java
            ) {
                val tempList = it.records
                // Only the first page replaces the list and updates the empty view. Later pages
                // just append, so an empty later page keeps the existing items shown.
                if (page == 0) {
                    mDatas.clear()
                    controlContentEmpty(NotNullUtils.isListNull(tempList))
                }
                if (tempList != null) {
                    mDatas.addAll(tempList)
                }

                adapter.notifyDataSetChanged()
            }
        }
    }

    class DiscountAdapter(
        context: Context,
        list: List<CouponEntity.SingleCouponEntity>,
        layout: Int,
        var order: Boolean
    ) :
        BaseAdapter<CouponEntity.SingleCouponEntity>(context, list, layout) {
        /**
         * Colours are set in both branches because recycled views keep the colours of the item
         * they last showed.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val txtTicketPrice = getViewById(holder, R.id.txt_discount_num) as TextView
            val txtTicketTag = getViewById(holder, R.id.txt_tag) as TextView
            val txtTitle = getViewById(holder, R.id.txt_rule) as TextView
            val txtName = getViewById(holder, R.id.txt_discount_name) as TextView
            txtTicketPrice.text = data.couponPrice
            txtTicketTag.text = data.couponTag
            txtTitle.text = data.couponTitle
            txtName.text = data.couponName
            // Only usedFlg "1" greys the text; any other value, including null, gets main_blue.
            if (data.usedFlg == "1") {
                txtTicketPrice.setTextColor(ContextCompat.getColor(mContext, R.color.color_extra_font))//文字颜色
                txtTicketTag.setTextColor(ContextCompat.getColor(mContext, R.color.color_extra_font))
                txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_extra_font))
                txtName.setTextColor(ContextCompat.getColor(mContext, R.color.color_extra_font))
            } else {
                txtTicketPrice.setTextColor(ContextCompat.getColor(mContext, R.color.main_blue))//文字颜色
                txtTicketTag.setTextColor(ContextCompat.getColor(mContext, R.color.main_blue))
                txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.main_blue))
                txtName.setTextColor(ContextCompat.getColor(mContext, R.color.main_blue))
            }
            holder.itemView.setOnClickListener {
                // Selection needs usedFlg exactly "0" and order mode. The posted coupon is read
                // from mDatas at the holder's position when the tap happens, not from the data
                // captured during binding.
                if ((data.usedFlg == "0") and order) {
                    val event = BaseEvent.withType(EventConfig.COMMON_CHOOSE_DISCOUNT)
                    val params = HashMap<String, Any>()
                    params["discount"] = (mDatas[holder.adapterPosition])
                    event.params = params
                    RxBusHelper.post(event)
                }


            }
        }
    }


    override fun onEvent(baseEvent: BaseEvent) {
        // Base handling runs first. Finishing on COMMON_CHOOSE_DISCOUNT closes this screen once a
        // coupon is chosen; other event types are ignored here.
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            EventConfig.COMMON_CHOOSE_DISCOUNT -> {
                finish()
            }
        }
    }
}
