/*
 * Binds a grid of mic seats from user entries. An entry with a null or empty userCode shows a
 * waiting label, no portrait and the default frame. Any other entry shows its name, round portrait
 * and seat frame. A role tag appears only on the seat at bossPosition. Clicking an occupied seat
 * posts a show-person event on the bus, while an empty seat forwards its current position to the
 * item click listener.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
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

class ChatMultiLineAdapter(context: Context, list: List<UserEntity>, layout: Int, var bossPosition: Int) : BaseAdapter<UserEntity>(context, list, layout) {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val imgPotrat = getViewById(holder, R.id.img_potrait) as ImageView
        val txtName = getViewById(holder, R.id.txt_name) as TextView
        val txtRoleTag = getViewById(holder, R.id.txt_role_line2) as TextView
        val bgPotrait = getViewById(holder, R.id.bg_potrait) as ImageView
        // For example, bossPosition 0 tags only the first seat, and a value outside the list range
        // hides the tag on every seat.
        if (position == bossPosition) {
            txtRoleTag.visibility = View.VISIBLE
        } else {
            txtRoleTag.visibility = View.GONE
        }
        if (data.userCode.isNullOrEmpty()) {
            txtName.text = "等待上麦"
            // The portrait is cleared explicitly because a recycled view would otherwise keep the
            // previous user's image.
            imgPotrat.setImageDrawable(null)
            bgPotrait.setImageResource(R.drawable.icon_line_small)
        } else {
            txtName.text = data.userName
            imgPotrat.loadCirclePotrait(mContext, data.userHeaderPic, RequestOptions())
            if (data.seatFrame != null) {
                bgPotrait.loadSeatFrame(mContext, data.seatFrame,RequestOptions())
            }else{
                // Clears a frame left over from a previously bound occupant when this user has
                // none.
                bgPotrait.setImageDrawable(null)
            }
        }
        holder.itemView.setOnClickListener {
            // Without a listener, clicks are ignored, even on occupied seats.
            if (mOnCommonItemClickListener != null) {
                if (data.userCode.isNotNull()) {
                    val event = BaseEvent.withType(EventConfig.CHAT_SHOW_PERSON_IN_COMMENT)
                    val params = HashMap<String, Any>()
                    params.put("user", data)
                    event.params = params
                    RxBusHelper.post(event)
                } else {
                    mOnCommonItemClickListener.onItemClick(DEFAULT_ID, holder.adapterPosition)
                }
            }
        }
    }
}
