/*
 * Shows one of two level pages, chosen by the "type" argument: it styles the header, progress bar
 * and tips for that kind, then fetches the user's level data to fill the bar and a three-column
 * privilege grid. initData reads the argument and binds the adapter to the shared data list.
 * onFirstView starts the request, and its callback appends to that same list and notifies the
 * adapter, so type and adapter must already be set when the callback runs. The nested adapter
 * draws each privilege cell from the nested entity.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.KaiBaseEntity
import com.allevio.module_common_business.model.VipCenterEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.android.synthetic.main.common_fragment_single_vip.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SingleVipFragment: BaseKaiheiFragment() {

    companion object{
        /**
         * TYPE is the argument key; TYPE_VIP selects the blue styling and the vip-prefixed
         * response fields, while TYPE_JUEWEI selects the egg-coloured styling and the
         * user-prefixed fields.
         */
        const val TYPE = "type"
        const val TYPE_VIP = "1"
        const val TYPE_JUEWEI = "2"
    }

    var type : String = TYPE_VIP
    var adapter : SingeVipAdapter? = null
    /**
     * The adapter keeps a reference to this list, so rows added here appear once
     * notifyDataSetChanged is called; the shown code never clears it.
     */
    val data = arrayListOf<SingleVipEntity>()

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_single_vip
    }

    override fun initView(view: View?) {

    }

    override fun onFirstView() {
        getVipInfo()
    }

    override fun initData() {
         // A missing arguments bundle or a missing key falls back to TYPE_VIP.
         type = arguments?.getString(TYPE) ?: TYPE_VIP
        adapter = SingeVipAdapter(mActivityCtx, data, R.layout.common_item_vip_level)
        rl_intro.adapter = adapter
        rl_intro.layoutManager = GridLayoutManager(mActivityCtx, 3)

        // A type matching neither constant skips all styling and keeps the layout's defaults.
        when(type){
            TYPE_VIP -> {
                view_header_bg.setBackgroundResource(R.drawable.bg_vip_1)
                rl_mid.setBackgroundResource(R.drawable.bg_round_solid_blue_5)
                pb_level.progressDrawable = ContextCompat.getDrawable(mActivityCtx, R.drawable.progressbar_blue)
                txt_nickname.setTextColor(ContextCompat.getColor(mActivityCtx, R.color.color_white))
                txt_update_tips.setTextColor(ContextCompat.getColor(mActivityCtx, R.color.color_white))
                txt_tips.text = "升级VIP等级，开启更多特权"
                txt_tips.setTextColor(ContextCompat.getColor(mActivityCtx, R.color.main_blue))
            }

            TYPE_JUEWEI -> {
                view_header_bg.setBackgroundResource(R.drawable.bg_vip_2)
                rl_mid.setBackgroundResource(R.drawable.bg_round_solid_egg_5)
                pb_level.progressDrawable = ContextCompat.getDrawable(mActivityCtx, R.drawable.progressbar_egg)
                txt_nickname.setTextColor(Color.parseColor("#A35C0D"))
                txt_update_tips.setTextColor(Color.parseColor("#A35C0D"))
                txt_tips.text = "升级爵位等级，开启更多特权"
                txt_tips.setTextColor(Color.parseColor("#866539"))
            }

        }


    }


    /**
     * Builds an authenticated "UserLevelCenter" request, runs it off the main thread, then hands
     * the raw body to ResponseUtil for decoding before filling the views.
     */
    private  fun getVipInfo() {
        getCommonScope().launch {
            val request = RequestUtil("UserLevelCenter")
            val jsonObject = request.buildAuth()
            val userLevelCall = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(jsonObject)
            // Any exception from the call is logged and turns result into null, which is still
            // passed on to decryptDataUltra.
            val result = try {
                // execute() blocks until the response arrives, so it runs on the IO dispatcher and
                // the coroutine resumes afterwards in getCommonScope's context.
                withContext(Dispatchers.IO) {
                    userLevelCall.execute().body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }

            // The lambda receives the decoded VipCenterEntity, and the type chosen in initData
            // decides which pair of level fields feeds the bar.
            ResponseUtil.decryptDataUltra(mActivityCtx, result, VipCenterEntity::class.java) {
                img_potrait.loadCirclePotrait(mActivityCtx, it.userHeaderPic, RequestOptions())
                txt_nickname.text = it.userName
                when(type){
                    TYPE_VIP -> {
                        // Both values are converted with toInt(). For example, an end of 500 and a
                        // current value of 320 give a bar at 320 of 500 and a tip reading 180.
                        pb_level.max = it.vipLevelEnd.toInt()
                        pb_level.progress = it.vipLevelCurrent.toInt()
                        txt_update_tips.text = "距离升级至${it.nextVipLevelName}还差${it.vipLevelEnd.toInt()-it.vipLevelCurrent.toInt()}经验值哦！"
                        // An empty or null privilege list leaves the grid unchanged, and adapter?.
                        // skips the refresh if the adapter was never created.
                        if(!it.vipPrivilegeList.isNullOrEmpty()){
                            data.addAll(it.vipPrivilegeList!!)
                            adapter?.notifyDataSetChanged()
                        }

                    }
                    TYPE_JUEWEI ->{
                        pb_level.max = it.userLevelEnd.toInt()
                        pb_level.progress = it.userLevelCurrent.toInt()
                        txt_update_tips.text = "距离升级至${it.nextLevelName}还差${it.userLevelEnd.toInt()-it.userLevelCurrent.toInt()}经验值哦！"
                        if(!it.userPrivilegeList.isNullOrEmpty()){
                            data.addAll(it.userPrivilegeList!!)
                            adapter?.notifyDataSetChanged()
                        }

                    }
                }

            }
            return@launch
        }
    }

    /**
     * Binds by position from mDatas, which is the same list instance as the fragment's data field.
     */
    class SingeVipAdapter(  context : Context,  list : List<SingleVipEntity>, layoutId : Int) :  BaseAdapter<SingleVipEntity>(context, list, layoutId){
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val data = mDatas[position]
            val img_privilege  = getViewById(holder, R.id.img_privilege) as ImageView
            val txt_privilege_name  = getViewById(holder, R.id.txt_privilege_name) as TextView
            val txt_privilege_name_level  = getViewById(holder, R.id.txt_privilege_name_level) as TextView
            // enabled only chooses between the normal and the disabled image URL, and both
            // branches show the required level name.
            if(data.enabled){
                img_privilege.loadNetUrl(mContext,data.privilegeImage)
                txt_privilege_name_level.visibility = View.VISIBLE
                txt_privilege_name_level.text = data.privilegeRequestLevelName
            }else{
                img_privilege.loadNetUrl(mContext,data.privilegeImageDisabled)
                txt_privilege_name_level.visibility = View.VISIBLE
                txt_privilege_name_level.text = data.privilegeRequestLevelName
            }
            txt_privilege_name.text = data.privilegeName
        }


    }


    class SingleVipEntity: KaiBaseEntity(){
        /**
         * Every field has a default, so a row lacking them shows as disabled with null texts and
         * images.
         */
        val enabled: Boolean = false
        val privilegeDesc: String? = null
        val privilegeImage: String? = null
        val privilegeImageDisabled: String? = null
        val privilegeName: String? = null
        val privilegeRequestLevelName: String? = null
    }
}
