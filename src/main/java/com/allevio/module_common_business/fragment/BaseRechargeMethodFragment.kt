/*
 * Shows a bottom sheet that lets the user choose a recharge channel and then pays for the recharge
 * amount given in its arguments. On first view it requests the channels for the recharge type,
 * fills the list shared with PayMethodAdapter, and preselects the first channel's code. Tapping a
 * row updates rechargeChannel through the adapter's click listener. The confirm button sends an
 * order request with that channel, then acts on the returned channel: it finishes at once, starts
 * WeChat pay through callWechatPay, or hands off to Alipay through PayImpl.
 */
package com.allevio.module_common_business.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.PayOrderEntity
import com.allevio.module_common_business.model.RechargeTotalEntity
import com.allevio.module_common_business.pay.IPayView
import com.allevio.module_common_business.pay.PayImpl
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.launch

/**
 *
 * 充值方式底部弹层
 */
class BaseRechargeMethodFragment : BaseBottomFragment(), IPayView {
    override fun getLayoutId(): Int {
        return R.layout.common_fragment_base_recharge_method
    }

    var mAdatper: PayMethodAdapter? = null
    var mAliPayImpl: PayImpl? = null
    var rechargeNum: String? = null
    var type: String? = null


    override fun initView(mainView: View?) {
        // The adapter wraps this fragment's own list, so the later addAll plus
        // notifyDataSetChanged shows the rows without building a new adapter. It stays null when
        // mContext is null, and every later use goes through a safe call.
        mAdatper = mContext?.let { PayMethodAdapter(it, list, R.layout.common_item_recharge_method) }
    }

    /**
     * Called by PayImpl through IPayView and directly for the EXCHANGE channel. It tells listeners
     * that the recharge finished and then closes the sheet.
     */
    override fun onPaySuccess() {
        RxBusHelper.post(
            BaseEvent
                .withType(EventConfig.COMMON_RECHARGE_SUCCESS)
        )
        this.dismiss()

    }

    override fun onPayFail() {
        ToastManager.getInstance(mContext).showToast("充值失败")
    }

