/*
 * Shows the evaluations for one ability as a paged list that supports pull-to-refresh and
 * load-more. initData reads the ability id and binds the adapter to mDatas, then fetches page 0.
 * Each fetch builds the request in commonScope, runs it on the IO dispatcher and decodes the body
 * with ResponseUtil. The callback writes into mDatas and advances page. Refresh resets page to 0
 * before fetching; load-more reuses the current page.
 */
package com.allevio.module_common_business.activity

import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.EvaluateEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.RefreshListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 全部评价
 */
class SkillEvaluateActivity : BaseKaiheiActivity() {

    var abilityId: Int = 0
    /**
     * The adapter holds this same list, so it is changed in place and the adapter is notified
     * afterwards.
     */
    val mDatas = ArrayList<EvaluateEntity>()
    var mAdapter: CommentAdapter? = null
    /**
     * Index of the next page to request; it is only advanced inside the response callback.
     */
    var page = 0
    val size = 10

    override fun getLayoutId(): Int {
        return R.layout.common_activity_common_list
    }

    override fun initData() {
        abilityId = intentDelegate.getIntExtra("abilityId", 0)
        mAdapter = CommentAdapter(this, mDatas, R.layout.common_item_skill_detail)
        findViewById<RefreshListView>(R.id.common_activity_refresh_list).setAdapter(mAdapter!!)
        getEvaluateList()
    }

    private fun getEvaluateList() {
        commonScope.launch {
            // Snapshot of page for the stale check below. If a refresh sets page to 0 while page 2
            // is in flight, that reply has requestPage 2, which no longer equals page, so it is
            // dropped. Two overlapping load-mores both send the same page, and only the first
            // reply is applied.
            val requestPage = page
            val call = NetworkManager.getInstance()
                .create(UserInfoApiService::class.java)
                .callRequest(
                    RequestUtil("AbilityEvaluationList")
                        .putInt("abilityId", abilityId)
                        .putInt("page", requestPage)
                        .putInt("size", size)
                        .buildAuth()
                )
            // A network or parse exception becomes a null result rather than escaping the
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
            ResponseUtil.decryptDataUltra(
                this@SkillEvaluateActivity,
                result,
                EvaluateEntity.TotalEvaluateEntity::class.java
            ) { response ->
                if (requestPage != page) return@decryptDataUltra
                // Page 0 replaces the list instead of appending, and decides whether the empty
                // view is shown.
                if (requestPage == 0) {
                    mDatas.clear()
                    findViewById<RefreshListView>(R.id.common_activity_refresh_list).controlContentEmpty(
                        response.data.isNullOrEmpty()
                    )
                }
                response.data?.let { mDatas.addAll(it) }
                // Loading page 0 sets page to 1, so the next load-more asks for page 1.
                page = requestPage + 1
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initView() {
        setTitleText("全部评价")

        findViewById<RefreshListView>(R.id.common_activity_refresh_list).setOnRefreshListener {
            it.finishRefresh(1000)
            //重新刷新
            page = 0
            getEvaluateList()
        }

        findViewById<RefreshListView>(R.id.common_activity_refresh_list).setOnLoadmoreListener {
            // Page is not changed here, so this requests whatever page the last applied reply set.
            it.finishLoadmore(1000)
            //加载更多
            getEvaluateList()
        }
    }
}
