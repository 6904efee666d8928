/*
 * Shows game categories, each with its own grid of games, so the user can pick a game for a
 * service skill. initData attaches the outer adapter to the empty mDatas list and then calls
 * getGameList, which fetches categories in a coroutine, appends them to mDatas and refreshes the
 * adapter. Each category row builds its own inner adapter for its games. Tapping a game opens
 * AddServiceSkillActivity with that game passed as JSON, and a COMMON_AUTH_FINISH event closes the
 * screen.
 */
package com.allevio.module_common_business.auth

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.dratavia.uikit.widget.GridSpacingItemDecoration
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.GameEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.android.synthetic.main.common_activity_service_game.*
import kotlinx.coroutines.launch

/**
 * 接单技能选择游戏
 */
class ServiceGameActivity : BaseKaiheiActivity() {

    override fun getLayoutId(): Int = R.layout.common_activity_service_game

    lateinit var mainAdapter: GameChooseAdapter

    /**
     * Passed by reference to GameChooseAdapter in initData; getGameList only appends to it and
     * never reassigns it, so this stays the list handed to the adapter.
     */
    var mDatas: ArrayList<GameEntity.GameTotalTypeEntity> = ArrayList()

    override fun initView() {
        setTitleText("我的服务")
    }

    override fun initData() {
        // The adapter must be assigned before getGameList runs, because the response callback
        // calls notifyDataSetChanged on this lateinit field.
        mainAdapter = GameChooseAdapter(this, mDatas, R.layout.common_item_main_game_type)
        rl_game.adapter = mainAdapter
        getGameList()
    }

    private fun getGameList() {
        commonScope.launch {
            val data = RequestUtil("GameInfo").buildAuth()
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(data)
            // runs the call on the IO dispatcher; yields null when the request fails
            val result = doRequest(call)
            ResponseUtil.decryptDataUltra(this@ServiceGameActivity, result, GameEntity::class.java) {
                // Records are added after any entries already present. A null records field leaves
                // the list unchanged, but the adapter is still refreshed.
                it.records?.let { mDatas.addAll(it) }
                mainAdapter.notifyDataSetChanged()
            }
        }
    }

    class GameChooseAdapter(context: Context, list: List<GameEntity.GameTotalTypeEntity>, layoutId: Int) : BaseAdapter<GameEntity.GameTotalTypeEntity>(context, list, layoutId) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // mDatas here is the list held by BaseAdapter, not the activity's field, because this
            // nested class has no access to the outer instance.
            val data = mDatas[position]
            val txtMainGameType = getViewById<TextView>(holder, R.id.txt_main_game_type)
            val rlSubGame = getViewById<RecyclerView>(holder, R.id.rl_sub_game_type)
            // A new four-column layout manager is set on every bind, since recycled rows reuse the
            // same inner RecyclerView.
            rlSubGame.layoutManager = GridLayoutManager(mContext, 4)
            // The count check keeps a recycled row from stacking another spacing decoration each
            // time it is bound.
            if (rlSubGame.itemDecorationCount == 0) {
                rlSubGame.addItemDecoration(GridSpacingItemDecoration(mContext, 2, 35))
            }
            val gameList = data.gameRecord
            if (gameList != null) {
                var adapter = SubGameAdapter(mContext, gameList, R.layout.main_item_senior_game_cate)
                rlSubGame.adapter = adapter
                adapter.notifyDataSetChanged()
                adapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
                    override fun onItemClick(position: Int, viewType: Int) {
                    }

                    override fun onLongClick(position: Int, viewType: Int) {

                    }
                })
            } else {
                // Clearing the adapter keeps a recycled row from still showing the games of the
                // category it displayed before.
                rlSubGame.adapter = null
            }
            txtMainGameType.text = data.gameTypeName
        }

        class SubGameAdapter(context: Context, list: List<GameEntity.SingleGameTypeEntity>, layoutId: Int) : BaseAdapter<GameEntity.SingleGameTypeEntity>(context, list, layoutId) {
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val data = mDatas[position]
                val txtGameName = getViewById<TextView>(holder, R.id.txt_game_name)
                val imgGame = getViewById<ImageView>(holder, R.id.img_game)
                // An image is loaded only when an icon URL is present.
                data.gameIcon?.let {
                    imgGame.loadNetUrl(mContext, it)
                }
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The whole bound entity is serialized with GsonUtils and sent as the
                        // string extra "gameInfo" to AddServiceSkillActivity.
                        NavRouter.getInstance().toActivity(mContext, AddServiceSkillActivity::class.java).putString("gameInfo", GsonUtils.toJson(data)).setUp()
                    }
                })

                txtGameName.text = data.gameName

            }

        }
    }

    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        // The base class handles the event first, and then this screen closes when the event type
        // is COMMON_AUTH_FINISH.
        if (baseEvent.type == EventConfig.COMMON_AUTH_FINISH) {
            finish()
        }
    }


}
