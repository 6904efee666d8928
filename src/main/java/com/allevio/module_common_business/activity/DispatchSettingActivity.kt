/*
 * Loads the user's order-taking abilities with a "UserQuickOrderSettings" request and shows each
 * as a named switch in a pull-to-refresh list. initData reads the type extra, binds an
 * AbilityStatusAdapter over mDatas, sets the title and starts the first fetch; every refresh
 * fetches again. Each fetch clears and refills the same mDatas instance and then notifies the
 * adapter. Flipping a switch sends "QuickOrderSettingsUpdate" with the row's id and the new
 * status, and only a successful reply writes that status back into the row's entity.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.common_activity_common_list.*
import kotlinx.coroutines.launch

/**
 * 抢派单设置页，管理各能力的开关状态
 */
class DispatchSettingActivity : BaseKaiheiActivity() {

    var mAdapter: AbilityStatusAdapter? = null

    /**
     * Holds the dispatch constant until initData replaces it with the intent's TYPE extra.
     */
    var type: String = DispatchOrderActivity.TYPE_DISPATCH

    val mDatas: ArrayList<AbilityStatusEntity> = arrayListOf()

    override fun initData() {
        type = intentDelegate.getStringExtra(DispatchOrderActivity.TYPE)
        mAdapter =
            AbilityStatusAdapter(
                this,
                mDatas,
                R.layout.common_item_dispatch_setting
            )
        // The non-null assertion holds because mAdapter was assigned on the line above.
        common_activity_refresh_list.setAdapter(mAdapter!!)
        common_activity_refresh_list.realListView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        setTitleText("抢派单设置")
        getDisptachSetting()

    }

    override fun getLayoutId(): Int = R.layout.common_activity_common_list

    override fun initView() {
        common_activity_refresh_list.setEnableLoadmore(false)
        common_activity_refresh_list.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Ends the refresh indicator after 1000 ms, whether or not the fetch started next
                // has finished.
                refreshLayout.finishRefresh(1000)
                getDisptachSetting()
            }
        })
    }

    class AbilityStatusAdapter(context: Context, list: List<AbilityStatusEntity>, layout: Int) :
        BaseAdapter<AbilityStatusEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val data = mDatas[position]

            val txtAbilityName = getViewById(holder, R.id.txt_game_name) as TextView
            val abilitySw = getViewById(holder, R.id.sw_default) as Switch

            // Removes the previous listener before setting isChecked, so a recycled row being
            // rebound does not send an update request for a state the user never chose.
            abilitySw.setOnCheckedChangeListener(null)
            // Only the exact string "1" shows as on; null, "0" or any other value shows as off.
            abilitySw.isChecked = "1" == data.abilityStatus
            txtAbilityName.text = data.abilityName
            abilitySw.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                    val statusValue = if (isChecked) "1" else "0"
                    // A row without an id sends no request, but the switch keeps the position the
                    // user gave it.
                    if (data.id.isNullOrEmpty()) {
                        return
                    }
                    (mContext as BaseKaiheiActivity).getCommonScope().launch {
                        val mActivity = mContext as BaseKaiheiActivity
                        val deferred = NetworkManager.getInstance()
                            .create(UserInfoApiService::class.java)
                            .callRequest(
                                RequestUtil("QuickOrderSettingsUpdate")
                                    .putString("sid", data.id!!)
                                    .putString("status", statusValue)
                                    .buildAuth()
                            )
                        val response =
                            mActivity.doRequest(deferred)

                        // The block runs only when the reply decodes successfully; if it does not,
                        // abilityStatus keeps its old value, so rebinding the row shows the old
                        // state again.
                        ResponseUtil.decryptDataUltra<CommonResultEntity>(
                            mContext,
                            response,
                            CommonResultEntity::class.java
                        ) {
                            // Storing statusValue keeps the entity in step with the server, so a
                            // later rebind of this row shows the value the server accepted.
                            data.abilityStatus = statusValue
                            ToastManager.getInstance(mContext).showToast("抢派单设置修改成功")
                        }
                    }

                }
            })
        }
    }

    /**
     * 抢派单设置entity
     */
    class AbilityStatusEntity() : KaiBaseEntity() {
        /**
         * These fields are filled from the decoded response. Only abilityStatus has a public
         * setter, because the adapter writes it after an update succeeds.
         */
        var abilityId: String? = null
            private set
        var abilityName: String? = null
            private set
        var abilityStatus: String? = null
        var id: String? = null
            private set
    }

    private fun getDisptachSetting() {
        getCommonScope().launch {
            val deferred =
                NetworkManager.getInstance()
                    .create(UserInfoApiService::class.java)
                    .callRequest(
                        RequestUtil("UserQuickOrderSettings")
                            .buildAuth()
                    )
            val response = doRequest(deferred)
            ResponseUtil.decryptListData<AbilityStatusEntity>(
                this@DispatchSettingActivity,
                response, AbilityStatusEntity::class.java
            ) { list ->
                common_activity_refresh_list.controlContentEmpty(list.isEmpty())
                // The list is cleared even when the reply is empty, so entries from an earlier
                // fetch do not stay on screen.
                mDatas.clear()
                if (list.isNotEmpty()) {
                    mDatas.addAll(list)
                }
                // The elvis to Unit gives the lambda's last expression a non-null Unit value when
                // mAdapter is null.
                mAdapter?.notifyDataSetChanged() ?: Unit

            }
        }
    }

}
