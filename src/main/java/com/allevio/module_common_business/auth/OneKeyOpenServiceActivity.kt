/*
 * Loads the player's abilities through the PlayerAbilityList request and lists those whose status
 * is 30 in rl_skill. initData creates the adapter over datas before getService starts, because the
 * response callback notifies that adapter. The network call runs on Dispatchers.IO, and a thrown
 * exception becomes a null result that is still handed to decryptDataUltra.
 */
package com.allevio.module_common_business.auth

import com.facebook.stetho.common.LogUtil
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.GameAbilityEntity
import com.allevio.module_common_business.model.GameAbilityTotalEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.android.synthetic.main.common_activity_onekey_service.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OneKeyOpenServiceActivity : BaseKaiheiActivity() {

    lateinit var adapter: AbilityAdapter
    /**
     * Handed to the adapter at construction; getService only appends matching entries and never
     * clears it.
     */
    val datas = arrayListOf<GameAbilityEntity>()

    override fun initData() {
        adapter = AbilityAdapter(this, datas, R.layout.common_item_onekey_service)
        rl_skill.adapter = adapter
        getService()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_onekey_service
    }

    override fun initView() {
        setTitleText("一键上下线")
    }

    private fun getService() {
        commonScope.launch {
            val body = RequestUtil("PlayerAbilityList").buildAuth()
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(body)
            val result = try {
                withContext(Dispatchers.IO) {
                    doRequest2(call)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            ResponseUtil.decryptDataUltra(this@OneKeyOpenServiceActivity, result, GameAbilityTotalEntity::class.java) {
                // When records is null the callback does nothing, not even a notify. Otherwise the
                // adapter is notified once after filtering; for example, three records of which
                // one has status 30 leave datas with one entry.
                it.records?.run {
                    // Only abilities with status 30 are listed
                    this.forEach {
                        if (it.abilityStatus == 30) {
                            datas.add(it)
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
