/*
 * Builds an order screen for booking a service from another user, who is passed in as JSON. On
 * start it loads that user's ability list over the network, keeps only entries whose serviceStatus
 * is 1, and preselects one. The service picker, quantity stepper, time picker and coupon event all
 * write into shared fields (chosenAbility, abilityId, beginTime, discount), and most of them then
 * recompute the displayed total through calculateTotalPrice. The order button checks that a time
 * and a service are set, builds an authenticated "UserOrderPay" request and hands it to a payment
 * fragment. Incoming events either close the screen or apply a chosen coupon.
 */
package com.allevio.module_chat_room

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.jmf.addsubutils.AddSubUtils
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.activity.MyTicketActivity
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.BasePayMethodFragment
import com.allevio.module_common_business.model.CouponEntity
import com.allevio.module_common_business.model.GameAbilityEntity
import com.allevio.module_common_business.model.GameAbilityTotalEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 下单界面
 */
@Route(path = "/chat/common/order")
class ChatOrderActivity : BaseKaiheiActivity() {
    /**
     * Rebuilt on every tap of the service row and kept in a field so the custom Finish and Cancel
     * buttons can reach it.
     */
    var mServicePicker: OptionsPickerView<GameAbilityEntity>? = null
    /**
     * Holds only the active abilities from the latest fetch, and the picker's option index maps
     * directly into this list.
     */
    var mServiceList= arrayListOf<GameAbilityEntity>()
    /**
     * Written together with chosenAbility on every selection, but the order request reads the id
     * from chosenAbility.
     */
    var abilityId = 0
    /**
     * Epoch milliseconds of the chosen service time, where 0 means nothing was picked, which the
     * order button rejects.
     */
    private var beginTime: Long = 0
    var mUserInfo: UserEntity? = null
    /**
     * Set from the COMMON_CHOOSE_DISCOUNT event and null until a coupon is chosen; its couponPrice
     * is subtracted from the displayed total.
     */
    var discount: CouponEntity.SingleCouponEntity? = null
    /**
     * Stays null until a service is preselected or picked, and submitting an order is refused
     * while it is null.
     */
    var chosenAbility:GameAbilityEntity ?=null

    override fun initData() {
        // The caller must put the target user as JSON under "userInfo"; if that yields null,
        // getUserServiceInfo does nothing and the service row gets no click listener.
        val userStr = intentDelegate.getStringExtra("userInfo")
        mUserInfo = GsonUtils.fromJson2(userStr, UserEntity::class.java)
        getUserServiceInfo()
    }

