/*
 * Shows the player's list of services. Each time the screen resumes, it clears the list, fetches
 * ability records over the network and keeps only records whose abilityStatus is 30. It then
 * switches between the list with its add-skill row and an empty state with tips and an auth
 * button. initData creates the adapter from mDatas, and later code fills that list and calls
 * notifyDataSetChanged. Tapping a row opens a status-update screen; the add-skill row opens the
 * game auth screen.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.auth.AuthGameActivity
import com.allevio.module_common_business.auth.UpdateServiceStatusActivity
import com.allevio.module_common_business.model.GameAbilityEntity
import com.allevio.module_common_business.model.GameAbilityTotalEntity
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.DividerRelativeLayout
import com.allevio.module_common_business.widget.RefreshListView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyServiceActivity : BaseKaiheiActivity() {


    /**
     * This is assigned only in initData, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: AbilityAdapter
    /**
     * Each resume empties this list, and getService refills it, so it only holds the latest fetch.
     */
    val mDatas: ArrayList<GameAbilityEntity> = arrayListOf()

    override fun initData() {
        adapter = AbilityAdapter(this, mDatas, R.layout.common_item_ability)
        findViewById<RefreshListView>(R.id.rl_service).setAdapter(adapter)
    }

    override fun getLayoutId() = R.layout.common_activity_my_service

    override fun initView() {
        setTitleText("我的服务")

        findViewById<DividerRelativeLayout>(R.id.dl_add_new_skill).setOnClickListener {
            NavRouter.getInstance().toActivity(
                this,
                AuthGameActivity::class.java
            )
                .setUp()
        }

    }

    override fun onResume() {
        super.onResume()
        // Clearing first stops rows from repeating when the screen resumes more than once.
        // Notifying right away empties the visible list while the request runs.
        mDatas.clear()
        adapter.notifyDataSetChanged()
        getService()

    }


    private fun getService() {
        getCommonScope().launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(RequestUtil("PlayerAbilityList").buildAuth())
            // Request failures are logged and treated as an empty response
            val response = try {
                // execute() blocks, so it runs on the IO dispatcher. body() is null for a
                // non-success HTTP response, which goes on like a failure.
                withContext(Dispatchers.IO) {
                    call.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }

            ResponseUtil.decryptDataUltra(
                this@MyServiceActivity,
                response,
                GameAbilityTotalEntity::class.java
            ) {
                // The records come from the parsed GameAbilityTotalEntity.
                val resListData = it.records

                // This branch checks the unfiltered records. For example, three records that all
                // have status 20 take the list branch, so the tips stay hidden but no row is
                // added.
                if (NotNullUtils.isListNotNull(resListData)) {


                    // Only records with abilityStatus 30 become rows, and the rest are dropped.
                    resListData?.let { list ->
                        list.forEach { res ->
                            if (res.abilityStatus == 30)
                                mDatas.add(res)
                        }
                        adapter.notifyDataSetChanged()
                    }

                    // With records present, the empty-state tip and auth button are hidden and the
                    // add-skill row is shown.
                    findViewById<TextView>(R.id.tips).visibility = View.GONE

                    findViewById<Button>(R.id.btn_auth_skill).visibility = View.GONE

                    findViewById<DividerRelativeLayout>(R.id.dl_add_new_skill).visibility =
                        View.VISIBLE
                } else {

                    // With no records, the empty-state views come back and the add-skill row is
                    // hidden.
                    findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_auth_skill).visibility = View.VISIBLE
                    findViewById<DividerRelativeLayout>(R.id.dl_add_new_skill).visibility =
                        View.GONE
                }

            }

        }


    }

    /**
     * This is a nested class, not an inner one, so mDatas below is the field it inherits from
     * BaseAdapter, not the activity's list.
     */
    class AbilityAdapter(context: Context, list: List<GameAbilityEntity>, layout: Int) :
        BaseAdapter<GameAbilityEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data: GameAbilityEntity = mDatas[position]

            val txtAbilityName = getViewById(holder, R.id.txt_ability_name) as TextView
            val txtAbilityPrice = getViewById(holder, R.id.txt_ability_price) as TextView

            txtAbilityName.text = data.title

            // The whole record goes to the next screen as JSON under the key "ability".
            holder.itemView.setOnClickListener {
                NavRouter.getInstance().toActivity(
                    mContext,
                    UpdateServiceStatusActivity::class.java
                )
                    .putString("ability", GsonUtils.toJson(data))
                    .setUp()
            }

        }

    }


}
