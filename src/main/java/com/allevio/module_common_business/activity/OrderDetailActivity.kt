/*
 * Shows one order's detail screen and lets the user act on it: accept, refuse, cancel, confirm,
 * evaluate or complain. initData reads the order number and calls getOrderInfo, which loads the
 * order in commonScope, fills the views and, from the order's type and orderStatus, sets
 * leftOptStatus, rightOptStatus and the need* flags. The two action buttons read those fields
 * later and call updatePlayerOrder or open a complaint screen. A successful update shows a toast,
 * finishes the screen and posts COMMON_UPDATE_ORDER_LIST on RxBusHelper. onPause and onResume
 * together reload the order when the user returns.
 */
package com.allevio.module_common_business.activity

import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.fragment.OrderSingleStatusFragment
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.model.OrderDetailEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.GlideRoundTransform
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.FlowView.FlowLayout
import com.allevio.module_common_business.widget.FlowView.TagAdapter
import com.allevio.module_common_business.widget.StarLayout

import kotlinx.android.synthetic.main.common_activity_order_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call

/**
 * Routed screen that expects an "orderNo" string extra. Without it getOrderInfo and
 * updatePlayerOrder return at once and no request is sent.
 */
@Route(path = "/news/orderDetail")
class OrderDetailActivity : BaseKaiheiActivity() {

    var orderNo: String? = null
    /**
     * Status value that the left button sends through updatePlayerOrder. It is set only by the
     * rendering branches in getOrderInfo and stays null when no branch assigns it.
     */
    var leftOptStatus: String? = null
    /**
     * Status value for the right button. Only the type "2" waiting branch assigns it ("90"), so
     * the fallback path of the right button sends nothing in the other states.
     */
    var rightOptStatus: String? = null
    var mUserVo: UserEntity? = null
    var isSelf = false
    /**
     * Star rating sent with an evaluation. It starts at 5 and is replaced by the StarLayout change
     * listener in initView.
     */
    var score: Int = 5
    /**
     * When true, updatePlayerOrder submits an evaluation and ignores its status argument. It is
     * set by the type "1" wait-evaluate branch.
     */
    var needPraise = false
    /**
     * When true, the right button opens the complaint form instead of sending a status update.
     */
    var needComplain = false
    /**
     * Takes precedence over needComplain. When true, both the right button and
     * btn_complain_progress open the complaint-progress screen.
     */
    var needComplainProgress = false

    override fun initData() {
        // May be null, which turns every later request into a no-op.
        orderNo = intentDelegate.getStringExtra("orderNo")
        mUserVo = UserInfoManager.INSTANCE.readUserVo()
        getOrderInfo()
    }

    /**
     * Marks that the screen has been paused at least once since the last reload. The first
     * onResume after initData therefore does not fetch the order a second time.
     */
    var isPause = false

