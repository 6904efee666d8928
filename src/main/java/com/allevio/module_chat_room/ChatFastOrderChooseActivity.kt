/*
 * Shows a paged two-column grid of candidates for one quick order, loaded by the
 * "QuickOrderPlayerList" request for the order number taken from the intent. initData reads that
 * number and a countdown length, then starts a CountDownTimer and the first fetch. Pull-to-refresh
 * resets the page to 0, and load-more asks for the next page. getSeniorList drops any response
 * whose page no longer matches, or that arrives after the timeout. The timer shows the remaining
 * time and keeps reloading the first page. The screen closes when a CHAT_SELECT_PLAYER_SUCCESS
 * event arrives.
 */
package com.allevio.module_chat_room

import android.os.CountDownTimer
import android.support.v7.widget.GridLayoutManager
import android.text.SpannableString
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_chat_room.model.ChatChooseSeniorEntity
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.KaiAudioPlayer
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.MultiGapLineGridItemDecoration
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.chat_activity_fast_order_choose.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/chat/fast/choose/senior")
class ChatFastOrderChooseActivity : BaseKaiheiActivity() {

    var orderNo: String? = null
    var mAdapter: ChooseSeniorListAdapter? = null
    /**
     * Index of the next page to request. At 0, the next accepted response replaces the list
     * instead of appending to it.
     */
    var page: Int = 0
    var countDownTimer: CountDownTimer? = null
    val mDatas: ArrayList<ChatChooseSeniorEntity.ChatSingleChooseSeniorEntity> = ArrayList()
    val size: Int = 10
    /**
     * Remaining time in milliseconds. The default of 10 * 60 * 1000 is 600000, which is ten
     * minutes.
     */
    var countDown: Long = 10 * 60 * 1000L
    var orderInfo: ChatChooseSeniorEntity? = null
    /**
     * Set when the timer finishes. From then on, every response is ignored, so the cleared list
     * stays empty.
     */
    private var timedOut: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.chat_activity_fast_order_choose
    }

    override fun initView() {
        setTitleText("选择大神")
        rl_senior.setOnRefreshListener(OnRefreshListener {
            // The indicator is closed after a fixed 1000 ms delay, not when the request returns.
            it.finishRefresh(1000)
            page = 0
            getSeniorList()
        })
        rl_senior.setOnLoadmoreListener(OnLoadmoreListener {
            it.finishLoadmore(1000)
            getSeniorList()
        })
    }

    override fun initData() {
        orderNo = getIntentDelegate().getStringExtra("orderNo")
        // A missing extra gives -1, which is replaced by the ten-minute default on the next line.
        countDown = getIntentDelegate().getIntExtra("countDown", -1).toLong()
        if (countDown == -1L) countDown = 10 * 60 * 1000L
        // Without an order number, neither the timer nor any fetch starts, so the grid stays
        // empty.
        if (orderNo != null) {
            initCountDown()
            getSeniorList()
        }
        // The adapter is created after the first fetch is launched. The response callback uses
        // mAdapter?., so a still-null adapter only skips the notify.
        mAdapter = ChooseSeniorListAdapter(this, mDatas, R.layout.chat_item_choose_senior)
        rl_senior.setAdapter(mAdapter!!)
        // The cast assumes the list sits in a LinearLayout. The margins become 20 dp on each side
        // and 10 dp on top, converted to pixels.
        val lp = rl_senior.layoutParams as LinearLayout.LayoutParams
        rl_senior.realListView.layoutManager = GridLayoutManager(this, 2)
        lp.marginStart = DisplayUtil.dip2px(this@ChatFastOrderChooseActivity, 20f)
        lp.marginEnd = DisplayUtil.dip2px(this@ChatFastOrderChooseActivity, 20f)
        lp.topMargin = DisplayUtil.dip2px(this@ChatFastOrderChooseActivity, 10f)
        rl_senior.layoutParams = lp
        rl_senior.realListView.addItemDecoration(MultiGapLineGridItemDecoration(this@ChatFastOrderChooseActivity, 4, 5, 10))
        mAdapter?.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(type: Int, position: Int) {
                // Passes the tapped item as JSON, with the service name and time from the latest
                // accepted response. Before any response arrives, these are empty strings.
                BaseChooseSeniorFragment.newInstance(GsonUtils.toJson(mDatas[position]), orderInfo?.serviceName
                        ?: "", orderInfo?.serviceTime ?: "", orderNo
                        ?: "").show(supportFragmentManager, "quickorder")
            }

            override fun onLongClick(type: Int, position: Int) {

            }
        })

    }

    private fun getSeniorList() {
        // Captures the page at launch so the callback can tell whether the page changed while the
        // request was in flight.
        val requestPage = page
        getCommonScope().launch {
            val service = NetworkManager.getInstance().create(UserInfoApiService::class.java)
            val call = service.callRequest(RequestUtil("QuickOrderPlayerList").putInt("page", requestPage).putInt("size", size).putString("orderNo", orderNo
                    ?: "").buildAuth())
            var body: CommonResponse<Any>? = null
            try {
                body = withContext(Dispatchers.IO) { async { call.await() }.await() }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
            }
            ResponseUtil.decryptDataUltra(this@ChatFastOrderChooseActivity, body, ChatChooseSeniorEntity::class.java) { data ->
                if (timedOut || requestPage != page) return@decryptDataUltra
                orderInfo = data
                // A page-0 result clears the old items and toggles the empty view based on whether
                // the new list is null or empty.
                if (page == 0) {
                    mDatas.clear()
                    rl_senior.controlContentEmpty(NotNullUtils.isListNull(data.data))
                }
                data.data?.let {
                    mDatas.addAll(it)
                    mAdapter?.notifyDataSetChanged()
                }
                // The page advances only for accepted responses, so a dropped or failed request
                // requests the same page again next time.
                page++
            }

        }
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        if (baseEvent.type == EventConfig.CHAT_SELECT_PLAYER_SUCCESS) {
            finish()
        }
    }

    private fun initCountDown() {
        // Ticks every 1000 ms. Each even-second tick also refetches the first page until more
        // pages are loaded.
        countDownTimer = object : CountDownTimer(countDown, 1000) {
            override fun onFinish() {
                val ss = SpannableString("已超时")
                // The flag is set before clearing, so requests already in flight cannot refill the
                // list.
                timedOut = true
                mDatas.clear()
                mAdapter?.notifyDataSetChanged()
                txt_time_countdown.text = ss
            }

            override fun onTick(millisUntilFinished: Long) {
                // For example, 605000 ms is 605 s, which gives second 5, minute 10 and hour 0.
                val second: Long = millisUntilFinished / 1000 % 60
                val minute: Long = millisUntilFinished / 1000 / 60 % 60
                val hour: Long = millisUntilFinished / 1000 / 60 / 60 % 60
                val ss = SpannableString("倒计时：${FormatUtils.formatPlaceHolder(hour)}:${FormatUtils.formatPlaceHolder(minute)}:${FormatUtils.formatPlaceHolder(second)}")
                txt_time_countdown.text = ss
                // reload the first page every other second, while no later page is loaded
                if (millisUntilFinished / 1000 % 2 == 0L && page <= 1) {
                    // Resetting to 0 makes the reload replace the list rather than append to it.
                    page = 0
                    getSeniorList()
                }
            }


        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks from launching more fetches after the activity is gone.
        countDownTimer?.cancel()
        // Stops any playback on the shared KaiAudioPlayer instance when the screen closes.
        KaiAudioPlayer.instance.stopPlay()
    }
}
