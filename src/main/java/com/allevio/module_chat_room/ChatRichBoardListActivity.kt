/*
 * Shows a ranking screen in one of two modes, chosen by the showMonth intent extra: a room ranking
 * with a week/total switch, or a monthly contribution ranking with a month picker and
 * pull-to-refresh. initData reads the extras, builds the list adapter over mDatas and wires the
 * controls for the chosen mode, while initView wires the week/total radio group. Each control that
 * changes a filter (radio check, month pick, pull refresh) updates type or contributeData and then
 * calls getRichRank. getRichRank sends the request off the main thread and rebuilds the top-three
 * podium and mDatas from the decoded records.
 */
package com.allevio.module_chat_room

import android.annotation.SuppressLint
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_chat_room.model.ChatTotalRichEntity
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.adapter.RichRankAdapter
import com.allevio.module_common_business.model.GameAbilityTotalEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.chat_activity_room_rank.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/chat/room/member")
class ChatRichBoardListActivity : BaseKaiheiActivity() {
    /**
     * Room id from the "rid" extra, 0 when absent; it is sent as roomId only in room mode.
     */
    var rid: Int = 0

    /**
     * Mode switch read once in initData: true selects the monthly contribution ranking, false the
     * room ranking, and the layout, request and podium choices later on all branch on it.
     */
    var showMonth: Boolean = false
    /**
     * Values of the "type" request field in room mode; type starts at week and the radio listener
     * swaps it.
     */
    val TYPE_WEEK: String = "1"
    val TYPE_TOTAL: String = "2"
    var type = TYPE_WEEK
    /**
     * Backing list handed to the adapter at construction; getRichRank clears and refills this same
     * instance rather than replacing it, so the adapter sees the new rows.
     */
    val mDatas = ArrayList<UserEntity>()
    /**
     * Assigned in initData and needed before any getRichRank result arrives, since the result
     * handler calls notifyDataSetChanged on it.
     */
    lateinit var adapter: RichRankAdapter
    /**
     * Date string sent as "date" in month mode; it starts as today via FormatUtils and becomes a
     * yyyy-MM-dd string once a month is picked.
     */
    var contributeData = FormatUtils.getDateFormatYMD(System.currentTimeMillis())


    override fun initData() {
        rid = intentDelegate.getIntExtra("rid", 0)
        showMonth = intentDelegate.getBooleanExtra("showMonth",false)
        // The last argument passes "month" to the adapter in month mode and an empty tag
        // otherwise.
        if (showMonth)adapter = RichRankAdapter(this@ChatRichBoardListActivity, mDatas, R.layout.main_item_rich, "month")
        else adapter = RichRankAdapter(this@ChatRichBoardListActivity, mDatas, R.layout.main_item_rich, "")
        list_rich.setAdapter(adapter)
        // The inner list never pages or refreshes by itself; only refresh_total, re-enabled below
        // in month mode, offers pull to refresh.
        list_rich.setEnableLoadmore(false)
        list_rich.setEnableRefresh(false)
        refresh_total.setEnableRefresh(false)
        refresh_total.setEnableLoadmore(false)
        if (showMonth) {
            // 月收入榜单
            ll_income.visibility = View.VISIBLE
            rank_tips.visibility = View.VISIBLE
            rank_total.visibility = View.VISIBLE
            setTitleText("贡献榜")
            rg_list.visibility = View.GONE
            divider.visibility = View.GONE
            // Turns back on the pull refresh disabled just above, so only month mode has it.
            refresh_total.setEnableRefresh(true)
            // 判断月份
            dl_month.setLeftText(FormatUtils.getMonthFormat(System.currentTimeMillis()))
            // Loads the current month straight away, using the initial value of contributeData.
            getRichRank()
            // 按月显示贡献榜单
            dl_month.setOnClickListener {
                initMonth()
            }
            refresh_total.setOnRefreshListener {
                getRichRank()
                // The launched request returns at once, so the indicator closes on its fixed 1000
                // delay whether or not the data has arrived.
                it.finishRefresh(1000)
            }
        } else {
            // 人气指数
            ll_income.visibility = View.GONE
            rg_list.visibility = View.VISIBLE
            // This branch does not call getRichRank itself; the first week request comes from the
            // check-change listener in initView, which RadioGroup fires only if that listener is
            // already set and the selection actually changes.
            rg_list.check(R.id.rb_week)
        }
    }