    override fun onResume() {
        super.onResume()
        if (isPause) {
            isPause = false
            // Reloads the order after returning, for example from the complaint screen, so the
            // status and buttons reflect any change made there.
            getOrderInfo()
        }
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun getLayoutId(): Int = R.layout.common_activity_order_detail

    override fun initView() {
        setTitleText("订单详情")
        btn_opt_left.setOnClickListener {
            updatePlayerOrder(leftOptStatus)
        }
        // Priority is complaint progress, then complaint, then status update. For example, a type
        // "1" order in processing sets needComplain, so the button labelled "申诉" opens the
        // complaint form rather than calling updatePlayerOrder(null).
        btn_opt_right.setOnClickListener {
            if (needComplainProgress) {
                NavRouter.getInstance()
                        .withString("orderNo", orderNo)
                        .toUri(this@OrderDetailActivity, "/chat/order/complain/detail")
            } else if (needComplain) {
                complain()
            } else {
                updatePlayerOrder(rightOptStatus)
            }
        }
        // Routes exactly like btn_opt_right. It is made visible only when complainStatus == 1, and
        // in that case needComplainProgress is also true.
        btn_complain_progress.setOnClickListener {
            if (needComplainProgress) {
                NavRouter.getInstance()
                        .withString("orderNo", orderNo)
                        .toUri(this@OrderDetailActivity, "/chat/order/complain/detail")
            } else if (needComplain) {
                complain()
            } else {
                updatePlayerOrder(rightOptStatus)
            }
        }
        findViewById<StarLayout>(R.id.star_layout).setChangeListener(object : StarLayout.ChangeListener {
            // Keeps score and the score label in step with the stars. A new value of 3 shows "3分"
            // and is later sent as "3".
            override fun Change(newscore: Int) {
                score = newscore
                findViewById<TextView>(R.id.txt_score).text = score.toString() + "分"
            }

        })
    }

    /**
     * Uses orderNo!!, so it throws if the order number is null. It is reached only from the button
     * handlers.
     */
    private fun complain() {
        NavRouter.getInstance()
                .withString("orderNo", orderNo!!)
                .toUri(this@OrderDetailActivity, "/chat/order/complain")
    }

    /**
     * 更新订单状态
     */
    private fun updatePlayerOrder(status: String?) {
        // Silently does nothing without an order number.
        if (orderNo == null)
            return
        // Evaluation mode is chosen by the flag, not by the argument. In the type "1"
        // wait-evaluate state the left button ("立即评价") reaches here with a null status and still
        // submits.
        if (needPraise) {
            // The text is read on the calling thread before the coroutine starts, so the request
            // uses whatever is in the field at click time.
            val praise = findViewById<EditText>(R.id.txt_appraise).text.toString()
            commonScope.launch {
                val requestUtil = RequestUtil("UserOrderEvaluation").putString("orderNo", orderNo!!)
                requestUtil.putString("content", praise)
                // The score is sent as a decimal string, not a number.
                requestUtil.putString("score", score.toString())
                val call: Call<CommonResponse<Any>> = NetworkManager.getInstance()
                        .create(UserInfoApiService::class.java).callRequest(requestUtil.buildAuth())
                // 请求失败时结果为null
                val response = try {
                    // The blocking Retrofit execute runs on the IO dispatcher. body() is null for
                    // a non-2xx response, as it is after an exception.
                    withContext(Dispatchers.IO) { call.execute().body() }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: " + e.message)
                    null
                }
                // Hands the body, which may be null, to ResponseUtil.decryptDataUltra. Its block
                // shows the toast, closes the screen and tells order lists to refresh.
                ResponseUtil.decryptDataUltra(this@OrderDetailActivity, response, CommonResultEntity::class.java) {
                ToastManager.getInstance(this@OrderDetailActivity).showToast("评价成功！")
                finish()
                RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_UPDATE_ORDER_LIST))
                }
            }
        } else {
            // With no status and no pending evaluation the click has no effect, for example a
            // right button whose rightOptStatus was never assigned.
            if (status != null) {
                commonScope.launch {
                    // Sends the new status string taken from leftOptStatus or rightOptStatus, such
                    // as "1" or "90" for a waiting type "2" order.
                    val requestUtil = RequestUtil("UserPlayerOrderUpdate").putString("orderNo", orderNo!!)
                            .putString("status", status)
                    val call: Call<CommonResponse<Any>> = NetworkManager.getInstance()
                            .create(UserInfoApiService::class.java).callRequest(requestUtil.buildAuth())
                    val response = try {
                        withContext(Dispatchers.IO) { call.execute().body() }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtil.e("Exception", "Exception Caught: " + e.message)
                        null
                    }
                    ResponseUtil.decryptDataUltra(this@OrderDetailActivity, response, CommonResultEntity::class.java) {
                    ToastManager.getInstance(this@OrderDetailActivity).showToast("操作成功！")
                    finish()
                    // The event is posted after finish(), which only schedules the close, so
                    // listeners on other screens still receive it.
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_UPDATE_ORDER_LIST))
                    }
                }
            }
        }
    }

    /**
     * Builds a new adapter on each call. Every tag is inflated from common_tag_item, whose root
     * must be a CheckedTextView or the cast throws ClassCastException.
     */
    fun displayTags(tagList: List<OrderDetailEntity.SingleTagEntity>) {
        fl_tag.adapter = object : TagAdapter<OrderDetailEntity.SingleTagEntity>(tagList) {
            override fun getView(parent: FlowLayout, position: Int, s: OrderDetailEntity.SingleTagEntity): View {
                // Passes fl_tag as the parent with attachToRoot false, so layout params come from
                // the FlowLayout but the adapter's caller adds the view.
                val tv = LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.common_tag_item, fl_tag, false) as CheckedTextView
                tv.text = s.tagName

                return tv
            }
        }
    }

    /**
     * Loads the order and drives every view and action field from it. It is called from initData
     * and again on each resume after a pause.
     */
    private fun getOrderInfo() {
        if (orderNo == null)
            return
        commonScope.launch {
            val requestUtil = RequestUtil("UserPlayerOrderDetail").putString("orderNo", orderNo!!)

            val call: Call<CommonResponse<Any>> = NetworkManager.getInstance()
                    .create(UserInfoApiService::class.java).callRequest(requestUtil.buildAuth())
            val response = try {
                // Same blocking-call-on-IO pattern as updatePlayerOrder. Any exception becomes a
                // null response after logging.
                withContext(Dispatchers.IO) { call.execute().body() }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }


            // The block receives the decoded OrderDetailEntity. Its data may be null, hence the
            // safe calls until the type check.
            ResponseUtil.decryptDataUltra(this@OrderDetailActivity, response, OrderDetailEntity::class.java
                    , { detail: OrderDetailEntity ->



                        val entity = detail.data


                        val roundedCorners = RoundedCorners(10)
                        //通过RequestOptions扩展功能,override:采样率
                        val options = RequestOptions.bitmapTransform(roundedCorners).override(300, 300)
                        options.transform(GlideRoundTransform(this@OrderDetailActivity, 10))
                        // Loads the avatar with 10-pixel rounded corners via the
                        // loadRoundTransForm extension.
                        img_host.loadRoundTransForm(this@OrderDetailActivity,entity?.userHeaderPic, 10)
                        img_host.setOnClickListener{
                            ARouter.getInstance().build("/chat/person/page")
                                    .withInt("uid", entity?.userId ?: 0).navigation()
                        }
                        // Both null and empty descriptions show "无优惠".
                        val couponDesc = if (entity?.couponDesc.isNullOrEmpty()) {"无优惠"} else { entity?.couponDesc}
                        dl_discount.setLeftText("优惠券：" + couponDesc)
                        txt_host.text = entity?.userName
                        txt_game_type.text = entity?.gameName
                        txt_level.text = entity?.gameLevel
                        dl_order_no.setLeftText("订单编号：" + entity?.orderNo)
                        dl_service_name.setLeftText("服务内容：" + entity?.serviceName)
                        val serviceTime = entity?.serviceTime
                        if (serviceTime!=null){
                            // The time is shown only when it is a non-empty all-digit string,
                            // which is parsed as a Long and formatted. A value such as "12:30"
                            // leaves the row unchanged.
                            if (serviceTime.isNotEmpty() && TextUtils.isDigitsOnly(serviceTime)){
                                dl_service_time.setLeftText("服务时间："+FormatUtils.getDateFormatYMDHM(serviceTime.toLong()))
                            }
                        }
                        dl_count.setLeftText("数量：" + entity?.orderCount + "局")
                        // Only null becomes "无". An empty remark prints as an empty value.
                        val remark = entity?.remark ?: "无"
                        dl_remark.setLeftText("备注：" + remark)
                        dl_create_time.setLeftText("下单时间：" + entity?.createTime)


                        txt_opt.setOnClickListener{
                            // The chat screen receives a JSON UserEntity that carries only
                            // userName and userCode.
                            val userEntity = UserEntity()
                            userEntity.userName = entity?.userName
                            userEntity.userCode = entity?.userCode
                            NavRouter.getInstance().withString("userInfo",GsonUtils.toJson(userEntity))
                                    .toUri(this@OrderDetailActivity, "/chat/person/single")
                        }
                        //标签
                        val tagList: List<OrderDetailEntity.SingleTagEntity>? = detail.tags
                        // With no tags the FlowLayout keeps whatever adapter it had, or none.
                        if (tagList!=null&&tagList.isNotEmpty())
                            displayTags(tagList)

                        // The string type selects which amount is shown and which actions each
                        // status offers. An orderStatus that matches no STATUS_ constant leaves
                        // views at their layout defaults.
                        if (entity != null && entity.type == "2") {
                            dl_order_amount.setLeftText("预计收入：" + entity.playerIncomePrice + "豆子")
                            when (entity.orderStatus.toString()) {
                                // Waiting order: the left button sends "1" and the right button
                                // sends "90" through updatePlayerOrder.
                                OrderSingleStatusFragment.STATUS_WAIT -> {
                                    ll_opt.visibility = View.VISIBLE
                                    ll_appraise.visibility = View.GONE
                                    btn_opt_left.text = "立即接单"
                                    btn_opt_right.text = "拒接"
                                    leftOptStatus = "1"
                                    dl_order_no.setRightText("待接单")
                                    rightOptStatus = "90"
                                }
                                OrderSingleStatusFragment.STATUS_PROCESSING -> {
                                    ll_appraise.visibility = View.GONE
                                    ll_opt.visibility = View.GONE
                                }
                                OrderSingleStatusFragment.STATUS_WAIT_EVALUATE -> {
                                    dl_order_no.setRightText("待评价")
                                    ll_appraise.visibility = View.GONE
                                    // Writes false into StarLayout's declared isEdit field through
                                    // reflection, opening access first. getDeclaredField throws
                                    // NoSuchFieldException if StarLayout has no such field.
                                    val isEditField = StarLayout::class.java.getDeclaredField("isEdit")
                                    isEditField.isAccessible = true
                                    isEditField.set(star_layout, false)
                                    ll_opt.visibility = View.GONE
                                }
                                OrderSingleStatusFragment.STATUS_EVALUATED -> {
                                    dl_order_no.setRightText("已评价")
                                    // Shows the stored rating and evaluation text read-only.
                                    // setEditable(false) blocks focus on the text field.
                                    star_layout.setScore(entity.score)
                                    findViewById<TextView>(R.id.txt_score).text = entity.score.toString() + "分"
                                    val isEditField = StarLayout::class.java.getDeclaredField("isEdit")
                                    isEditField.isAccessible = true
                                    isEditField.set(star_layout, false)
                                    ll_appraise.visibility = View.VISIBLE
                                    ll_opt.visibility = View.GONE
                                    btn_opt_left.visibility = View.GONE
                                    txt_appraise.setText(entity.evaluate)
                                    setEditable(false)
                                }
                                OrderSingleStatusFragment.STATUS_REFUSE -> {
                                    dl_order_no.setRightText("已拒绝")
                                    ll_appraise.visibility = View.GONE
                                    ll_opt.visibility = View.GONE
                                }
                                OrderSingleStatusFragment.STATUS_CANCEL -> {
                                    dl_order_no.setRightText("已取消")
                                    ll_appraise.visibility = View.GONE
                                    ll_opt.visibility = View.GONE
                                }
                            }
                            // An open complaint overrides the status branch: the action bar is
                            // hidden and the progress button takes over.
                            if (entity.complainStatus == 1) {
                                ll_opt.visibility = View.GONE
                                btn_complain_progress.visibility = View.VISIBLE
                                needComplainProgress = true
                            }
                        } else if (entity != null && entity.type == "1") {
                            // This branch shows orderTotalPrice instead of playerIncomePrice.
                            dl_order_amount.setLeftText("下单金额：" + entity.orderTotalPrice + "豆子")
                            when (entity.orderStatus.toString()) {
                                OrderSingleStatusFragment.STATUS_WAIT -> {
                                    ll_appraise.visibility = View.GONE
                                    ll_opt.visibility = View.VISIBLE
                                    btn_opt_left.text = "取消"
                                    btn_opt_right.visibility = View.GONE
                                    // Only the left button is offered, and it sends "99".
                                    leftOptStatus = "99"
                                    dl_order_no.setRightText("待接单")
                                }
                                OrderSingleStatusFragment.STATUS_PROCESSING -> {
                                    dl_order_no.setRightText("进行中")
                                    // Arms the right button ("申诉") to open the complaint form. The
                                    // left button sends "3".
                                    needComplain = true
                                    ll_appraise.visibility = View.GONE
                                    ll_opt.visibility = View.VISIBLE
                                    btn_opt_left.text = "确认完成"
                                    btn_opt_right.text = "申诉"
                                    leftOptStatus = "3"
                                }
                                OrderSingleStatusFragment.STATUS_WAIT_EVALUATE -> {
                                    // Switches the left button to submitting an evaluation with
                                    // the editable text and stars. needComplain is set too, though
                                    // btn_opt_right is hidden here.
                                    needPraise = true
                                    needComplain = true
                                    ll_opt.visibility = View.VISIBLE
                                    dl_order_no.setRightText("待评价")
                                    ll_appraise.visibility = View.VISIBLE
                                    btn_opt_left.text = "立即评价"
                                    btn_opt_right.visibility = View.GONE
                                }
                                OrderSingleStatusFragment.STATUS_EVALUATED -> {
                                    dl_order_no.setRightText("已评价")
                                    ll_appraise.visibility = View.VISIBLE
                                    ll_opt.visibility = View.GONE
                                    star_layout.setScore(entity.score)
                                    findViewById<TextView>(R.id.txt_score).text = entity.score.toString() + "分"
                                    txt_appraise.setText(entity.evaluate)
                                    val isEditField = StarLayout::class.java.getDeclaredField("isEdit")
                                    isEditField.isAccessible = true
                                    isEditField.set(star_layout, false)
                                    setEditable(false)
                                    btn_opt_left.visibility = View.GONE
                                }
                                OrderSingleStatusFragment.STATUS_REFUSE -> {
                                    dl_order_no.setRightText("已拒绝")
                                    ll_appraise.visibility = View.GONE
                                    ll_opt.visibility = View.GONE
                                }
                                OrderSingleStatusFragment.STATUS_CANCEL -> {
                                    dl_order_no.setRightText("已取消")
                                    ll_appraise.visibility = View.GONE
                                    ll_opt.visibility = View.GONE
                                }
                            }
                            // Same complaint override as the type "2" branch.
                            if (entity.complainStatus == 1) {
                                ll_opt.visibility = View.GONE
                                btn_complain_progress.visibility = View.VISIBLE
                                needComplainProgress = true
                            }
                        } else {
                            // Missing data or an unknown type hides the header, evaluation area,
                            // action bar and amount row.
                            cl_header.visibility = View.GONE
                            ll_appraise.visibility = View.GONE
                            ll_opt.visibility = View.GONE
                            dl_order_amount.visibility = View.GONE
                        }
                    })
        }
    }

    /**
     * Called here only with false, after a stored evaluation is shown.
     */
    fun setEditable(canEditable: Boolean) {

        if (canEditable) {
            txt_appraise.isFocusable = true
            // DigitsKeyListener() restricts typed input to the digits 0–9.
            txt_appraise.keyListener = DigitsKeyListener() //设置限制输入的字符
        } else {
            txt_appraise.isFocusable = false
            // Clearing touch-mode focus as well keeps a tap from focusing the field and opening
            // the keyboard.
            txt_appraise.setFocusableInTouchMode(false)
        }
    }

}
