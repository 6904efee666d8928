/*
 * Binds the game-tab grid. An entry whose gameCode is "more" acts as a link to the full game list,
 * with a fixed label and icon. Every other entry shows its own name and icon and opens that game's
 * player list. Click listeners are set again on every bind, so a recycled row always opens the
 * destination for its current entry.
 */
package com.allevio.module_main_home.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.activity.GameSeniorListActivity
import com.allevio.module_common_business.activity.TotalGameListActivity
import com.allevio.module_common_business.model.GameEntity
import com.allevio.module_main_home.R

class SeniorGameTabAdapter(context: Context, list: MutableList<GameEntity.SingleGameTypeEntity>, resource: Int) : BaseAdapter<GameEntity.SingleGameTypeEntity>(context, list, resource) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val txtGameName = getViewById<TextView>(holder, R.id.txt_game_name)
        val imgGame = getViewById<ImageView>(holder, R.id.img_game)
        // "more" is matched exactly, so any other code, null included, is treated as a real game.
        if ("more" == data.gameCode) {
            txtGameName.text = "更多"
            holder.itemView.setOnClickListener {
                NavRouter.getInstance()
                        .toActivity(mContext, TotalGameListActivity::class.java)
                        .setUp()
            }
            // The more-entry uses a local drawable, so no network load is started for it.
            imgGame.setImageResource(R.drawable.icon_game_more)
        } else {

            // A null icon makes Glide cancel an earlier load and clear the view.
            imgGame.loadNetUrl(mContext, data.gameIcon)
            txtGameName.text = data.gameName
            holder.itemView.setOnClickListener {
                // Passes the game name as the screen title and the game id, the same extras
                // GameRecordAdapter sends to this activity.
                NavRouter.getInstance()
                        .toActivity(mContext, GameSeniorListActivity::class.java)
                        .putString("title", data.gameName)
                        .putInt("gameId", data.gameId)
                        .setUp()
            }
        }


    }
}
