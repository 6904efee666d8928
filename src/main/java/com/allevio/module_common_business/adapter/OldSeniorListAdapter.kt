/*
 * Binds player listing cards: name, price and price type, rounded avatar, order count, score,
 * online status and at most one game ability row. Tapping the audio icon plays the player's voice
 * clip through the shared KaiAudioPlayer instance when isNotNull accepts it. Tapping the card
 * opens "/chat/person/page" through ARouter with the player's uid.
 */
package com.allevio.module_common_business.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.R
import com.allevio.module_common_business.model.SinglePlayerEntity
import com.allevio.module_common_business.utils.KaiAudioPlayer
import com.allevio.module_common_business.utils.NotNullUtils

class OldSeniorListAdapter(context: Context, list: MutableList<SinglePlayerEntity>, resource: Int) :
    BaseAdapter<SinglePlayerEntity>(context, list, resource) {
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val data = mDatas[position]
        val txtNickName = getViewById(holder, R.id.txt_nickname) as TextView
        val txtPrice = getViewById(holder, R.id.txt_price) as TextView
        val txtPriceType = getViewById(holder, R.id.txt_price_type) as TextView
        val imgPotrait = getViewById(holder, R.id.img_potrait) as ImageView
        val imgAudio = getViewById(holder, R.id.img_audio) as ImageView
        val txtOrderNum = getViewById(holder, R.id.txt_num_order) as TextView
        val txtScore = getViewById(holder, R.id.txt_score) as TextView
        val txtStatus = getViewById(holder, R.id.txt_status) as TextView
        val llLevel = getViewById(holder, R.id.ll_game_level) as LinearLayout

        // The listener captures this bind's entity, and the completion callback ignores the
        // result.
        imgAudio.setOnClickListener {
            if (isNotNull(data.voice)) {
                KaiAudioPlayer.getInstance().startPlay(data.voice,object :KaiAudioPlayer.Callback{
                    override fun onCompletion(success: Boolean?) {
                    }

                })
            }

        }

        txtNickName.text = data.name
        // The labels are built by string concatenation, so a null field shows as the text "null".
        txtPrice.text = "${data.price}"
        txtPriceType.text = "豆子/" + data.priceType
        loadRoundTransForm(imgPotrait, mContext, data.image, 10)
        txtOrderNum.text = "接单：" + data.orderCount
        txtScore.text = "评分：" + data.score
        txtStatus.text = "·" + data.online
        holder.itemView.setOnClickListener {
           ARouter.getInstance().build("/chat/person/page")
               .withInt("uid",data.uid)
               .navigation()
        }

        // The row is recycled, so earlier ability views are cleared first; otherwise each bind
        // would add more.
        llLevel.removeAllViews()
        data.abilities?.let {
            // show at most one game ability
            val abilityList: List<SinglePlayerEntity.PlayerAbilityEntity>
            // An empty list or one with a single entry is used as is, while longer lists are cut
            // to the first entry. For example, three abilities give subList(0, 1), which is a view
            // of one element.
            if (!NotNullUtils.isListNotNull(it)
                || it.size < 2
            ) {
                abilityList = it
            } else {
                abilityList = it.subList(0, 1)
            }
            // The loop variable shadows the outer entity, so data inside the loop means the
            // ability.
            for (data in abilityList) {
                // It is inflated with a null parent, so it has no layout params until addView
                // gives it LinearLayout defaults. That is why the params are read only after the
                // addView call.
                val gameInfo = LayoutInflater.from(mContext)
                    .inflate(R.layout.common_layout_game_level, null)
                val txtGameName = gameInfo.findViewById(R.id.txt_game_name) as TextView
                val txtGameLevel = gameInfo.findViewById(R.id.txt_game_level) as TextView
                txtGameName.text = data.gameName
                txtGameLevel.text = data.gameLevel
                llLevel.addView(gameInfo)
                val layout = gameInfo.layoutParams as LinearLayout.LayoutParams
                // The bottom margin is 10 raw pixels, not dp.
                layout.bottomMargin = 10
                gameInfo.layoutParams = layout
            }
        }
    }

}
