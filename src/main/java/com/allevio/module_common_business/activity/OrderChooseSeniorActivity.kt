/*
 * Shows one order's details, decoded from the JSON "orderInfo" extra, and counts down the time
 * reported by the server. initData parses the extra and fills the rows. It also requests the order
 * detail, and the callback stores the countdown and starts the timer through initCountDown. The
 * timer's ticks update currentCount, which the choose button forwards along with the order number.
 * The cancel button sends a status update, and onDestroy stops the timer.
 */
package com.allevio.module_common_business.activity

import android.os.CountDownTimer
import android.text.SpannableString
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.OrderDetailEntity
import com.allevio.module_common_business.model.SingleOrderEntity
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.DividerRelativeLayout

import kotlinx.coroutines.launch

/**
 * 订单详情页，订单信息以 JSON 形式通过 orderInfo 参数传入，可选择大佬或取消订单
 */
class OrderChooseSeniorActivity : BaseKaiheiActivity() {
    override fun getLayoutId(): Int {
        return R.layout.common_activity_choose_senior_order_detail
    }

    override fun initView() {
        setTitleText("订单详情")
    }

    /**
     * Null until initData parses it; the later non-null assertions rely on the early returns
     * below.
     */
    var data : SingleOrderEntity? = null
    override fun initData() {
        val dataStr = intentDelegate.getStringExtra("orderInfo")
        data = GsonUtils.fromJson2(dataStr, SingleOrderEntity::class.java)
        // A failed parse or a missing orderNo returns before any row text or button listener is
        // set, so the page stays blank and inert.
        data ?: return

        data?.orderNo ?: return

        commonScope.launch {
            val requestUtil = RequestUtil("UserPlayerOrderDetail")
                .putString("orderNo", data!!.orderNo!!)

            val result = NetworkManager.getInstance()
                .create(UserInfoApiService::class.java)
                .callRequest(requestUtil.buildAuth())
                .doRequest()

            // countdownTime is taken as seconds and converted to milliseconds, e.g. 90 becomes
            // 90000, before the timer is built from it.
            ResponseUtil.decryptDataUltra(this@OrderChooseSeniorActivity, result, OrderDetailEntity::class.java) { orderDetailEntity ->
                countDown = orderDetailEntity.countdownTime * 1000
                initCountDown()
            }
        }

        findViewById<DividerRelativeLayout>(R.id.dl_order_no).setLeftText("订单编号：${data!!.orderNo}")
        findViewById<DividerRelativeLayout>(R.id.dl_service_name).setLeftText("服务内容：${data!!.abilityName}")
        data?.serviceTime?.let {
            // Only non-empty, digits-only values are formatted as a date from the Long; anything
            // else leaves the service time row unchanged.
            if (it.isNotEmpty() && TextUtils.isDigitsOnly(it)) {
                findViewById<DividerRelativeLayout>(R.id.dl_service_time).setLeftText("服务时间：${FormatUtils.getDateFormatYMDHM(it.toLong())}")
            }
        }

        // A null remark is shown as "无".
        findViewById<DividerRelativeLayout>(R.id.dl_remark).setLeftText("备注：${data!!.remark ?: "无"}")
        findViewById<DividerRelativeLayout>(R.id.dl_count).setLeftText("数量：${data!!.orderCount}局")
        findViewById<DividerRelativeLayout>(R.id.dl_level).setLeftText("技能等级：${data!!.gameLevel}")
        findViewById<DividerRelativeLayout>(R.id.dl_create_time).setLeftText("下单时间：${data!!.createTime}")

        // Forwards the remaining milliseconds as an Int, which is 0 if no tick has happened yet,
        // then closes this page.
        findViewById<Button>(R.id.btn_choose_senior).setOnClickListener {
            NavRouter.getInstance()
                .withInt("countDown", currentCount.toInt())
                .withString("orderNo", data!!.orderNo)
                .toUri(this, "/chat/fast/choose/senior")
            finish()
        }

        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            // Status "99" is sent for cancellation; after the request returns, the toast shows,
            // the page finishes and an event asks order lists to refresh.
            commonScope.launch {
                val result = RequestUtil("UserPlayerOrderUpdate").putString("orderNo", data!!.orderNo!!)
                    .putString("status", "99")
                NetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .callRequest(result.buildAuth())
                    .doRequest()
                ToastManager.getInstance(this@OrderChooseSeniorActivity).showToast("取消订单成功！")
                finish()
                RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_UPDATE_ORDER_LIST))
            }
        }

    }

    /**
     * Default of 100 minutes in milliseconds; the detail response overwrites it before
     * initCountDown runs.
     */
    var countDown = 100 * 60 * 1000
    /**
     * Last remaining milliseconds reported by onTick.
     */
    var currentCount : Long = 0

    var countDownTimer : CountDownTimer? = null
    /**
     * Each call builds and starts a new one-second timer from countDown and replaces the stored
     * reference.
     */
    fun initCountDown() {
        var htmlStr : SpannableString
        countDownTimer = object : CountDownTimer(countDown.toLong(), 1000) {
            override fun onFinish() {
                htmlStr = SpannableString("已超时")
                findViewById<TextView>(R.id.txt_time_countdown).text = htmlStr
            }

            override fun onTick(millisUntilFinished: Long) {
                // Splits the remaining time into parts, e.g. 3725000 ms is 3725 s, which gives 5
                // seconds, 2 minutes and 1 hour.
                val seconds = millisUntilFinished / 1000 % 60
                val minutes = millisUntilFinished / 1000 / 60 % 60
                val hour = millisUntilFinished / 1000 / 60 / 60 % 60
                currentCount = millisUntilFinished
                htmlStr = SpannableString("倒计时：${FormatUtils.formatPlaceHolder(hour)}:${FormatUtils.formatPlaceHolder(minutes)}:${FormatUtils.formatPlaceHolder(seconds)}")
                findViewById<TextView>(R.id.txt_time_countdown).text = htmlStr
                if ((millisUntilFinished / 1000 % 10).toInt() == 0) {
                }
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        // Cancelling stops ticks from writing to views after the activity is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
