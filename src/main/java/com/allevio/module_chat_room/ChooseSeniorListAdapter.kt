/*
 * Binds each senior entry in a RecyclerView list to a row showing name, price, order count, score
 * and portrait. A voice button plays the entry's audio sample. Row taps go to the base adapter's
 * common item listener. Views are looked up with getViewById, using ids from both the common
 * module and this module.
 */
package com.allevio.module_chat_room

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_chat_room.model.ChatChooseSeniorEntity
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.utils.KaiAudioPlayer
import com.bumptech.glide.request.RequestOptions

class ChooseSeniorListAdapter(context: Context, list: MutableList<ChatChooseSeniorEntity.ChatSingleChooseSeniorEntity>, layout: Int) : BaseAdapter<ChatChooseSeniorEntity.ChatSingleChooseSeniorEntity>(context, list, layout) {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]

        val txtNickName: TextView = getViewById(holder, com.allevio.module_common_business.R.id.txt_nickname) as TextView
        val txtPrice: TextView = getViewById(holder, com.allevio.module_common_business.R.id.txt_price) as TextView
        val txtPriceType: TextView = getViewById(holder, com.allevio.module_common_business.R.id.txt_price_type) as TextView
        val imgPotrait = getViewById(holder, com.allevio.module_common_business.R.id.img_potrait) as ImageView
        val txtOrderCount = getViewById(holder, R.id.txt_order_count) as TextView
        val txtScore = getViewById(holder, R.id.txt_score) as TextView
        val imgRadio = getViewById(holder, R.id.img_audio) as ImageView

        val voice = data.voice
        // Holders are reused, so a row without voice must drop the listener and clickability left
        // over from an earlier item. In the voice branch, setting a listener makes the view
        // clickable again.
        if (null != voice) {
            imgRadio.setOnClickListener {
                KaiAudioPlayer.getInstance().startPlay(voice,object: KaiAudioPlayer.Callback{
                    // Playback completion is ignored, whether it succeeded or not.
                    override fun onCompletion(success: Boolean?) {
                    }
                })
            }
        } else {
            imgRadio.setOnClickListener(null)
            imgRadio.isClickable = false
        }

        // For example, an orderCount of 12 gives "接单12次".
        txtOrderCount.text = "接单" + data.orderCount + "次"
        txtScore.text = data.score
        // The price unit is the same fixed label for every item.
        txtPriceType.text = "豆子"
        txtNickName.text = data.name
        txtPrice.text = data.totalPrice

        // With no image Glide cancels an earlier load and clears the portrait; dontAnimate turns
        // off Glide's load animation.
        imgPotrait.loadNetUrl(mContext, data.image, RequestOptions().dontAnimate())

        holder.itemView.setOnClickListener {
            if(null != mOnCommonItemClickListener) {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays correct after items move. It is -1 (NO_POSITION) if the item was removed
                // before layout.
                mOnCommonItemClickListener.onItemClick(DEFAULT_ID, holder.adapterPosition)
            }
        }
    }

}
