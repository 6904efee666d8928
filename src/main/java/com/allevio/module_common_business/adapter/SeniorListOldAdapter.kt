/*
 * Fills one row of a player list from a SinglePlayerEntity with nickname, price, price type and a
 * network portrait, with no game-name label. A tap on the audio icon plays the voice through the
 * shared KaiAudioPlayer instance when voice passes isNotNull. A tap on the row routes to
 * "/chat/person/page" with the uid. Listeners are set again on every bind, replacing those on a
 * recycled holder.
 */
package com.allevio.module_common_business.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.alibaba.android.arouter.launcher.ARouter
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.R
import com.allevio.module_common_business.model.SinglePlayerEntity
import com.allevio.module_common_business.utils.KaiAudioPlayer

class SeniorListOldAdapter(context: Context, list: MutableList<SinglePlayerEntity>, resource: Int) : BaseAdapter<SinglePlayerEntity>(context, list, resource) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val txtNickName = getViewById(holder, R.id.txt_nickname) as TextView
        val txtPrice = getViewById(holder, R.id.txt_price) as TextView
        val txtPriceType = getViewById(holder, R.id.txt_price_type) as TextView
        val imgPotrait = getViewById(holder, R.id.img_potrait) as ImageView
        val imgAudio = getViewById(holder, R.id.img_audio) as ImageView

        imgAudio.setOnClickListener {
            if (isNotNull(data.voice)) {
                // The callback ignores the completion result, so nothing in the row reacts to the
                // end of playback.
                KaiAudioPlayer.getInstance().startPlay(data.voice, object : KaiAudioPlayer.Callback {
                    override fun onCompletion(success: Boolean?) {
                    }
                })
            }
        }
        txtNickName.text = data.name
        txtPrice.text = data.price.toString()
        // priceType is appended to a fixed unit prefix, so a null priceType would print as the
        // text "null".
        txtPriceType.text = "豆子/" + data.priceType

       // When image is null Glide cancels an earlier load and clears the portrait. No placeholder
       // or error drawable is given, unlike SeniorListAdapter.
       imgPotrait.loadNetUrl(mContext, data.image, RequestOptions().dontAnimate())

        // The uid travels as an Int extra named "uid".
        holder.itemView.setOnClickListener {
            ARouter.getInstance().build("/chat/person/page")
                    .withInt("uid",data.uid)
                    .navigation()
        }
    }
}