    val list = ArrayList<RechargeTotalEntity.SingleRechargeEntity>()
    /**
     * Code of the selected channel. It is empty until the channel list arrives, and an order
     * placed before then sends the empty value.
     */
    var rechargeChannel = ""
    override fun onFirstView() {
        // newInstance supplies these two values. Without them, type is null and the amount is
        // later sent as an empty string.
        this.type = arguments?.getString(TYPE)
        this.rechargeNum = arguments?.getString(RECHARGE_NUM)
        val txtTitle = getViewById(R.id.txt_title) as TextView?
        val rl_pay_method = getViewById(R.id.rl_pay_method) as RecyclerView?
        val btnOpt = getViewById(R.id.btn_opt) as Button?
        val txtIncome = getViewById(R.id.txt_income) as TextView?
        val close = getViewById(R.id.img_close) as ImageView?
        close?.setOnClickListener {
            this.dismiss()
        }
        rl_pay_method?.adapter = mAdatper
        // mContext must be an Activity here, otherwise the cast throws.
        mAliPayImpl = PayImpl(mContext as Activity, this)
        txtTitle?.text = "支付方式"

        // Any type other than "AndroidMasonryRecharge", including null, requests point coupon
        // channels. For example, "abc" sends "AndroidPointCouponRecharge".
        val rechargeIdentification = if (type == "AndroidMasonryRecharge") "AndroidMasonryRecharge" else "AndroidPointCouponRecharge"

        commonScope.launch {
            val result = doRequest(
                NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(
                    RequestUtil("RechargeChannel")
                        .putString("type", rechargeIdentification)
                        .buildAuth()
                )
            )
            ResponseUtil.decryptDataUltra(mContext!!, result, RechargeTotalEntity::class.java) { response ->
                response.channels?.run {
                    // Preselecting index 0 matches the adapter's default choseIndex of 0, so the
                    // checked row and the sent code agree before any tap.
                    if (isNotEmpty()) {
                        rechargeChannel = get(0).channelCode ?: ""
                    }
                    // addAll appends, so each run of onFirstView adds to any rows already present.
                    list.addAll(this)
                    mAdatper?.notifyDataSetChanged()
                }
            }

        }


        btnOpt?.setOnClickListener {
            // A fresh millisecond timestamp is made on each tap, so every tap builds a separate
            // order request.
            val linkId = System.currentTimeMillis().toString()
            // Uses the same test as the channel request: only "AndroidMasonryRecharge" maps to the
            // masonry operation.
            val userOperateForRequestIdentification = if (type == "AndroidMasonryRecharge") "UserMasonryRecharge" else "UserPointCouponRecharge"
            commonScope.launch {
                val result = doRequest(
                    NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(
                        RequestUtil(userOperateForRequestIdentification)
                            .putString("linkId", linkId)
                            .putString("rechargeAmount", rechargeNum ?: "")
                            .putString("rechargeChannel", this@BaseRechargeMethodFragment.rechargeChannel)
                            .buildAuth()
                    )
                )


                ResponseUtil.decryptDataUltra(mContext!!, result, PayOrderEntity::class.java) { response ->
                    when (response.rechargeChannel) {
                        "EXCHANGE" -> {
                            this@BaseRechargeMethodFragment.onPaySuccess()
                        }

                        "COUPON_WX" -> {
                            // An empty WeChat payload shows an error and leaves only this
                            // callback; the sheet stays open.
                            if (response.rechargeParm?.payUrl.isNullOrEmpty()) {
                                ToastManager.getInstance(mContext).showToast("订单信息有误")
                                return@decryptDataUltra
                            }
                            // For WeChat, payUrl carries a JSON object whose fields callWechatPay
                            // copies into the pay request.
                            val params = GsonUtils.fromJson2(response.rechargeParm?.payUrl, JSONObject::class.java)
                            callWechatPay(params)
                        }

                        "COUPON_ALIPAY" -> {
                            // For Alipay, payUrl is passed unchanged. PayImpl then reports back
                            // through onPaySuccess or onPayFail.
                            mAliPayImpl?.goToAliPay(response.rechargeParm?.payUrl)
                        }

                        else -> ToastManager.getInstance(mContext).showToast("暂未开通此支付渠道，敬请期待~")
                    }

                }

            }
        }

        this@BaseRechargeMethodFragment.mAdatper?.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(id: Int, position: Int) {
                // The adapter has already updated choseIndex before this runs. The template turns
                // a null channelCode into the text "null".
                rechargeChannel = "${list[position].channelCode}"
                this@BaseRechargeMethodFragment.mAdatper?.notifyDataSetChanged()
            }

            override fun onLongClick(id: Int, position: Int) {}

        })
    }


    /**
     * Copies the server's prepay fields into a PayReq under fixed lowercase keys and sends it to
     * the WeChat app. The result comes back later as an event and is handled in onEvent.
     */
    internal fun callWechatPay(data: JSONObject) {

        val WX_APPID = "YOUR_WX_APP_ID"
        val mWxApi = WXAPIFactory.createWXAPI(mContext, WX_APPID, true)
        mWxApi.registerApp(WX_APPID)
        if (mWxApi != null) {
            val req = PayReq()
            req.appId = WX_APPID
            try {
                req.partnerId = data.getString("partnerid") //微信支付商户号
                req.prepayId = data.getString("prepayid") //预支付码
                req.nonceStr = data.getString("noncestr")
                req.timeStamp = data.getString("timestamp")
                req.packageValue = data.getString("package") //根据商户的要求填写
                req.sign = data.getString("sign") //根据商户的要求填写
            } catch (e: Exception) {
                // If a field read fails, the fields not yet set stay empty, and the request below
                // is still sent.
                e.printStackTrace()
            }

            mWxApi.sendReq(req)
        }

    }

    /**
     * WeChat success only closes the sheet. Unlike onPaySuccess, it posts no
     * COMMON_RECHARGE_SUCCESS event.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (baseEvent.type == EventConfig.WECHAT_PAY_SUCCESS) {
            dismiss()
        }
    }

    companion object {
        val TYPE = "type"
        val RECHARGE_NUM = "recharge_num"
        val ACTION = "action"
        val EXTRA = "extra"
        val ACTION_MAP = "action_map"
        /**
         * Packs the type and amount into the arguments that onFirstView reads.
         */
        fun newInstance(type: String, rechargeNum: String) = BaseRechargeMethodFragment().apply {
            arguments = Bundle().apply {
                putString(TYPE, type)
                putString(RECHARGE_NUM, rechargeNum)
            }
        }
    }

    class PayMethodAdapter(context: Context, list: MutableList<RechargeTotalEntity.SingleRechargeEntity>, layout: Int)
        : BaseAdapter<RechargeTotalEntity.SingleRechargeEntity>(context, list, layout) {
        /**
         * Position of the checked row. Starting at 0 matches the fragment's preselection of the
         * first channel.
         */
        var choseIndex = 0
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val txtPaymehod = getViewById(holder, R.id.txt_pay_method) as TextView
            val imgChosen = getViewById(holder, R.id.img_check) as ImageView
            txtPaymehod.text = data.channelName
            // The branch `position` matches when choseIndex equals the row being bound, so exactly
            // that row gets the checked icon.
            when (choseIndex) {
                position -> {
                    imgChosen.setImageResource(R.drawable.icon_choose_check)
                }
                else -> {
                    imgChosen.setImageResource(R.drawable.icon_choose_uncheck)
                }
            }
            holder.itemView.setOnClickListener {
                // Uses the holder's current position rather than the captured one, which can be
                // stale after changes. The listener's notifyDataSetChanged then redraws all check
                // icons.
                choseIndex = holder.adapterPosition
                mOnCommonItemClickListener?.onItemClick(BaseAdapter.DEFAULT_ID, holder.adapterPosition)
            }
        }
    }
}