    /**
     * Fills the avatar and name right away, then loads abilities asynchronously; the row listener
     * is attached before the response arrives, so an early tap shows whatever mServiceList holds
     * at that moment.
     */
    private fun getUserServiceInfo() {
        mUserInfo?.let { userInfo->
            val img_potrait = findViewById<ImageView>(R.id.img_potrait)
            loadRoundTransForm(img_potrait, this, userInfo.userHeaderPic, 10)
            findViewById<TextView>(R.id.txt_name).text = userInfo.userName
            commonScope.launch {
                val callRequest =NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(RequestUtil("PlayerAbilityList")
                    .putInt("uid", userInfo.uid).buildAuth())
                // A network failure is logged and becomes a null body, which is still handed to
                // decryptDataUltra instead of ending the coroutine.
                val responseBody = try {
                    withContext(Dispatchers.IO) {
                        // The request runs on the IO dispatcher, and awaiting the async result at
                        // once makes this behave like a single sequential await.
                        val deferred = async { callRequest.await() }
                        deferred.await()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    null
                }
                // The list and the default selection are updated only inside this decoding
                // callback.
                ResponseUtil.decryptDataUltra(this@ChatOrderActivity, responseBody, GameAbilityTotalEntity::class.java) { abilityTotalEntity ->
                    val gameAbilityList = abilityTotalEntity.records
                    if (!gameAbilityList.isNullOrEmpty()) {
                        // The list is cleared only when records are present, so an empty reply
                        // keeps the previous list.
                        mServiceList.clear()
                        for (i in gameAbilityList) {
                            if (i.serviceStatus == 1) mServiceList.add(i)
                        }
                        if (mServiceList.isNotEmpty()) {
                            // With no requested ability the first active entry is chosen;
                            // otherwise the first entry whose title matches is chosen, and with no
                            // match chosenAbility stays null.
                            if (userInfo.abilityName.isNullOrEmpty()) {
                                // 未指定技能时默认选中第一个
                                findViewById<TextView>(R.id.txt_service_name).text = mServiceList[0].title
                                // A missing price is shown as "0.0", which later totals count as 0
                                // because the dot fails the digits-only check.
                                val price = mServiceList[0].abilityPrice ?: "0.0"
                                findViewById<TextView>(R.id.txt_amount).text = "${price}豆子"
                                findViewById<TextView>(R.id.txt_ability_price).text = "${price}豆子/${mServiceList[0].abilityPriceType}"
                                abilityId = mServiceList[0].playerAbilityId
                                chosenAbility = mServiceList[0]
                            } else {
                                val iSize = mServiceList.size
                                for (i in 0 until iSize) {
                                    if (userInfo.abilityName == mServiceList[i].title) {
                                        findViewById<TextView>(R.id.txt_service_name).text = mServiceList[i].title
                                        val price = mServiceList[i].abilityPrice ?: "0.0"
                                        findViewById<TextView>(R.id.txt_amount).text = "${price}豆子"
                                        findViewById<TextView>(R.id.txt_ability_price).text = "${price}豆子/${mServiceList[i].abilityPriceType}"
                                        abilityId = mServiceList[i].playerAbilityId
                                        chosenAbility = mServiceList[i]
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
            findViewById<RelativeLayout>(R.id.rl_service).setOnClickListener {
                initServiceList()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_activity_submit_order
    }

    private fun initServiceList() {
        // Selecting an option updates the name, unit price and chosen ability, then refreshes the
        // total.
        mServicePicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            val tx = mServiceList.getOrNull(options1) ?: return@OnOptionsSelectListener
            findViewById<TextView>(R.id.txt_service_name).text = tx.title
            abilityId = tx.playerAbilityId
            chosenAbility = tx
            val abilityPrice = tx.abilityPrice ?: "0.0"
            findViewById<TextView>(R.id.txt_ability_price).text = "${abilityPrice}豆子/${tx.abilityPriceType}"
            val sumPrice=if(TextUtils.isDigitsOnly(abilityPrice)) {
                abilityPrice.toDouble()
            }else{
                0.0
            }
            val amount=findViewById<AddSubUtils>(R.id.add_sub_order)
            (sumPrice*amount.number).apply {

            }
            calculateTotalPrice()
        }).setLayoutRes(com.allevio.module_common_business.R.layout.comm_single_option_choose, CustomListener { v ->
            val tvSubmit = v.findViewById<TextView>(com.allevio.module_common_business.R.id.tv_finish)
            val txtCancel = v.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_cancel)
            txtCancel.setOnClickListener {
                mServicePicker?.dismiss()
            }
            tvSubmit.setOnClickListener {
                // returnData fires the select listener with the current wheel position, and only
                // then is the picker dismissed.
                mServicePicker?.returnData()
                mServicePicker?.dismiss()
            }
        }).build()
        mServicePicker?.setPicker(mServiceList)
        mServicePicker?.show()
    }

    override fun initView() {
        setTitleText("确认订单")
        findViewById<TextView>(R.id.btn_order).setOnClickListener {
            val serviceTime = beginTime.toString()
            // beginTime is still 0 until the time picker has fired.
            if(TextUtils.isEmpty(serviceTime)||TextUtils.equals(serviceTime,"0")){
                ToastManager.getInstance(this@ChatOrderActivity).showToast("请选择服务时间")
                return@setOnClickListener
            }
            val ability = chosenAbility
            if (ability == null) {
                ToastManager.getInstance(this@ChatOrderActivity).showToast("请选择服务")
                return@setOnClickListener
            }
            mUserInfo?.let {user->
                val util=RequestUtil("UserOrderPay")
                    .putString("userCode",user.userCode)
                    .putInt("abilityId",ability.playerAbilityId)
                    .putInt("count",findViewById<AddSubUtils>(R.id.add_sub_order).number)
                    .putString("serviceTime",serviceTime)
                    .putString("remark",findViewById<EditText>(R.id.edit_addition).text.toString())
                // couponId is sent only for a chosen coupon whose id is non-empty.
                if(null!=discount&&!discount!!.couponId.isNullOrEmpty()){
                    util.putString("couponId",discount!!.couponId!!)
                }
                // The amount given to payment is the integer unit price times the count, for
                // example "30" × 2 = "60"; the coupon travels separately as couponId.
                val sumPrice = if (TextUtils.isDigitsOnly(chosenAbility?.abilityPrice))chosenAbility?.abilityPrice?.toInt() else 0
                var amount = sumPrice ?: 0
                amount *= findViewById<AddSubUtils>(R.id.add_sub_order).number
                BasePayMethodFragment.newInstance("1",GsonUtils.toJson(util.buildAuth()), amount.toString())
                    .show(supportFragmentManager, "payOrder")
            }
        }
        findViewById<RelativeLayout>(R.id.rl_discount).setOnClickListener {
            // Opens the ticket list in order mode, and the chosen coupon comes back through
            // COMMON_CHOOSE_DISCOUNT in onEvent.
            NavRouter.getInstance().toActivity(this@ChatOrderActivity, MyTicketActivity::class.java).putBoolean("order", true).setUp()
        }
        //通过反射把加减按钮的图标改为 CENTER_CROP
        val plusField = findViewById<AddSubUtils>(R.id.add_sub_order).javaClass.getDeclaredField("icPlus")
        plusField.isAccessible = true
        val plusIcon = plusField[findViewById<AddSubUtils>(R.id.add_sub_order)] as ImageView
        plusIcon.scaleType = ImageView.ScaleType.CENTER_CROP

        val minusField = findViewById<AddSubUtils>(R.id.add_sub_order).javaClass.getDeclaredField("icMinus")
        minusField.isAccessible = true
        val minusIcon = minusField[findViewById<AddSubUtils>(R.id.add_sub_order)] as ImageView
        minusIcon.scaleType = ImageView.ScaleType.CENTER_CROP
        findViewById<RelativeLayout>(R.id.rl_time).setOnClickListener {
            // Keeps both the formatted text for display and the raw millis that the order request
            // sends.
            val pvTime1 = TimePickerBuilder(this@ChatOrderActivity, OnTimeSelectListener { date, _ ->
                findViewById<TextView>(R.id.txt_service_time).text = getTime(date)
                beginTime = date.time
            })
            //年月日时分秒的显示与否
            pvTime1.setType(booleanArrayOf(true, true, true, true, true, false))
            showData(pvTime1)
        }
        findViewById<AddSubUtils>(R.id.add_sub_order).setOnChangeValueListener(object : AddSubUtils.OnChangeValueListener {
            // Updates the count label and recomputes the total on every stepper change.
            override fun onChangeValue(value: Int, position: Int) {
                val sumPrice = if (TextUtils.isDigitsOnly(chosenAbility?.abilityPrice ?: ""))chosenAbility?.abilityPrice?.toInt() else 0
                val price = sumPrice ?: 0
                val amount = price * value
                findViewById<TextView>(R.id.txt_num).text = "数量：$value"
                calculateTotalPrice()
            }
        })

    }

    private fun getTime(date: Date): String {
        // Minute precision matches the picker, which hides seconds.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(date)
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (baseEvent.type == EventConfig.CHAT_ORDER_SENIOR_SUCCESS) {
            // A successful order closes this screen.
            this@ChatOrderActivity.finish()
        }else if(baseEvent.type == EventConfig.COMMON_CHOOSE_DISCOUNT){
            // A null or missing coupon leaves the previous discount text and total untouched.
            discount = baseEvent.params["discount"] as CouponEntity.SingleCouponEntity?
            discount?.let {
                findViewById<TextView>(R.id.txt_discount).text = "-${it.couponPrice}豆子"
                calculateTotalPrice()
            }
        }
    }


    /**
     * Computes the integer unit price times the count, minus the integer coupon price, floored at
     * 0. For example, price "25", count 3 and coupon "20" give 75 − 20 = 55, shown as "55豆子",
     * while a coupon of "100" gives 0. A price such as "19.9" counts as 0, and a non-digit coupon
     * price leaves txt_amount unchanged.
     */
    private fun calculateTotalPrice() {
        val mNum = findViewById<AddSubUtils>(R.id.add_sub_order).number
        val sumPrice = if (TextUtils.isDigitsOnly(chosenAbility?.abilityPrice ?: ""))chosenAbility?.abilityPrice?.toInt() else 0
        val price = sumPrice ?: 0
        val sumAmount = price * mNum
        if (null == discount) {
            findViewById<TextView>(R.id.txt_amount).text = "${sumAmount}豆子"
        } else {
            discount?.let {
                it.couponPrice?.let { discount ->
                    if(TextUtils.isDigitsOnly(discount)){
                        var amount=sumAmount-it.couponPrice!!.toInt()
                        if(amount<=0) amount=0
                        findViewById<TextView>(R.id.txt_amount).text = "${amount}豆子"
                    }
                }
            }
        }
    }

    /**
     * Limits the selectable range to between ten minutes and three days from now.
     */
    private fun showData(pvTime: TimePickerBuilder) {
        hideKeyboard()
        val selectedDate = Calendar.getInstance()
        // This value is both the default selection and the lower bound, so earlier times cannot be
        // chosen.
        selectedDate.add(Calendar.MINUTE, 10)//默认选中当前时间10分钟后

        val endDate = Calendar.getInstance()
        endDate.add(Calendar.DAY_OF_MONTH, 3)//离当前时间三天
        pvTime.setDate(selectedDate)
            .setRangDate(selectedDate, endDate)
            .build()
            .show()
    }
}
