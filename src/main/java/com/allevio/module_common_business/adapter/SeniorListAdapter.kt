/*
 * Fills one row of a player list from a SinglePlayerEntity: nickname, price, price type, a network
 * portrait and the game name of the entity's first ability. Each bind also sets two click
 * listeners, replacing any left on a recycled holder. A tap on the audio icon plays the entity's
 * voice through the shared KaiAudioPlayer instance when voice passes isNotNull, and a tap on the
 * whole row routes to "/chat/person/page" with the entity's uid.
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
import com.allevio.module_common_business.utils.NotNullUtils

class SeniorListAdapter(context: Context, list: MutableList<SinglePlayerEntity>, resource: Int) :
    BaseAdapter<SinglePlayerEntity>(context, list, resource) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val txtNickName = getViewById(holder, R.id.txt_nickname) as TextView
        val txtPrice = getViewById(holder, R.id.txt_price) as TextView
        val txtPriceType = getViewById(holder, R.id.txt_price_type) as TextView
        val imgPotrait = getViewById(holder, R.id.img_potrait) as ImageView
        val imgAudio = getViewById(holder, R.id.img_audio) as ImageView
        // Despite its name, this is the TextView with id txt_game_name, which receives the
        // ability's game name below.
        val llLevel = getViewById(holder, R.id.txt_game_name) as TextView

        imgAudio.setOnClickListener {
            if (isNotNull(data.voice)) {
                // The completion result is ignored, so nothing in the row changes when playback
                // ends or fails.
                KaiAudioPlayer.getInstance().startPlay(data.voice, object : KaiAudioPlayer.Callback{
                    override fun onCompletion(success: Boolean?) {
                    }
                })
            }

        }
        txtNickName.text = data.name
        txtPrice.text = data.price.toString()
        txtPriceType.text = "豆子/" + data.priceType

        // The same default drawable serves as placeholder and error image, so a recycled row shows
        // it instead of the previous portrait while loading or after a failed load.
        imgPotrait.loadNetUrl(
            mContext,
            data.image,
            RequestOptions().dontAnimate().placeholder(R.drawable.icon_kai_default_pic)
                .error(R.drawable.icon_kai_default_pic)
        )

        holder.itemView.setOnClickListener {
            // The uid is passed as an Int extra under the key "uid" for the target page to read.
            ARouter.getInstance().build("/chat/person/page")
                .withInt("uid", data.uid)
                .navigation()
        }

        // The game-name label is cleared first, so it stays empty when abilities is null.
        llLevel.text = ""
        val list = data.abilities
        list?.let {
            // Only the first ability's game name is shown
            for (data1 in if (NotNullUtils.isListNotNull(it) && it.size < 2) it else it.subList(0, 1)) {
                // With three abilities the loop runs over subList(0, 1), so only element 0 sets
                // the text, while a one-element list is iterated as it is.
                llLevel.text = data1.gameName
            }
        }


    }
}
