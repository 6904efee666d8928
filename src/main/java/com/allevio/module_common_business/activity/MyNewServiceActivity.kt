/*
 * Shows the player's abilities as a list, with an order-taking switch on each row and one default
 * switch that applies to every listed row. Each onResume or pull-to-refresh clears the shared
 * mDatas list. getService then loads the ability list on Dispatchers.IO and keeps only rows with
 * abilityStatus 20 or 30. Toggling a row's switch or the default switch sends one PlayerOrdersMode
 * request per ability and writes serviceStatus back into mDatas. The adapter then calls
 * OnStatusChanged, so the default switch mirrors whether any row is on.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.auth.AuthGameActivity
import com.allevio.module_common_business.auth.UpdateServiceStatusActivity
import com.allevio.module_common_business.model.CommonBooleanEntity
import com.allevio.module_common_business.model.CommonResponse
import com.allevio.module_common_business.model.GameAbilityEntity
import com.allevio.module_common_business.model.GameAbilityTotalEntity
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.RefreshListView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.common_activity_my_new_service.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//我的服务页面，新版本
@Route(path = "/common/user/service")
class MyNewServiceActivity : BaseKaiheiActivity(), CompoundButton.OnCheckedChangeListener {

   /**
    * Assigned in initData. onResume and the refresh listener call notifyDataSetChanged on it, so
    * initData has to run before either of them.
    */
   lateinit var adapter: AbilityAdapter

    var isSwitchManual: Boolean = false

    override fun initData() {
        adapter = AbilityAdapter(this, mDatas, R.layout.common_item_ability)
        sw_default.setOnCheckedChangeListener(this)
        // Sets the default switch from the rows: it is on when at least one row has serviceStatus
        // 1. For example, statuses 0, 1, 0 leave it checked, and all 0 leaves it unchecked.
        adapter.mOnServiceStatusChangedListener = object : AbilityAdapter.OnServiceStatusChangedListener {
            override fun OnStatusChanged() {
                var isFastSwitch = false;
                for (item in mDatas) {
                    if (item.serviceStatus == 1) {
                        //存在技能是开启状态，就将默认接单状体设为开启
                        isFastSwitch = true
                        break
                    }
                }
                // The listener is detached while the state is set, so this sync does not reach
                // onCheckedChanged and send a request for every ability.
                sw_default.setOnCheckedChangeListener(null)
                sw_default.isChecked = isFastSwitch
                sw_default.setOnCheckedChangeListener(this@MyNewServiceActivity)
            }
        }
        rl_service.setAdapter(adapter)
        rl_service.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Ends the refresh animation after a 1000 ms delay, whether or not the reload
                // below has finished by then.
                refreshLayout.finishRefresh(1000)
                // The list is cleared first so stale rows are not shown while reloading.
                mDatas.clear()
                adapter.notifyDataSetChanged()
                getService()
            }


        })
    }

 /**
  * Applies the default switch to every row in mDatas, including rows pending review. It launches
  * one separate PlayerOrdersMode request per ability, with status 1 for on and 0 for off, and each
  * coroutine updates only its own row.
  */
 override   fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
     val status= if(isChecked){
         1
     }else{
         0
     }
     for(item in mDatas){
         commonScope.launch {
             val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                     .callRequest(RequestUtil("PlayerOrdersMode")
                             .putString("type","2")
                             .putInt("abilityId",item.playerAbilityId)
                             .putInt("status",status)
                             .buildAuth())
             // The response body is not examined, so only a thrown exception keeps the row's old
             // serviceStatus; the rebind then restores that row's switch from it.
             try {
                 withContext(Dispatchers.IO) {
                     call.execute().body()
                 }
             } catch (e: Exception) {
                 e.printStackTrace()
                 LogUtil.e("Exception", "Exception Caught: " + e.message)
                 adapter.notifyDataSetChanged()
                 return@launch
             }
             // The rebind after this write calls OnStatusChanged for each active row, which resets
             // the default switch from the updated statuses.
             item.serviceStatus=status


             adapter.notifyDataSetChanged()

         }
    }



    }

    /**
     * Shared row list: the activity fills and clears it and hands it to the adapter. It holds only
     * abilities whose abilityStatus is 20 or 30.
     */
    val mDatas = arrayListOf<GameAbilityEntity>()
    override fun getLayoutId(): Int {
        return R.layout.common_activity_my_new_service
    }


    override fun initView() {
        setTitleText("我的服务")
        // Each tap opens another screen; coming back runs onResume, which reloads the list.
        ll_new.setOnClickListener {
            NavRouter.getInstance().toActivity(this, AuthGameActivity::class.java).setUp()
        }
        view_click_dispatch.setOnClickListener {
            NavRouter.getInstance().toActivity(this, MonthOrderActivity::class.java).setUp()
        }
        view_click_board.setOnClickListener {
            NavRouter.getInstance().withBoolean("showMonth",true).toUri(this, Uri.parse("/chat/room/member"), false, 2, "ARouter")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to this page, for example after AuthGameActivity or
        // UpdateServiceStatusActivity closes. The list is cleared first so stale rows are not
        // kept.
        mDatas.clear()
        adapter.notifyDataSetChanged()
        getService()

    }

    /**
     * Fetches PlayerAbilityList on the IO dispatcher. A thrown exception is logged and a null
     * result is handed to decryptDataUltra, whose callback fills the list and the dispatch count.
     */
    private fun getService() {
        commonScope.launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .callRequest(RequestUtil("PlayerAbilityList").buildAuth())
            val result = try {
                withContext(Dispatchers.IO) {
                    call.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(this@MyNewServiceActivity, result, GameAbilityTotalEntity::class.java) {
                val list = it.records
                txt_dispatch.setText(it.orderNum)
                // The empty-state choice is made on the unfiltered records. A non-empty response
                // whose records all have other abilityStatus values still shows cl_service, with
                // an empty list.
                if (NotNullUtils.isListNotNull(list)) {
                    if (list != null) {
                        // Cleared again here because onResume and onRefresh can each start a load,
                        // and every response replaces the whole list instead of appending.
                        mDatas.clear()
                        for (item in list) {
                            // Keeps status 20, which the adapter shows as pending review, and
                            // status 30, which it shows with a switch and a price; any other
                            // status is dropped.
                            if (item.abilityStatus == 30 || item.abilityStatus == 20) {
                               mDatas.add(item)
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }

                    tips.visibility = View.GONE
                    btn_auth_skill.visibility = View.GONE
                    cl_service.visibility = View.VISIBLE

                } else {
                    tips.visibility = View.VISIBLE
                    btn_auth_skill.visibility = View.VISIBLE
                    cl_service.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Binds one ability per row. Rows with abilityStatus 20 get no click, switch, arrow or price.
     * Every other row gets a switch that calls PlayerOrdersMode and a click that opens
     * UpdateServiceStatusActivity.
     */
    class AbilityAdapter(context: Context, list: MutableList<GameAbilityEntity>, layout: Int) : BaseAdapter<GameAbilityEntity>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val txt_ability_name = getViewById(holder, R.id.txt_ability_name) as TextView
            val txt_ability_price = getViewById(holder, R.id.txt_ability_price) as TextView
            val img_service_icon = getViewById(holder, R.id.img_service_icon) as ImageView
            val txt_main_service=getViewById(holder, R.id.txt_default) as TextView
            val txt_order_tips=getViewById(holder, R.id.txt_order_tips) as TextView
            val sw_single_service=getViewById(holder,R.id.sw_single_service)as Switch
            val arrows=getViewById(holder,R.id.arrows)as ImageView


            txt_ability_name.setText(data.title)
            if(data.isDefault==1){
                txt_main_service.visibility=View.VISIBLE
            }else{
                txt_main_service.visibility=View.GONE
            }


            if(data.abilityStatus==20){
                //待审核
                txt_order_tips.setText("待审核")
                // Clearing the click listener matters because a recycled view may still carry the
                // one set for an active row.
                holder.itemView.setOnClickListener(null)
                sw_single_service.visibility=View.INVISIBLE
                arrows.visibility= View.INVISIBLE
                txt_ability_price.visibility= View.INVISIBLE
            }else{
                txt_order_tips.setText("接单")
                sw_single_service.visibility= View.VISIBLE
                arrows.visibility= View.VISIBLE
                txt_ability_price.visibility= View.VISIBLE
                // the listener from a previous binding must not fire while restoring the state
                sw_single_service.setOnCheckedChangeListener(null)
                if(data.serviceStatus==1){
                    sw_single_service.setChecked(true)
                }else{
                    sw_single_service.setChecked(false)
                }
                // For abilityPrice 20 and abilityPriceType "X", this reads "20豆子/X".
                txt_ability_price.setText("${data.abilityPrice}豆子/${data.abilityPriceType}")
                // Runs on every bind of an active row, so the activity's default switch is worked
                // out again whenever the list is redrawn.
                mOnServiceStatusChangedListener?.OnStatusChanged()


                sw_single_service.setOnCheckedChangeListener { _, isChecked ->
                    var status :Int
                    if(isChecked){
                        status=1
                    }else{
                        status=0
                    }
                    (mContext as BaseKaiheiActivity).commonScope.launch {
                        val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                                .callRequest(RequestUtil("PlayerOrdersMode")
                                        .putString("type","2")
                                        .putInt("abilityId",data.playerAbilityId)
                                        .putInt("status",status)
                                        .buildAuth())
                        var response: CommonResponse<Any>? = null
                        try {
                            response = withContext(Dispatchers.IO) {
                                call.execute().body()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LogUtil.e("Exception", "Exception Caught: " + e.message)
                            // On an exception, the rebind restores the switch from the unchanged
                            // serviceStatus.
                            notifyDataSetChanged()
                            return@launch
                        }
                        // The row takes the new status, and the default switch resyncs, only
                        // inside this callback.
                        ResponseUtil.decryptDataUltra(mContext, response, CommonBooleanEntity::class.java) {
                            data.serviceStatus=status
                            ToastManager.getInstance(mContext).showToast("接单状态修改成功")
                            mOnServiceStatusChangedListener?.OnStatusChanged()
                        }
                        // A refusal puts the switch back.
                        if (data.serviceStatus != status) notifyDataSetChanged()

                    }
                }
                // Passes the whole ability, serialized with GsonUtils, under the key "ability".
                holder.itemView.setOnClickListener {
                    NavRouter.getInstance().
                            toActivity(mContext, UpdateServiceStatusActivity::class.java).putString("ability",GsonUtils.toJson(data)).setUp()
                }
            }



            val icon=data.icon
            // The icon is loaded only when it is non-null; otherwise the image view is left as it
            // is.
            if (icon != null) {
                img_service_icon.loadRoundTransForm(mContext, icon, 10)
            }
        }

        /**
         * Set by the activity in initData. It may be null, and then bindings and switch changes
         * skip the callback.
         */
        var mOnServiceStatusChangedListener: OnServiceStatusChangedListener? = null

        interface OnServiceStatusChangedListener {
            fun OnStatusChanged()

        }
    }
}
