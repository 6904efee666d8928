/*
 * Shows a player's skill list and broadcasts a click event for the chosen skill. newInstance puts
 * the uid in the arguments and initData reads it back, builds the adapter over the shared mDatas
 * list and wires the click handler. onFirstView then calls getService, which fetches the list off
 * the main thread and passes the result to ResponseUtil.decryptDataUltra. Its callback refills
 * mDatas in place and notifies the adapter, so initData must have run first because adapter is
 * lateinit. A click serializes the row and posts it with the uid on RxBusHelper.
 */
package com.allevio.module_common_business.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.model.GameAbilityEntity
import com.allevio.module_common_business.model.GameAbilityTotalEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.RefreshListView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatPersonSkillFragment : BaseKaiheiFragment() {
    companion object {
        /**
         * This is the Bundle key shared by newInstance and initData; the private setter stops code
         * outside the companion from changing it.
         */
        var UID = "uid"
            private set

        fun newInstance(uid: Int): ChatPersonSkillFragment {
            val args = Bundle()
            // The Int is boxed and stored as a Serializable, and initData's getInt still reads it
            // because the stored object is an Integer.
            args.putSerializable(
                UID,
                uid
            )
            val fragment =
                ChatPersonSkillFragment()
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var adapter: SkillAdapter
    /**
     * The list passed to the adapter; getService clears and refills it in place, and the click
     * handler indexes into it by position.
     */
    var mDatas= arrayListOf<GameAbilityEntity>()


    /**
     * Zero means no uid was given, and getService then sends the request without a uid field.
     */
    var uid=0


    override fun onFirstView() {
        getService()
    }

    override fun initData() {
        // Missing arguments or a missing key both fall back to 0.
        uid=arguments?.getInt(UID)?:0
        adapter=SkillAdapter(mActivityCtx,mDatas,R.layout.chat_item_person_skill)
        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setAdapter(adapter)
        // Pull to refresh is off, so the list is loaded only from onFirstView.
        view!!.findViewById<RefreshListView>(R.id.common_refresh_list).setEnableRefresh(false)

        adapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(id: Int, position: Int) {
               var event= BaseEvent.withType("click_skill")
                var params=HashMap<String,Any>()
                // The listener gets the clicked entity as a JSON string under "data", and the
                // fragment's uid under "uid".
                params["data"] = GsonUtils.toJson(mDatas.get(position))
                params["uid"]=uid
                event.setParams(params)
                RxBusHelper.post(event)
            }

            override fun onLongClick(id: Int, position: Int) {
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_common_list
    }

    override fun initView(view: View?) {

    }

    private fun getService(){
        getCommonScope().launch {
            var postBean= RequestUtil("PlayerAbilityList")
            if (uid!=0){
                postBean.putString("uid", uid.toString())
            }
            var call= NetworkManager.getInstance().create(
                UserInfoApiService::class.java).callRequest(postBean.buildAuth())
            var result =try {
                // execute() blocks, so it runs on the IO dispatcher; any exception becomes a null
                // result, which is still handed to decryptDataUltra.
                withContext(Dispatchers.IO) { call.execute().body() }
            }catch (e:Exception){
                e.printStackTrace()
                LogUtil.e("Exception","Exception Caught: ${e.message}")
                null
            }
            ResponseUtil.decryptDataUltra(mActivityCtx,result,GameAbilityTotalEntity::class.java){
                var list:List<GameAbilityEntity>?=it.records
                // The list is replaced rather than appended to, and only records with
                // abilityStatus 30 and serviceStatus 1 are kept, so three records where one has
                // serviceStatus 0 give two rows.
                mDatas.clear()
                if (list != null){
                    for (item in list){
                        if (item.abilityStatus==30 && item.serviceStatus ==1) {
                            mDatas.add(item)
                        }
                    }
                    adapter.notifyDataSetChanged()
                }

            }
        }
    }

    class SkillAdapter : BaseAdapter<GameAbilityEntity>{
        constructor(context: Context, list: List<GameAbilityEntity>, layout: Int) : super(
            context,
            list,
            layout
        )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item=mDatas.get(position)
            var imgSkillIcon=getViewById(holder,R.id.img_skill_icon) as ImageView

            var txtSkillName=getViewById(holder,R.id.txt_skill_name) as TextView
            var txtSkillLevel=getViewById(holder,R.id.txt_level) as TextView
            var txtOrderNum=getViewById(holder,R.id.txt_order_num) as TextView
            var txtPrice=getViewById(holder,R.id.txt_price) as TextView
            var tips1=getViewById(holder,R.id.tips1) as TextView

            txtSkillName.text=item.title
            txtSkillLevel.text=item.gameLevel
            // An orderCount of 5 is shown as "5单".
            txtOrderNum.text=(item.orderCount.toString()+"单")

            txtPrice.text=item.abilityPrice
            tips1.text="豆子/"+item.abilityPriceType
            var pic=item.icon
            // Without an icon URL the ImageView keeps whatever it showed before, which in a
            // recycled holder can be a previous row's icon.
            if (pic!=null){
                imgSkillIcon.loadNetUrl(mContext,pic)
            }

            // adapterPosition is read when the click happens, not when the row is bound, so the
            // index matches the row's current place in mDatas.
            holder.itemView.setOnClickListener { v ->
                mOnCommonItemClickListener?.onItemClick(BaseAdapter.DEFAULT_ID,holder.adapterPosition)
            }
        }
    }
}
