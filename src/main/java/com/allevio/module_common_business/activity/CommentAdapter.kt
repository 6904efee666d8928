/*
 * Binds each evaluation entry to a recycled row. The row shows a circular avatar, the nickname, a
 * star rating, the formatted creation time, the comment text and the numeric score. The level
 * badge appears only for player entries. Its name label also needs a non-empty level name.
 */
package com.allevio.module_common_business.activity

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.R
import com.allevio.module_common_business.model.EvaluateEntity
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.widget.StarLayout

class CommentAdapter(context: Context,list:List<EvaluateEntity>, layout:Int): BaseAdapter<EvaluateEntity>(context,list, layout) {

    /**
     * Each child view is looked up by id through getViewById and cast to a concrete type, so the
     * row layout passed to the constructor must hold a view of that type under each of these ids.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val imgPotrait = getViewById(holder,R.id.img_potrait) as ImageView
        val txtNickName = getViewById(holder,R.id.txt_nick_name) as TextView
        val starLayout = getViewById(holder,R.id.start_layout) as StarLayout
        val txtTime = getViewById(holder,R.id.txt_time) as TextView
        val txtComment = getViewById(holder,R.id.txt_comment) as TextView

        val imgLevelIcon = getViewById(holder,R.id.img_user_level_icon) as ImageView
        val txtLevelName = getViewById(holder,R.id.txt_user_level_name) as TextView
        val txtScore = getViewById(holder,R.id.txt_score) as TextView

        val entity = mDatas[position]

        imgPotrait.loadCirclePotrait(mContext,entity.userHeaderPic, RequestOptions())
        txtNickName.text = entity.userName
        // The same score drives both the star display and the numeric score text.
        starLayout.setScore(entity.score)
        txtTime.text = FormatUtils.getMessageTime(entity.createTime)
        txtComment.text = entity.content
        txtScore.text = entity.score.toString()
        // Rows are recycled, so every branch sets visibility on both level views to keep a
        // previous row's state from showing. Only an isPlayer value of 1 shows them.
        if(entity.isPlayer == 1){
            imgLevelIcon.visibility = View.VISIBLE
            // A null or empty level name hides only the label. The icon still shows and still
            // loads userLevelIcon.
            if(entity.playerLevelName.isNullOrEmpty()){
                txtLevelName.visibility = View.GONE
            }else{
                txtLevelName.visibility = View.VISIBLE
                txtLevelName.text = entity.playerLevelName
            }
            imgLevelIcon.loadNetUrl(mContext,entity.userLevelIcon)
        }else{
            imgLevelIcon.visibility = View.GONE
            txtLevelName.visibility = View.GONE
        }

    }
}
