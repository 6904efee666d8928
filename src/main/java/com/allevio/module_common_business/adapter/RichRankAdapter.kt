/*
 * Binds users into ranking rows: a rank number, level icon, circular portrait, name and a labelled
 * value. The type string decides three things: where rank numbering starts, which level icon is
 * shown, and which label precedes the value. Tapping a row opens a person page for that user, but
 * only when type is non-empty.
 */
package com.allevio.module_common_business.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.R
import com.allevio.module_common_business.model.UserEntity

class RichRankAdapter(
    context: Context,
    list: List<UserEntity>,
    layout: Int,
    var type: String
) : BaseAdapter<UserEntity>(context, list, layout) {

    /**
     * These constants are matched against type only in the contribution-label branch. Any other
     * value, such as "month", falls through to the contribution label.
     */
    val TYPE_SENIOR = "1";

    val TYPE_POPULAR = "2";

    val TYPE_RICH = "3"; //贡献榜

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]

        val txtRank = getViewById<TextView>(holder, R.id.txt_rank)
        val potrait = getViewById<ImageView>(holder, R.id.img_potrait)
        val txtName = getViewById<TextView>(holder, R.id.txt_rich)
        val txtContribution = getViewById<TextView>(holder, R.id.txt_contribution_2)
        val txtLevel = getViewById<ImageView>(holder, R.id.txt_level)
        // With "month", position 0 shows rank 1 and the player level icon is used. Otherwise
        // numbering is offset by four, so position 0 shows 4, position 1 shows 5, and the user
        // level icon is used.
        if (type == "month") {
            txtRank.text = (position+1).toString()
            txtLevel.loadNetUrl(mContext, data.playerLevelIcon)
        } else {
            txtRank.text = (position+4).toString();
            txtLevel.loadNetUrl(mContext, data.userLevelIcon)
        }
        potrait.loadCirclePotrait(
            mContext,
            data.userHeaderPic,
            RequestOptions()
        )
        txtName.text = data.userName

        // Only "1" and "2" get their own labels. "3", the empty string and every other value all
        // produce the same contribution label followed by data.value.
        when (type) {
            TYPE_SENIOR -> txtContribution.text = "接单次数" + data.value
            TYPE_POPULAR -> txtContribution.text = "礼物价值" + data.value
            TYPE_RICH -> txtContribution.text = "贡献值" + data.value
            "" -> {
                txtContribution.text = "贡献值" + data.value
            }
            else -> {
                txtContribution.text = "贡献值" + data.value
            }
        }

        holder.itemView.setOnClickListener {
            // With an empty type the tap does nothing. Otherwise the row's userId is passed as the
            // int extra "uid".
            if (type.isNotEmpty()){
                ARouter.getInstance()
                        .build("/chat/person/page")
                        .withInt("uid", data.userId)
                        .navigation()
            }

        }
    }

}
