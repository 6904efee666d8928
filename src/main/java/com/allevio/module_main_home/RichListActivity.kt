/*
 * Shows a ranking board picked by an intent extra, with a week/total toggle that reloads it. Each
 * toggle cancels the previous load and starts a coroutine that requests up to 15 entries for the
 * board's endpoint. The response goes through ResponseUtil.decryptDataUltra. Its callback clears
 * and hides the three podium slots, fills one slot for each of the first three records, and hands
 * the remaining records to the list adapter through the shared mDatas list.
 */
package com.allevio.module_main_home

import android.view.View
import android.widget.RadioGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.adapter.RichRankAdapter
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.RefreshListView
import com.allevio.module_main_home.entity.TotalRichEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.widget.ImageView
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Route path under which ARouter can open this screen.
 */
@Route(path = "/main/rich/list")
class RichListActivity : BaseKaiheiActivity() {
    /**
     * BOARD_TYPE is the intent extra key. The four values are the board ids that board_type is
     * compared against in getRichRank.
     */
    companion object {
        val BOARD_TYPE = "board_type"
        val TYPE_SENIOR = "1"
        val TYPE_POPULAR = "2"
        val TYPE_RICH = "3"
        val TYPE_GUARD = "4"
    }

    /**
     * Period values sent as the "type" request parameter; the radio group listener switches
     * between them.
     */
    val TYPE_WEEK = "1"
    val TYPE_TOTAL = "2"
    /**
     * Built in initData over mDatas, so it shows whatever mDatas holds at the time
     * notifyDataSetChanged is called.
     */
    lateinit var adapter: RichRankAdapter
    var type = TYPE_WEEK
    var board_type: String = TYPE_RICH
    /**
     * Holds only the records past the top three; the callback in getRichRank clears and refills
     * it.
     */
    val mDatas = ArrayList<UserEntity>()
    /**
     * The latest ranking coroutine. It is cancelled before a new one starts, so a slower older
     * response cannot overwrite a newer one.
     */
    private var rankJob: Job? = null

    override fun getLayoutId(): Int = R.layout.main_activity_rich_list

    override fun initData() {
        // Must run before the adapter is built, because the adapter receives board_type.
        board_type = intentDelegate.getStringExtra(BOARD_TYPE)


        adapter = RichRankAdapter(this, mDatas, R.layout.main_item_rich, board_type)
        val listView = findViewById<RefreshListView>(R.id.list_rich)
        listView.setAdapter(adapter)
        listView.setEnableRefresh(false)
        listView.setEnableLoadmore(false)
        // Selects the week button. getRichRank is called only from the checked-change listener
        // registered in initView, so loading depends on that listener seeing a change.
        findViewById<RadioGroup>(R.id.rg_list).check(R.id.rb_week)

    }

    override fun initView() {
        // Each change sets the period and reloads, for example tapping total sets type to "2" and
        // requests that period.
        findViewById<RadioGroup>(R.id.rg_list).setOnCheckedChangeListener { radioGroup, id ->
            if (id == R.id.rb_week) {
                type = TYPE_WEEK
            } else {
                type = TYPE_TOTAL
            }
            getRichRank()
        }
    }

