/*
 * A bottom-sheet fragment lists payment choices for an order and places that order. newInstance
 * packs three strings into the arguments, and onFirstView reads them back. Only when the action is
 * "1" does it fetch the user's account, add one bean-balance row, which it checks against the
 * extra amount, and wire the button. The chargeEnough flag is set in the account callback and read
 * on click. It decides whether the click sends the decoded action map as the order request or
 * opens the recharge page. The nested adapter tracks which row shows as checked.
 */
package com.allevio.module_common_business.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.AccountEntity
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.PayMethodEntity
import com.allevio.module_common_business.model.PayOrderEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BasePayMethodFragment : BaseBottomFragment() {
    var mAdatper: PayMethodAdapter?=null
    /**
     * Backing list shared by reference with the adapter; rows added here appear once the adapter
     * is told the data changed.
     */
    val list=ArrayList<PayMethodEntity>()
    override fun getLayoutId(): Int {
        return R.layout.common_fragment_base_paymethod
    }

    override fun initView(mainView: View?) {
        // Stays null when mContext is null; every later use goes through a safe call.
        mAdatper=mContext?.let { PayMethodAdapter(it,list,R.layout.common_item_pay_method) }

    }

    override fun onFirstView() {
        val action=arguments?.getString(ACTION)
        val actionMap=arguments?.getString(ACTION_MAP)
        val extra=arguments?.getString(EXTRA)
        // The JSON in actionMap becomes a map that is later sent unchanged as the order request
        // body; when it is null, button clicks do nothing.
        val actionMapEntity = GsonUtils.fromJson2(actionMap, HashMap::class.java)

        val txtTitle=getViewById<TextView>(R.id.txt_title)
        val rlPayMethod=getViewById<RecyclerView>(R.id.rl_pay_method)
        val btnOpt=getViewById<Button>(R.id.btn_opt)
        val imgClose=getViewById<ImageView>(R.id.img_close)
        imgClose?.setOnClickListener { dismiss() }
        when(action){
            "1"->{
                rlPayMethod?.adapter=mAdatper
                // Mutable flag captured by both the account callback and the click listener. It
                // starts false, so a click before the account response arrives opens the recharge
                // page.
                val chargeEnough = Ref.BooleanRef()
                chargeEnough.element = false
                txtTitle?.setText("支付方式")
                getCommonScope().launch{
                    val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                        .callRequest(body = RequestUtil("UserAccount").buildAuth())
                    // The request is awaited on the IO dispatcher. Failures are logged and
                    // rethrown, which ends the coroutine before any row is added.
                    val result = withContext(Dispatchers.IO) {
                        try {
                            async {
                                call.await()
                            }.await()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            LogUtil.e("Exception", "Exception Caught: " + e.message)
                            throw e
                        }
                    }
                    ResponseUtil.decryptDataUltra(mContext!!, result as CommonResponse<Any>,
                        AccountEntity::class.java) {
                        // Missing balance fields count as 0.
                        val balanceCash=it.pointCouponBalance?.toFloat()?:0.0f
                        val cashWithdraw=it.pointCouponIncome?.toFloat()?:0.0f
                        var extraFloat = 0.0f
                        // Only digits-only text sets the threshold: "30" gives 30.0. "12.5" fails
                        // the check because of the dot, so the threshold stays 0.
                        if(extra!=null&&extra.isNotEmpty()&&TextUtils.isDigitsOnly(extra)){
                            extraFloat = extra.toFloat()
                        }
                        var dotPayMethod=PayMethodEntity()
                        var walletPayMethod=PayMethodEntity()
                        dotPayMethod.setPayType(1)
                        walletPayMethod.setPayType(2)
                        // Inclusive comparison: with balance 20 and extra "30", 20 < 30 marks
                        // beans as insufficient and relabels the button to recharge. A balance of
                        // exactly 30 counts as enough.
                        if(balanceCash>=extraFloat){
                            dotPayMethod.setMethodText("豆子（余额："+balanceCash+"豆子）")
                            chargeEnough.element=true
                        }else{
                            dotPayMethod.setMethodText("豆子（余额："+balanceCash+"豆子，豆子不足）")
                            btnOpt?.setText("立即充值")
                        }
                        // The bean row is appended and the whole list redrawn.
                        list.add(dotPayMethod)
                        mAdatper?.notifyDataSetChanged()
                    }
                }
                btnOpt?.setOnClickListener {
                    if(actionMapEntity!=null){
                        // Order only when the balance covered the amount; otherwise fall through
                        // to recharge.
                        if(chargeEnough.element){
                            getCommonScope().launch {
                                val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                                    .callRequest(body = actionMapEntity as Map<String, Any>)
                                val result = withContext(Dispatchers.IO) {
                                    try {
                                        async {
                                            call.await()
                                        }.await()
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                        LogUtil.e("Exception", "Exception Caught: " + e.message)
                                        throw e
                                    }
                                }
                                // After the response decodes as an order, show a success toast,
                                // broadcast CHAT_ORDER_SENIOR_SUCCESS on the event bus, and close
                                // the sheet.
                                ResponseUtil.decryptDataUltra(mContext!!, result as CommonResponse<Any>,
                                    PayOrderEntity::class.java) {
                                    ToastManager.getInstance(mContext!!).showToast("下单成功")

                                    RxBusHelper.post(BaseEvent.withType(EventConfig.CHAT_ORDER_SENIOR_SUCCESS))
                                    dismiss()
                                }
                            }
                        }else{

                            // Opens the recharge page with type_recharge set; this sheet stays
                            // open and the flag is not recomputed here.
                            var router=NavRouter.getInstance().withString("type_recharge", "AndroidPointCouponRecharge")
                            router.toUri(mContext!!,"/common/user/recharge")
                        }
                    }
                }
            }
        }
    }


    class PayMethodAdapter(context: Context,list: List<PayMethodEntity>,  layout: Int) : BaseAdapter<PayMethodEntity>(context,list,layout){
        /**
         * Position of the checked row, starting at 0 so the first row begins checked.
         */
        var choseIndex=0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data=mDatas[position]
            val txtPaymehod: TextView=getViewById(holder,R.id.txt_pay_method)
            val imgChosen: ImageView=getViewById(holder,R.id.img_check)
            txtPaymehod.setText(data.methodText)
            if(choseIndex==position)
                imgChosen.setImageResource(R.drawable.icon_choose_check)
            else
                imgChosen.setImageResource(R.drawable.icon_choose_uncheck)

            // adapterPosition is read at click time rather than the bound position, so it stays
            // right if rows move. The full refresh redraws both the old and new check icons.
            holder.itemView.setOnClickListener {
                choseIndex=holder.adapterPosition
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        val ACTION = "action"
        val ACTION_MAP="action_map"
        val EXTRA="extra"
        /**
         * Stores the three strings under the keys that onFirstView reads back from arguments.
         */
        fun newInstance(action:String,actionMap:String,extra: String):BasePayMethodFragment{
            val args=Bundle()
            args.putString(ACTION, action)
            args.putString(ACTION_MAP,actionMap)
            args.putString(EXTRA,extra)
            val fragment=BasePayMethodFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
