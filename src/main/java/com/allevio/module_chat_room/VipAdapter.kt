/*
 * Binds a list of users to seat items in a RecyclerView, where a null userCode marks an empty
 * seat. Occupied seats load a round portrait and an optional seat frame; empty seats show a
 * placeholder. Clicking an occupied seat posts an RxBus event carrying its UserEntity, while
 * clicking an empty seat goes to the shared item click listener.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadSeatFrame
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity

class VipAdapter(context: Context, list: List<UserEntity>, layout: Int) : BaseAdapter<UserEntity>(context, list, layout) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val imgPotrat = getViewById(holder, R.id.img_potrait) as ImageView
        val txtName = getViewById(holder, R.id.txt_name) as TextView
        val bgPotrait = getViewById(holder, R.id.bg_potrait) as ImageView
        // If the name fails the isNotNull check, a fixed prompt label is shown instead.
        if (data.userName.isNotNull()) {
            txtName.text = data.userName
        } else {
            txtName.text = "点击上麦"
        }
        // Every branch sets both image views, so a recycled holder never keeps the previous user's
        // portrait or frame.
        if (data.userCode == null) {
            imgPotrat.setImageDrawable(null)
            bgPotrait.setImageResource(R.drawable.icon_line_small)
        } else {
            imgPotrat.loadCirclePotrait(mContext, data.userHeaderPic, RequestOptions())
            if (data.seatFrame != null) {
                bgPotrait.loadSeatFrame(mContext, data.seatFrame, RequestOptions())
            } else {
                bgPotrait.setImageDrawable(null)
            }
        }
        // The listener reads userCode when clicked, not when bound, but the captured data object
        // is the one from this bind.
        holder.itemView.setOnClickListener {
            if (data.userCode != null) {
                // An occupied seat asks for the user's details to be shown
                val event = BaseEvent.withType(EventConfig.CHAT_SHOW_PERSON_IN_COMMENT)
                val params = HashMap<String, Any>()
                params["user"] = data
                event.setParams(params)
                RxBusHelper.post(event)
            } else {
                if (mOnCommonItemClickListener != null) {
                    // adapterPosition gives the holder's current position, which can differ from
                    // the bound position if items have shifted since.
                    mOnCommonItemClickListener.onItemClick(BaseAdapter.DEFAULT_ID, holder.adapterPosition)
                }
            }
        }
    }
}
