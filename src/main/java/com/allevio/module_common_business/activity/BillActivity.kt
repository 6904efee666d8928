/*
 * Shows a paged list of account records fetched from the server. initData reads the launch extras,
 * decides whether a type picker is offered and which title to show, attaches the adapter and loads
 * page 0. getBill sends the filters and the page number, then fills the shared mDatas list, which
 * it clears only when page is 0. Pull-to-refresh, load-more and the type-picker event each change
 * page or processType and then call getBill again.
 */
package com.allevio.module_common_business.activity

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.BottomBillTypeFragment
import com.allevio.module_common_business.model.BillEntity
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager

import kotlinx.android.synthetic.main.common_activity_bill.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillActivity : BaseKaiheiActivity() {

    var mAdater: BillAdapter? = null
    /**
     * Zero-based page index sent with each request; resetting it to 0 makes the next response
     * replace the list instead of appending to it.
     */
    var page = 0
    /**
     * Optional filter; when null or empty, no processType is sent and all record types are
     * returned.
     */
    var processType : String?= null
    var showDispatch = false
    /**
     * When true, requests are limited to the current month's date range.
     */
    var showMonth = false//只显示本月收入
    var showMore = true
    var accountType = "1"
    val size = 10
    val mDatas = ArrayList<BillEntity.SingleBillEntity>()

    override fun initData() {
        accountType = intentDelegate.getStringExtra("accountType")
        processType = intentDelegate.getStringExtra("processType")
        showMonth = intentDelegate.getBooleanExtra("showMonth", false)
        // The picker is offered only when no type came in the intent, so a launch with a fixed
        // type cannot switch filters.
        showMore = processType.isNullOrEmpty()
        if (showMore){
            setTitleText("全部账单")
            img_arrow.visibility = View.VISIBLE
            ll_choose.setOnClickListener {
                BottomBillTypeFragment.newInstance(processType).show(supportFragmentManager, "type")
            }
        } else {
            setTitleText("收益明细")
            img_arrow.visibility = View.GONE
        }

        // Runs after the branch above, so the month title replaces either of the earlier titles.
        if (showMonth ){
            setTitleText("本月收入")
        }

        mAdater = BillAdapter(this, mDatas, R.layout.common_item_bill, accountType)
        rl_bill.setAdapter(mAdater!!)
        getBill()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_bill
    }

    /**
     * Values of processType on each record, also used as request filters; the adapter uses them to
     * pick the sign of the amount.
     */
    companion object {
        val PROCESS_TYPE_RECHARGE: String = "10" //充值
        val PROCESS_TYPE_PAY: String = "11" //支付
        val PROCESS_TYPE_EXCHANGE_PAY: String = "12" //兑换
        val PROCESS_TYPE_INCOME: String = "13" //收入
        val PROCESS_TYPE_EXCHANGE_INCOME: String = "14" //兑换收入
    }

    /**
     * Binds one record per row: memo, formatted time, an account icon and a signed amount.
     */
    class BillAdapter(context: Context, list: List<BillEntity.SingleBillEntity>, layout: Int, var type:String) :
        BaseAdapter<BillEntity.SingleBillEntity>(context, list, layout) {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val txtContent = getViewById(holder, R.id.txt_content) as TextView
            val txtTime = getViewById(holder, R.id.txt_time) as TextView
            val txtAmount = getViewById(holder, R.id.txt_amount) as TextView
            val imgType = getViewById(holder, R.id.img_type) as ImageView
            val data = mDatas.get(position)
            txtContent.text = data.cashMemo
            txtTime.text = FormatUtils.getMessageTime(data.cashTime)
            //现金账户
            if (data.type == "400101"){
                imgType.setImageResource(R.drawable.icon_cash)
            } else {//积分账户
                imgType.setImageResource(R.drawable.icon_diamond)
            }
            // Recharge, income and exchange income get a plus sign, while pay and exchange pay get
            // a minus; for example, processType "11" with cashAmount 50 shows "-50". Unknown types
            // show the bare amount.
            when (data.processType) {
                PROCESS_TYPE_RECHARGE -> {
                    txtAmount.text = "+"+data.cashAmount
                }
                PROCESS_TYPE_PAY -> {
                    txtAmount.text = "-"+data.cashAmount
                }
                PROCESS_TYPE_EXCHANGE_PAY -> {
                    txtAmount.text = "-"+data.cashAmount
                }
                PROCESS_TYPE_INCOME -> {
                    txtAmount.text = "+"+data.cashAmount
                }
                PROCESS_TYPE_EXCHANGE_INCOME -> {
                    txtAmount.text = "+"+data.cashAmount
                }

                else -> {
                    txtAmount.text = data.cashAmount.toString()
                }
            }
        }
    }

    private fun getBill() {
        commonScope.launch {
            val request = RequestUtil("UserAccountRecord")
                .putString("accountType", accountType)
                .putInt("size", size)
                .putInt("page", page)
            // The filter is added only when present, which leaves unfiltered requests without a
            // processType key.
            if (!processType.isNullOrEmpty()){
                request.putString("processType", processType!!)
            }
            if (showMonth){
                request.putString("ts", FormatUtils.getFirstDayOfMonth())
                request.putString("te", FormatUtils.getLastDayOfMonth())
            }
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(request.buildAuth())
            var result: CommonResponse<Any>? = null
            try {
                // The blocking execute runs on the IO dispatcher so the main thread is not held;
                // the callback below runs back in the launching scope.
                result = withContext(Dispatchers.IO) {
                    call.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
            }
            ResponseUtil.decryptDataUltra(this@BillActivity, result, BillEntity::class.java) {
                // The first page clears the old rows and toggles the empty view; later pages only
                // append.
                if (page == 0){
                    mDatas.clear()
                    rl_bill.controlContentEmpty(it.records.isNullOrEmpty())
                }
                it.records?.let { it1 -> mDatas.addAll(it1) }
                // The list is updated in place, so a full notify refreshes the adapter that holds
                // it.
                mAdater?.notifyDataSetChanged()
            }
        }
    }


    override fun initView() {
        rl_bill.setEnableRefresh(true)
        rl_bill.setEnableLoadmore(true)
        rl_bill.setOnRefreshListener {
            it.finishRefresh(1000)
            // Refresh starts again from page 0, so getBill replaces the existing rows.
            page = 0
            getBill()
        }
        rl_bill.setOnLoadmoreListener {
            it.finishLoadmore(1000)
            // The page is advanced before fetching, so the new rows are appended after the current
            // ones.
            page++
            getBill()
        }
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            // The bottom sheet's choice becomes the new filter and title; page is reset so the old
            // rows are cleared.
            EventConfig.COMMON_CHOOSE_BILL_TYPE -> {
                val data = baseEvent.params["data"] as BottomBillTypeFragment.BillTypeEntity
                processType = data.processType
                setTitleText(data.billTypeName)
                page=0
                getBill()
            }
        }
    }
}
