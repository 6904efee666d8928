/*
 * Shows a paged two-column grid of player entries for the one game id passed in through the
 * fragment arguments. initData reads that id, binds the shared list to the adapter and hooks
 * load-more to loadCompanions; onFirstView triggers the first load. Each load requests page `page`
 * with size 10 and, if `page` has not moved meanwhile, appends the records and advances `page`. A
 * matching refresh event resets `page` to 0 and reloads, which replaces the list. Audio playback
 * is stopped whenever the fragment pauses or becomes hidden.
 */
package com.allevio.module_main_home.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.uikit.widget.GridSpacingItemDecoration
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.adapter.SeniorListAdapter
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.PlayerTotalRecord
import com.allevio.module_common_business.model.SinglePlayerEntity
import com.allevio.module_common_business.utils.KaiAudioPlayer
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_main_home.R
import kotlinx.android.synthetic.main.main_fragment_single_type_senior.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SingleTypeSeniorFragment : BaseKaiheiFragment() {
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    val mDatas = arrayListOf<SinglePlayerEntity>()
    lateinit var adapter: SeniorListAdapter
    var gameId: String? = null
    /**
     * Zero-based index of the next page to request; it advances only after a response for that
     * page has been applied.
     */
    var page: Int = 0

    companion object {
        /**
         * The id goes into the arguments Bundle, which survives fragment recreation, and initData
         * reads it back.
         */
        fun newInstance(gameId: String): SingleTypeSeniorFragment {
            val args = Bundle()
            args.putString(GAMEID, gameId)
            val fragment = SingleTypeSeniorFragment()
            fragment.arguments = args
            return fragment
        }

        var GAMEID = "gameId"
            private set
    }

    override fun onFirstView() {
        loadCompanions()
    }

    override fun onPause() {
        super.onPause()
        KaiAudioPlayer.instance.stopPlay()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            KaiAudioPlayer.instance.stopPlay()
        }
    }


    override fun initData() {
        // A missing argument becomes an empty string, so gameId!! in loadCompanions does not throw once
        // this has run.
        gameId = arguments?.getString(GAMEID) ?: ""
        adapter = SeniorListAdapter(mActivityCtx!!, mDatas, R.layout.common_item_senior)
        rl_senior.setAdapter(adapter)
        rl_senior.realListView.layoutManager = GridLayoutManager(mActivityCtx, 2)
        // initData can run again against the same list view, so this check stops spacing
        // decorations from stacking.
        if (rl_senior.realListView.itemDecorationCount < 1) {
            rl_senior.realListView.addItemDecoration(//设置间距
                    GridSpacingItemDecoration(mActivityCtx, 2, 10)
            )
        }

        //大神上拉
        rl_senior.setOnLoadmoreListener {
            loadCompanions()
            // The load-more indicator is closed here on its own timing, whether or not the request
            // has finished.
            it.finishLoadmore(1000)
        }
    }

    override fun getLayoutId(): Int = R.layout.main_fragment_single_type_senior

    override fun initView(rootView: View?) {
        rl_senior.setEnableRefresh(false)
        rl_senior.setEnableLoadmore(true)
    }


    // Loads the next page of seniors for the current game
    private fun loadCompanions() {
        // The page is captured so the request and the later check use the same value. For example,
        // a call made with page 2 requests "2" and sets page to 3 on success, but a reset to 0 in
        // between makes the page-2 response be ignored.
        val requestPage = page
        this@SingleTypeSeniorFragment.getCommonScope().launch {
            val call = UserInfoApiService.getInstance()
                    .callRequest(
                            RequestUtil("PlayerSearchList")
                                    .putString("size", "10")
                                    .putString("gameId", gameId!!)
                                    .putString("page", requestPage.toString())
                                    .buildAuth()
                    )
            // A failed call leaves res as null; that null is still passed to decryptDataUltra.
            val res = try {
                withContext(Dispatchers.IO) {
                    val deferred = async { call.await() }
                    deferred.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(mActivityCtx!!, res, PlayerTotalRecord::class.java) {
                // A response for a page other than the one now expected is dropped.
                if (requestPage != page) return@decryptDataUltra
                // Page 0 replaces the list and sets the empty view from its records, while later
                // pages only append.
                if (requestPage == 0) {
                    mDatas.clear()
                    rl_senior.controlContentEmpty(it.records.isNullOrEmpty())
                }
                it.records?.apply { mDatas.addAll(this) }
                page = requestPage + 1
                adapter.notifyDataSetChanged()
            }
        }

    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            EventConfig.CHAT_REFRESH_SENIOR_CURRENT -> {
                // toString() turns a missing id into the text "null", which is then compared with
                // gameId.
                if (baseEvent.params["id"].toString() == gameId) {
                    page = 0
                    loadCompanions()
                }
            }
        }
    }
}