    private fun getMonthIncome() {
        // Uses the same fetch pattern as getRichRank: it asks for PlayerAbilityList, awaits it on
        // the IO dispatcher, turns any exception into a null response and writes the decoded
        // income into txt_income.
        commonScope.launch {
            val call = NetworkManager.getInstance()
                    .create(UserInfoApiService::class.java)
                    .callRequest(RequestUtil("PlayerAbilityList").buildAuth())
            val response = try {
                withContext(Dispatchers.IO) {
                    async {
                        call.await()
                    }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            ResponseUtil.decryptDataUltra(this@ChatRichBoardListActivity, response, GameAbilityTotalEntity::class.java) { it ->
                txt_income.text = it.income
            }
        }
    }

    protected override fun getLayoutId():Int {
        return R.layout.chat_activity_room_rank
    }

    override fun initView() {
        // In month mode initData sets its own title as well, so whichever of the two calls runs
        // last decides the title.
        setTitleText("人气榜")
        rg_list.setOnCheckedChangeListener { radioGroup, id ->
            if (id == R.id.rb_week) {
                type = TYPE_WEEK
            } else {
                type = TYPE_TOTAL
            }
            getRichRank()
        }
    }

    private fun initMonth() {
        hideKeyboard()
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // The picker range runs from three months back up to now, and it opens on the current
        // month.
        startDate.add(Calendar.MONTH, -3)
        // 当前时间
        val endDate = Calendar.getInstance()
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date: Date, v: View? ->
            val format = SimpleDateFormat("yyyy-MM")
            val formatDate = format.format(date)
            // The label shows only year and month, while the request keeps a full year-month-day
            // string built from the picked date.
            contributeData = SimpleDateFormat("yyyy-MM-dd").format(date)
            dl_month.setLeftText(formatDate)
            getRichRank()
        }).apply {
            setDate(selectedDate)
            // In this picker library the flags stand for year, month, day, hour, minute and
            // second, so only the year and month wheels appear.
            setType(booleanArrayOf(true, true, false, false, false, false))
            setRangDate(startDate, endDate)
        }.build()
        pvTime.show()
    }

