/*
 * Shows game categories as rows, each with its name and a nested four-column grid of that
 * category's games. On every bind, GameAdapter builds a fresh SubGameAdapter for the row from the
 * row's gameRecord. SubGameAdapter binds each game tile and opens GameSeniorListActivity with the
 * tapped game's name and id.
 */
package com.allevio.module_common_business.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.router.NavRouter
import com.dratavia.uikit.widget.GridSpacingItemDecoration
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.R
import com.allevio.module_common_business.activity.GameSeniorListActivity
import com.allevio.module_common_business.model.GameEntity

class GameAdapter(context: Context, list: List<GameEntity.GameTotalTypeEntity>, layout: Int) : BaseAdapter<GameEntity.GameTotalTypeEntity>(context, list, layout) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val txtMainGameType = getViewById(holder, R.id.txt_main_game_type) as TextView
        val rlSubGame = (getViewById(holder, R.id.rl_sub_game_type) as RecyclerView)
        // Rows are recycled, so the layout manager is replaced on each bind, while the spacing
        // decoration is added only when none is present; adding it on every bind would stack the
        // spacing on reused rows.
        rlSubGame.layoutManager = GridLayoutManager(mContext, 4)
        if (rlSubGame.itemDecorationCount == 0) {
            rlSubGame.addItemDecoration(GridSpacingItemDecoration(mContext, 4, 35))
        }
        // When gameRecord is null, the grid is emptied.
        data.gameRecord?.let {
            val adapter = SubGameAdapter(mContext, it, R.layout.main_item_senior_game_cate)
            rlSubGame.adapter = adapter
            adapter.notifyDataSetChanged()
        } ?: run { rlSubGame.adapter = null }
        txtMainGameType.text = data.gameTypeName
    }

    class SubGameAdapter(context: Context, list: List<GameEntity.SingleGameTypeEntity>, layout: Int) : BaseAdapter<GameEntity.SingleGameTypeEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val txtGameName = getViewById(holder, R.id.txt_game_name) as TextView
            val imgGame = getViewById(holder, R.id.img_game) as ImageView
            data.gameIcon?.let {
                loadNetUrl(imgGame,mContext,it)
            }
            // Passes the name under "title" and the id under "gameId". The listener captures the
            // data from this bind, so a recycled tile always opens the game it currently shows.
            holder.itemView.setOnClickListener {
                NavRouter.getInstance()
                        .toActivity(mContext, GameSeniorListActivity::class.java)
                        .putString("title", data.gameName)
                        .putInt("gameId", data.gameId)
                        .setUp()
            }
            txtGameName.text = data.gameName
        }
    }

}
