/*
 * Binds each GameAbilityEntity row to its name, price and an on/off switch, and lets the user turn
 * a skill's order taking on or off. A toggle launches a coroutine on the host activity's
 * commonScope, which must be a BaseKaiheiActivity, and sends a PlayerOrdersMode request from an IO
 * thread. serviceStatus changes only inside the callback handed to ResponseUtil.decryptDataUltra.
 * Any other outcome leaves it unchanged and redraws the list, which puts the switch back.
 */
package com.allevio.module_common_business.auth

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.Switch
import android.widget.TextView
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.CommonBooleanEntity
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.GameAbilityEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call

class AbilityAdapter(
    context: Context,
    list: List<GameAbilityEntity>,
    layout: Int
) : BaseAdapter<GameAbilityEntity>(
    context,
    list,
    layout
) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val txtAbilityName: TextView = getViewById(holder, R.id.txt_service_name)
        val swDefault: Switch = getViewById(holder, R.id.sw_default)
        val txtAbilityPrice: TextView = getViewById(holder, R.id.txt_ability_price)
        // With abilityPrice 10 and abilityPriceType "hour", the label reads "10豆子/hour".
        txtAbilityPrice.text = "${data.abilityPrice}豆子/${data.abilityPriceType}"
        // The switch is on only when serviceStatus is exactly 1. The previous bind's listener is
        // removed first, so setting it sends no request.
        swDefault.setOnCheckedChangeListener(null)
        swDefault.isChecked = data.serviceStatus == 1
        swDefault.setOnCheckedChangeListener { _, isChecked ->
            val status = if(isChecked){
                "1"
            }else{
                "0"
            }
            (mContext as BaseKaiheiActivity).commonScope.launch {
                val activity = mContext as BaseKaiheiActivity
                // The call is only built here, with fixed type "2" plus this row's playerAbilityId
                // and the new status, and runs later in the try block.
                val call: Call<CommonResponse<Any>> = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .callRequest(RequestUtil("PlayerOrdersMode")
                        .putString("type", "2")
                        .putInt("abilityId",data.playerAbilityId)
                        .putString("status",status)
                        .buildAuth())
                // A failing call is logged, a refusal is shown, and either puts the switch back.
                var response: CommonResponse<Any>? = null
                try {
                    // Runs the request off the main thread
                    response = withContext(Dispatchers.IO) {
                        call.execute().body()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("Exception", "Exception Caught: ${e.message}")
                    // A rebind draws the switch from the unchanged serviceStatus, undoing the
                    // user's toggle.
                    notifyDataSetChanged()
                    return@launch
                }
                ResponseUtil.decryptDataUltra(mContext, response, CommonBooleanEntity::class.java) {
                    // data is the same object held in mDatas, so later rebinds keep the new
                    // status.
                    data.serviceStatus = status.toInt()
                    ToastManager.getInstance(mContext).showToast("接单状态修改成功")
                }
                // For example, switching on a row with serviceStatus 0 without the callback
                // running leaves 0 != 1, so the row redraws as off; on success both are 1 and no
                // redraw happens.
                if (data.serviceStatus != status.toInt()) notifyDataSetChanged()
            }

        }
        txtAbilityName.text = data.title
    }
}