    @SuppressLint("SetTextI18n")
    private fun getRichRank() {
        commonScope.launch {
            val vo = UserInfoManager().readUserVo()

            // Month mode asks for UserOrderRank by date; room mode asks for RoomMemberRank with
            // type, room id and a size of 10.
            val request = if (showMonth) {
                RequestUtil("UserOrderRank").apply {
                    putString("date", contributeData)
                }
            } else {
                RequestUtil("RoomMemberRank").apply {
                    putString("type", type)
                    putInt("roomId", rid)
                    putString("size", "10")
                }
            }
            val call = UserInfoApiService.getInstance()
                    .callRequest(request.buildAuth())
            // Network failures are logged and mapped to a null response, which is still handed to
            // decryptDataUltra.
            val response = try {
                withContext(Dispatchers.IO) {
                    async {
                        call.await()
                    }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            ResponseUtil.decryptDataUltra(this@ChatRichBoardListActivity, response, ChatTotalRichEntity::class.java) { it ->
                txt_income.text = it.income
                img_potrait1.setImageDrawable(null)
                img_potrait2.setImageDrawable(null)
                img_potrait3.setImageDrawable(null)
                txt_rich_1.text = ""
                txt_rich_2.text = ""
                txt_rich_3.text = ""
                fl_rich_1.setOnClickListener(null)
                fl_rich_2.setOnClickListener(null)
                fl_rich_3.setOnClickListener(null)
                txt_contribution_1.text = ""
                txt_contribution_2.text = ""
                txt_contribution_3.text = ""
                txt_level_1.setImageDrawable(null)
                txt_level_2.setImageDrawable(null)
                txt_level_3.setImageDrawable(null)

                // Room mode hides the podium with INVISIBLE so its space stays reserved; month
                // mode uses GONE so the podium collapses and the list takes its place.
                if (!showMonth) {
                    img_potrait1.visibility = View.INVISIBLE
                    txt_rich_1.visibility = View.INVISIBLE
                    fl_rich_1.visibility = View.INVISIBLE
                    txt_contribution_1.visibility = View.INVISIBLE
                    txt_level_1.visibility = View.INVISIBLE
                    img_potrait2.visibility = View.INVISIBLE
                    txt_rich_2.visibility = View.INVISIBLE
                    fl_rich_2.visibility = View.INVISIBLE
                    txt_contribution_2.visibility = View.INVISIBLE
                    txt_level_2.visibility = View.INVISIBLE
                    img_potrait3.visibility = View.INVISIBLE
                    txt_rich_3.visibility = View.INVISIBLE
                    fl_rich_3.visibility = View.INVISIBLE
                    txt_contribution_3.visibility = View.INVISIBLE
                    txt_level_3.visibility = View.INVISIBLE
                } else {
                    img_potrait1.visibility = View.GONE
                    txt_rich_1.visibility = View.GONE
                    fl_rich_1.visibility = View.GONE
                    txt_contribution_1.visibility = View.GONE
                    txt_level_1.visibility = View.GONE
                    img_potrait2.visibility = View.GONE
                    txt_rich_2.visibility = View.GONE
                    fl_rich_2.visibility = View.GONE
                    txt_contribution_2.visibility = View.GONE
                    txt_level_2.visibility = View.GONE
                    img_potrait3.visibility = View.GONE
                    txt_rich_3.visibility = View.GONE
                    fl_rich_3.visibility = View.GONE
                    txt_contribution_3.visibility = View.GONE
                    txt_level_3.visibility = View.GONE
                }

                mDatas.clear()
                val datas = it.records

                // Shows the list's empty state when records are null or empty.
                list_rich.controlContentEmpty(datas == null || datas.isEmpty())
                datas?.let { data ->
                    if (data.isNotEmpty()) {
                        // Set in both modes, although in month mode slot 1 stays GONE.
                        txt_contribution_1.text = "贡献值" + data[0].value
                        // rank_total shows how many records came back.
                        rank_total.text = "（共${data.size}人）"
                        if (!showMonth) {
                            img_potrait1.loadCirclePotrait(this@ChatRichBoardListActivity, data[0].userHeaderPic, RequestOptions())
                            txt_rich_1.text = data[0].userName
                            txt_level_1.loadNetUrl(this@ChatRichBoardListActivity, data[0].userLevelIcon)
                            img_potrait1.visibility = View.VISIBLE
                            txt_rich_1.visibility = View.VISIBLE
                            fl_rich_1.visibility = View.VISIBLE
                            txt_contribution_1.visibility = View.VISIBLE
                            txt_level_1.visibility = View.VISIBLE
                        } else {
                            // Month mode puts every record in the list; the podium is used only in
                            // room mode.
                            mDatas.addAll(data)
                        }
                    }
                    // Slots 2 and 3 are filled only in room mode and only when that many records
                    // exist.
                    if (data.size >= 2 && !showMonth) {
                        img_potrait2.loadCirclePotrait(this@ChatRichBoardListActivity, data[1].userHeaderPic, RequestOptions())
                        txt_rich_2.text = data[1].userName
                        txt_contribution_2.text = "贡献值" + data[1].value
                        txt_level_2.loadNetUrl(this@ChatRichBoardListActivity, data[1].userLevelIcon)
                        img_potrait2.visibility = View.VISIBLE
                        txt_rich_2.visibility = View.VISIBLE
                        fl_rich_2.visibility = View.VISIBLE
                        txt_contribution_2.visibility = View.VISIBLE
                        txt_level_2.visibility = View.VISIBLE
                    }
                    if (data.size >= 3 && !showMonth) {
                        img_potrait3.loadCirclePotrait(this@ChatRichBoardListActivity, data[2].userHeaderPic, RequestOptions())
                        txt_rich_3.text = data[2].userName
                        txt_contribution_3.text = "贡献值" + data[2].value
                        txt_level_3.loadNetUrl(this@ChatRichBoardListActivity, data[2].userLevelIcon)
                        img_potrait3.visibility = View.VISIBLE
                        txt_rich_3.visibility = View.VISIBLE
                        fl_rich_3.visibility = View.VISIBLE
                        txt_contribution_3.visibility = View.VISIBLE
                        txt_level_3.visibility = View.VISIBLE
                        // The list receives records from the fourth onward. With 10 records,
                        // indices 0 to 2 fill the podium and 7 go to the list; with exactly 3,
                        // subList(3, 3) is empty; with 2 or fewer this line is not reached and the
                        // list stays empty.
                        mDatas.addAll(data.subList(3, data.size))
                    }
                    // Refreshes the list after mDatas has been refilled in place.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
