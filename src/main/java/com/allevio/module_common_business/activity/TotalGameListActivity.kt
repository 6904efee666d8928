/*
 * Loads the complete game list once and shows it in a RecyclerView. initData binds GameAdapter to
 * mDatas and then calls getGameList. That call sends the request in commonScope, executes it on
 * the IO dispatcher and decodes the body as GameEntity. The returned records are appended to
 * mDatas. There is no paging or refresh.
 */
package com.allevio.module_common_business.activity

import android.support.v7.widget.RecyclerView
import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.adapter.GameAdapter
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.GameEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 更多，全部的游戏列表
 */
class TotalGameListActivity : BaseKaiheiActivity() {

    /**
     * Shared by reference with mainAdapter, so it is filled in place and the adapter is then
     * notified.
     */
    var mDatas = ArrayList<GameEntity.GameTotalTypeEntity>()
    /**
     * Assigned in initData before getGameList starts, so it is set by the time the callback
     * touches it.
     */
    lateinit var mainAdapter: GameAdapter

    override fun getLayoutId(): Int {
        return R.layout.common_activity_total_game
    }

    override fun initData() {
        mainAdapter = GameAdapter(this, mDatas, R.layout.common_item_main_game_type)
        findViewById<RecyclerView>(R.id.rl_main_game).adapter = mainAdapter
        getGameList()
    }

    private fun getGameList() {
        commonScope.launch {
            val call = NetworkManager.getInstance()
                .create(UserInfoApiService::class.java)
                .callRequest(
                    RequestUtil("GameInfo")
                        .buildAuth()
                )
            // Any exception while executing the call gives a null result instead of crashing the
            // coroutine.
            val result: CommonResponse<Any>? = try {
                withContext(Dispatchers.IO) {
                    call.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            // Records are appended without clearing the list first, so a second call would list
            // every game twice.
            ResponseUtil.decryptDataUltra(
                this@TotalGameListActivity,
                result,
                GameEntity::class.java
            ) { response ->
                response.records?.let { mDatas.addAll(it) }
                mainAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun initView() {
        setTitleText("更多")
    }
}