    /**
     * Maps board_type to an endpoint and a title, then loads the ranking asynchronously and
     * redraws the podium and list from the result.
     */
    private fun getRichRank() {
        val api: String

        // Any unrecognised board id, including an empty one, falls back to the same endpoint as
        // TYPE_RICH.
        when (board_type) {
            TYPE_RICH -> api = "RichRanking"
            TYPE_POPULAR -> api = "GiftRanking"
            TYPE_SENIOR -> api = "HotRanking"
            TYPE_GUARD -> api = "UserOrderRank"
            else -> api = "RichRanking"
        }

        // TYPE_GUARD and unknown ids match no branch here, so the title is left as it was.
        when (board_type) {
            TYPE_RICH -> setTitleText("富豪榜")
            TYPE_POPULAR -> setTitleText("人气榜")
            TYPE_SENIOR -> setTitleText("大神榜")
        }

        // Cancel first, so only the newest request's result reaches the UI.
        rankJob?.cancel()
        rankJob = getCommonScope().launch {
            // Builds an authenticated request carrying the current period and a size of 15.
            val call = UserInfoApiService.getInstance().callRequest(
                RequestUtil(api)
                    .putString("type", type)
                    .putString("size", "15")
                    .buildAuth()
            )
            // Any exception from the request is logged, and result becomes null. Unless a newer
            // request has replaced this one, the null is still passed on to decryptDataUltra.
            val result = try {
                // Suspends on the IO dispatcher until the call completes; a failure from
                // call.await() is thrown here and caught below.
                withContext(Dispatchers.IO) {
                    val resultDeferred = async {
                        call.await()
                    }
                    resultDeferred.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            // Skips the UI update when this job was cancelled by a newer getRichRank call while
            // the request was in flight.
            if (!isActive) return@launch
            // The callback receives the parsed TotalRichEntity, which shadows the raw result.
            ResponseUtil.decryptDataUltra(this@RichListActivity, result, TotalRichEntity::class.java) { result ->
                findViewById<ImageView>(R.id.img_potrait1).setImageDrawable(null)
                findViewById<ImageView>(R.id.img_potrait2).setImageDrawable(null)
                findViewById<ImageView>(R.id.img_potrait3).setImageDrawable(null)

                findViewById<TextView>(R.id.txt_rich_1).text = ""
                findViewById<TextView>(R.id.txt_rich_2).text = ""
                findViewById<TextView>(R.id.txt_rich_3).text = ""

                findViewById<FrameLayout>(R.id.fl_rich_1).setOnClickListener(null)
                findViewById<FrameLayout>(R.id.fl_rich_2).setOnClickListener(null)
                findViewById<FrameLayout>(R.id.fl_rich_3).setOnClickListener(null)

                findViewById<TextView>(R.id.txt_contribution_1).text = ""
                findViewById<TextView>(R.id.txt_contribution_2).text = ""
                findViewById<TextView>(R.id.txt_contribution_3).text = ""

                findViewById<ImageView>(R.id.txt_level_1).setImageDrawable(null)
                findViewById<ImageView>(R.id.txt_level_2).setImageDrawable(null)
                findViewById<ImageView>(R.id.txt_level_3).setImageDrawable(null)

                findViewById<ImageView>(R.id.img_potrait1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.txt_rich_1).visibility = View.INVISIBLE
                findViewById<FrameLayout>(R.id.fl_rich_1).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.txt_contribution_1).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.txt_level_1).visibility = View.INVISIBLE

                findViewById<ImageView>(R.id.img_potrait2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.txt_rich_2).visibility = View.INVISIBLE
                findViewById<FrameLayout>(R.id.fl_rich_2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.txt_contribution_2).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.txt_level_2).visibility = View.INVISIBLE

                findViewById<ImageView>(R.id.img_potrait3).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.txt_rich_3).visibility = View.INVISIBLE
                findViewById<FrameLayout>(R.id.fl_rich_3).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.txt_contribution_3).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.txt_level_3).visibility = View.INVISIBLE

                // Emptied up front, so a response with fewer than three records leaves the list
                // empty.
                mDatas.clear()
                // The first three entries fill the top slots; the rest go to the list.
                result.records?.let {
                    // Slot 1 is filled when there is at least one record. Two records, for
                    // example, show slots 1 and 2 and leave slot 3 hidden.
                    if (it.isNotEmpty()) {
                        findViewById<ImageView>(R.id.img_potrait1).loadCirclePotrait(
                            this@RichListActivity,
                            it[0].userHeaderPic,
                            RequestOptions()
                        )
                        findViewById<ImageView>(R.id.txt_level_1).loadNetUrl(
                            this@RichListActivity,
                            it[0].userLevelIcon
                        )
                        findViewById<TextView>(R.id.txt_rich_1).text = it[0].userName

                        findViewById<ImageView>(R.id.img_potrait1).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_rich_1).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.fl_rich_1).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_contribution_1).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.txt_level_1).visibility = View.VISIBLE

                        // The label prefix depends on the board. TYPE_GUARD matches no branch, so
                        // its contribution text stays empty from the reset while the view is
                        // shown.
                        if (board_type == TYPE_SENIOR) {
                            findViewById<TextView>(R.id.txt_contribution_1).text = "接单次数" + it[0].value
                        } else if (board_type == TYPE_POPULAR) {
                            findViewById<TextView>(R.id.txt_contribution_1).text = "礼物价值" + it[0].value
                        } else if (board_type == TYPE_RICH) {
                            findViewById<TextView>(R.id.txt_contribution_1).text = "贡献值" + it[0].value
                        } else if (board_type == "") {
                            findViewById<TextView>(R.id.txt_contribution_1).text = "贡献值" + it[0].value
                        }

                        // Opens the person page route with this entry's userId as "uid".
                        findViewById<FrameLayout>(R.id.fl_rich_1).setOnClickListener { _ ->
                            ARouter.getInstance()
                                .build("/chat/person/page")
                                .withInt("uid", it[0].userId)
                                .navigation()
                        }
                    }

                    // Second slot, filled the same way as the first from index 1.
                    if (it.size >= 2) {
                        findViewById<ImageView>(R.id.img_potrait2).loadCirclePotrait(
                            this@RichListActivity,
                            it[1].userHeaderPic,
                            RequestOptions()
                        )
                        findViewById<ImageView>(R.id.txt_level_2).loadNetUrl(
                            this@RichListActivity,
                            it[1].userLevelIcon
                        )
                        findViewById<TextView>(R.id.txt_rich_2).text = it[1].userName

                        findViewById<ImageView>(R.id.img_potrait2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_rich_2).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.fl_rich_2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_contribution_2).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.txt_level_2).visibility = View.VISIBLE

                        if (board_type == TYPE_SENIOR) {
                            findViewById<TextView>(R.id.txt_contribution_2).text = "接单次数" + it[1].value
                        } else if (board_type == TYPE_POPULAR) {
                            findViewById<TextView>(R.id.txt_contribution_2).text = "礼物价值" + it[1].value
                        } else if (board_type == TYPE_RICH) {
                            findViewById<TextView>(R.id.txt_contribution_2).text = "贡献值" + it[1].value
                        } else if (board_type == "") {
                            findViewById<TextView>(R.id.txt_contribution_2).text = "贡献值" + it[1].value
                        }


                        findViewById<FrameLayout>(R.id.fl_rich_2).setOnClickListener { _ ->
                            ARouter.getInstance()
                                .build("/chat/person/page")
                                .withInt("uid", it[1].userId)
                                .navigation()
                        }
                    }

                    // Third slot. Only this branch refills mDatas, so the list gets rows only when
                    // at least three records arrive.
                    if (it.size >= 3) {
                        findViewById<ImageView>(R.id.img_potrait3).loadCirclePotrait(
                            this@RichListActivity,
                            it[2].userHeaderPic,
                            RequestOptions()
                        )
                        findViewById<TextView>(R.id.txt_rich_3).text = it[2].userName
                        findViewById<ImageView>(R.id.txt_level_3).loadNetUrl(
                            this@RichListActivity,
                            it[2].userLevelIcon
                        )

                        findViewById<ImageView>(R.id.img_potrait3).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_rich_3).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.fl_rich_3).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_contribution_3).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.txt_level_3).visibility = View.VISIBLE

                        if (board_type == TYPE_SENIOR) {
                            findViewById<TextView>(R.id.txt_contribution_3).text = "接单次数" + it[2].value
                        } else if (board_type == TYPE_POPULAR) {
                            findViewById<TextView>(R.id.txt_contribution_3).text = "礼物价值" + it[2].value
                        } else if (board_type == TYPE_RICH) {
                            findViewById<TextView>(R.id.txt_contribution_3).text = "贡献值" + it[2].value
                        } else if (board_type == "") {
                            findViewById<TextView>(R.id.txt_contribution_3).text = "贡献值" + it[2].value
                        }
                        findViewById<FrameLayout>(R.id.fl_rich_3).setOnClickListener { _ ->
                            ARouter.getInstance()
                                .build("/chat/person/page")
                                .withInt("uid", it[2].userId)
                                .navigation()
                        }

                        // Copies records from index 3 on. With 15 records the list gets 12 rows,
                        // and with exactly 3, subList(3, 3) is empty.
                        mDatas.clear()
                        mDatas.addAll(it.subList(3, it.size))
                    }

                    // Refreshes the list only when records is non-null. If it is null, the podium
                    // stays reset and the list keeps its earlier contents, since mDatas was
                    // cleared without a refresh.
                    adapter.notifyDataSetChanged()
                }
            }
        }

        // Runs right after the job is launched, without waiting for its result.
        adapter.notifyDataSetChanged()
    }
}
