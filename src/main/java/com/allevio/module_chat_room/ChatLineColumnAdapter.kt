/*
 * Binds chat fleet rows: each row shows a title whose colour alternates with row parity, the
 * captain's name and round portrait (or a placeholder label when there is no captain), and a
 * nested five-column grid of seats built by ChatFleetAdapter. Clicks flow inward-out. An occupied
 * seat posts a show-person event on the bus. An empty seat calls the listener that the outer bind
 * installs on the nested adapter, and that listener posts a join-fleet event carrying the row's
 * fleet id and the clicked seat index.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_chat_room.model.ChatColumnEntity
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadSeatFrame
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.widget.SingleLineGridItemDecoration

class ChatLineColumnAdapter(context: Context, list: MutableList<ChatColumnEntity>, layout: Int) : BaseAdapter<ChatColumnEntity>(context, list, layout) {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val txtFleetTitle = getViewById(holder, R.id.txt_fleetTitle) as TextView
        val txtUserName = getViewById(holder, R.id.txt_name) as TextView
        val imgPotrait = getViewById(holder, R.id.img_potrait) as ImageView
        txtFleetTitle.text = data.fleetTitle
        // Even positions (0, 2, …) get the first colour and odd ones the second, so neighbouring
        // rows always differ.
        if (position % 2 == 0) {
            txtFleetTitle.setTextColor(Color.parseColor("#F998B9"))
        } else {
            txtFleetTitle.setTextColor(Color.parseColor("#4CA5FF"))
        }
        // A missing captain or a captain without a member falls back to the placeholder label.
        txtUserName.text = data.captain?.member?.userName
                ?: "点击上车"
        imgPotrait.loadCirclePotrait(mContext, data.captain?.member?.userHeaderPic ?: "", RequestOptions())

        // When the row has no seat list, the nested grid is left exactly as the previous bind of
        // this recycled view set it.
        data.list?.let { fleet ->
            val listFleet = getViewById(holder, R.id.list_fleet) as RecyclerView
            // A fresh adapter and layout manager are created on every bind, so the grid always
            // reflects this row's list.
            val adapter = ChatFleetAdapter(mContext, fleet, R.layout.chat_item_fleet)
            listFleet.adapter = adapter
            listFleet.layoutManager = GridLayoutManager(mContext, 5)

            // Binds repeat on recycled views, so the decoration at index 0 is replaced rather than
            // stacked; without this, spacing would grow with each rebind.
            if (listFleet.itemDecorationCount < 1) {
                listFleet.addItemDecoration(SingleLineGridItemDecoration(mContext, 5, 12))
            } else {
                listFleet.removeItemDecorationAt(0)
                listFleet.addItemDecoration(SingleLineGridItemDecoration(mContext, 5, 12))
            }
            adapter.setOnCommonItemClickListener(object : OnCommonItemClickListener {
                override fun onItemClick(id: Int, position: Int) {
                    val eventParam = HashMap<String, Any>()
                    // The row's id is captured from this bind, while position is the seat index
                    // reported by the nested adapter.
                    eventParam["fleetId"] = data.id
                    eventParam["position"] = position
                    val event = BaseEvent.withType(EventConfig.CHAT_JOIN_FLEET)
                    event.params = eventParam
                    RxBusHelper.post(event)
                }

                override fun onLongClick(id: Int, position: Int) {}
            })
        }
    }

    /**
     * Renders one seat per entry; a null member marks an empty seat.
     */
    class ChatFleetAdapter(context: Context, list: List<ChatColumnEntity.ChatFleetPersonEntity>, layout: Int) : BaseAdapter<ChatColumnEntity.ChatFleetPersonEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val imgPotrat = getViewById(holder, R.id.img_potrait) as ImageView
            val txtName = getViewById(holder, R.id.txt_name) as TextView
            val bgPotrait = getViewById(holder, R.id.bg_potrait) as ImageView
            // The seat frame is loaded even when member is null, with a null frame passed in that
            // case.
            bgPotrait.loadSeatFrame(mContext, data.member?.seatFrame, RequestOptions())
            if (data.member == null) {
                txtName.text = "点击上车"
                // Only the last empty seat, at mDatas.size - 1 (index 4 of 5), gets the alternate
                // add icon.
                if (position == mDatas.size - 1) {
                    imgPotrat.setImageResource(R.drawable.icon_add_line)
                } else {
                    imgPotrat.setImageResource(R.drawable.icon_11_9_add)
                }
            } else {
                txtName.text = data.member.userName
                imgPotrat.loadCirclePotrait(mContext, data.member.userHeaderPic, RequestOptions())
            }

            holder.itemView.setOnClickListener {
                // Without a listener set, clicks on both occupied and empty seats do nothing.
                if (mOnCommonItemClickListener != null) {
                    if (data.member != null) {
                        val event = BaseEvent.withType(EventConfig.CHAT_SHOW_PERSON_IN_COMMENT)
                        val params = HashMap<String, Any>()
                        params.put("user", data.member)
                        event.params = params
                        RxBusHelper.post(event)
                    } else {
                        // adapterPosition is read at click time, so it reflects the seat's current
                        // index rather than the one captured at bind.
                        mOnCommonItemClickListener.onItemClick(DEFAULT_ID, holder.adapterPosition)
                    }
                }
            }
        }
    }
}
