/*
 * Shows a recharge screen for one of two balances, chosen by the TYPE_RECHARGE extra:
 * "AndroidMasonryRecharge" means diamonds, anything else means beans. A two-column grid of fixed
 * options and a free-entry field both write the amount to pay into rechargeNum. The confirm button
 * hands that amount and the type to BaseRechargeMethodFragment. The balance is fetched when the
 * screen is set up, and again on either success event, which also opens RechargeSuccessActivity
 * with the same amount and type.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.removeChosen
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.BaseRechargeMethodFragment
import com.allevio.module_common_business.model.AccountEntity
import com.allevio.module_common_business.model.RechargeOptionEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.MultiGapLineGridItemDecoration

import kotlinx.android.synthetic.main.common_activity_recharge.*
import kotlinx.coroutines.launch

@Route(path = "/common/user/recharge")
class ReChargeActivity : BaseKaiheiActivity() {
    companion object {
        /**
         * Intent extra key for the balance type; initData reads it into type.
         */
        const val TYPE_RECHARGE = "type_recharge"
    }

    lateinit var mAdapter: RechargeAdapter

    /**
     * Amount to pay, as shown after ￥ on each option, not the amount credited.
     */
    var rechargeNum = 7f

    /**
     * Replaced in initData by the extra; the diamond and bean branches below compare against this
     * exact literal, so they must stay in step.
     */
    var type = "AndroidMasonryRecharge"

    val mDatas = arrayListOf<RechargeOptionEntity>()

    /**
     * Payment amounts for the fixed options, in display order.
     */
    val mRecharNumList = listOf(7, 14, 21, 35, 70, 140)

    /**
     * Passed to BillActivity: "2" for diamonds, "1" for beans.
     */
    var accountType = "1"

    override fun initData() {
        type = intentDelegate.getStringExtra(TYPE_RECHARGE)
        if (type == "AndroidMasonryRecharge") {
            setTitleText("钻石充值")
            txt_recharge_type.text = "钻石余额"
            img_recharge_type.setImageResource(R.drawable.icon_diamond)
            accountType = "2"
        } else {
            setTitleText("豆子充值")
            txt_recharge_type.text = "豆子余额"
            img_recharge_type.setImageResource(R.drawable.icon_cash)
            accountType = "1"
        }
        setRightText("账单", View.OnClickListener {
            NavRouter.getInstance().toActivity(this@ReChargeActivity, BillActivity::class.java).putString("accountType", accountType).setUp()
        })
        mAdapter = RechargeAdapter(this, mDatas, R.layout.common_item_recharge)
        rl_recharge.layoutManager = GridLayoutManager(this, 2)
        rl_recharge.addItemDecoration(MultiGapLineGridItemDecoration(this, 2, 52, 20))

        rl_recharge.adapter = mAdapter
        // Diamonds credit 100 per unit paid and beans credit 1. For example, the 35 option becomes
        // 3500 diamonds or 35 beans, priced ￥35 either way.
        mRecharNumList.forEach {
            val entity = RechargeOptionEntity()
            if (type == "AndroidMasonryRecharge") {
                entity.rechargeNum = it * 100
            } else {
                entity.rechargeNum = it
            }
            entity.recharPayNum = it
            entity.rechargeType = type
            mDatas.add(entity)
        }
        // The items are added after the adapter is attached, so it must be told to refresh.
        mAdapter.notifyDataSetChanged()
        mAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(id: Int, position: Int) {
                // The adapter sets choseIndex before calling this, so the redraw below highlights
                // the tapped card while the field goes back to the black outline.
                rechargeNum = mDatas.get(position).recharPayNum.toFloat()
                removeChosen(edt_custom_num, this@ReChargeActivity)
                edt_custom_num.setBackgroundResource(R.drawable.bg_round_stroke_solid_black)
                mAdapter.notifyDataSetChanged()
            }

            override fun onLongClick(id: Int, position: Int) {
            }
        })
        // The fetch starts only after the views are labelled for the type.
        getCurrentBalance()
    }

    /**
     * Called from initData and on each success event, so the label follows the latest balance. The
     * response is parsed into AccountEntity by ResponseUtil.decryptDataUltra, and the block picks
     * masonryBalance or pointCouponBalance by type.
     */
    fun getCurrentBalance(){
        getCommonScope().launch {
            val requestUtil = RequestUtil("UserAccount") //网络请求处理
            val callRequest = NetworkManager
                    .getInstance()
                    .create(UserInfoApiService::class.java)
                    .callRequest(requestUtil.buildAuth())
            val responseBean = doRequest(callRequest)
            ResponseUtil.decryptDataUltra(this@ReChargeActivity, responseBean, AccountEntity::class.java){
                if (type == "AndroidMasonryRecharge"){
                    txt_recharge_num.text = it.masonryBalance
                }else{
                    txt_recharge_num.text = it.pointCouponBalance
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_recharge
    }

    override fun initView() {
        // Touching the field clears the grid highlight and outlines the field blue. Returning
        // false leaves the touch unconsumed, so the EditText still handles it itself.
        edt_custom_num.setOnTouchListener { view, motionEvent ->
            edt_custom_num.setBackgroundResource(R.drawable.bg_round_stroke_solid_blue)
            mAdapter.reset()
            false
        }
        edt_custom_num.addTextChangedListener(object : TextWatcher {
            // Only non-empty numeric text updates rechargeNum. Clearing the field or typing
            // non-numeric text keeps the last value, which may still be the amount of the grid
            // option tapped before.
            override fun afterTextChanged(p0: Editable?) {
                if (!TextUtils.isEmpty(p0.toString())) {
                    val numStr = p0.toString()
                    if (AppUtil.isNumeric(numStr)) {
                        rechargeNum = numStr.toFloat()
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }


            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // rechargeNum is sent as its Float string, so the 35 option goes out as "35.0".
        btn_confrim.setOnClickListener {
            BaseRechargeMethodFragment.newInstance(type, rechargeNum.toString()).show(supportFragmentManager, "recharge")

        }
    }



    /**
     * Both success events refresh the balance and open the success page with the amount paid; that
     * page converts it to diamonds itself.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when(baseEvent.type){
            EventConfig.COMMON_RECHARGE_SUCCESS -> {
                getCurrentBalance()
                NavRouter.getInstance().toActivity(this@ReChargeActivity,RechargeSuccessActivity::class.java)
                        .putString("rechargeNum",rechargeNum.toString())
                        .putString("type",type)
                        .setUp()
            }

            EventConfig.WECHAT_PAY_SUCCESS -> {
                getCurrentBalance()
                NavRouter.getInstance().toActivity(this@ReChargeActivity,RechargeSuccessActivity::class.java)
                        .putString("rechargeNum",rechargeNum.toString())
                        .putString("type",type)
                        .setUp()
            }
        }
    }

    /**
     * Draws each option card and tracks the single highlighted index; a choseIndex of -1 means no
     * card is highlighted.
     */
    class RechargeAdapter(context: Context, list: List<RechargeOptionEntity>, layout: Int) : BaseAdapter<RechargeOptionEntity>(context, list, layout) {

        /**
         * Starts at 0, so the first option (7) is highlighted, matching rechargeNum's initial 7f.
         */
        var choseIndex = 0
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val imgRechargeType  = getViewById<ImageView>(holder,R.id.img_recharge_type)
            if (data.rechargeType == "AndroidMasonryRecharge"){
                imgRechargeType.setImageResource(R.drawable.icon_diamond)
            }else{
                imgRechargeType.setImageResource(R.drawable.icon_cash)
            }
            val txtRechargeNum = getViewById<TextView>(holder, R.id.txt_recharge_num)
            val txtRecharPayNum = getViewById<TextView>(holder, R.id.txt_recharge_paynum)
            txtRechargeNum.text = data.rechargeNum.toString()
            txtRecharPayNum.text = "￥" + data.recharPayNum

            if (choseIndex == position) {
                getViewById<RelativeLayout>(holder, R.id.root).setBackgroundResource(R.drawable.bg_round_stroke_solid_blue)
            } else {
                getViewById<RelativeLayout>(holder, R.id.root).setBackgroundResource(R.drawable.bg_round_stroke_solid_black)
            }
            // The listener is reattached on every bind and reads adapterPosition at click time.
            // The index is stored before the callback runs, so the activity's redraw already sees
            // the new choice.
            holder.itemView.setOnClickListener {
                choseIndex = holder.adapterPosition
                mOnCommonItemClickListener?.onItemClick(DEFAULT_ID, holder.adapterPosition)
            }
        }

        /**
         * Used when the custom field is touched, so no grid card looks selected while a custom
         * amount is entered.
         */
        fun reset() {
            choseIndex = -1
            notifyDataSetChanged()
        }
    }
}
