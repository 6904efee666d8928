/*
 * Shows the signed-in player's games grouped by category and lets the player start authentication
 * for a game. initData builds the outer adapter over mDatas and only then calls getGameList, whose
 * decoded records are appended to that list before the adapter is notified. Each category row
 * binds its own four-column grid through SubGameAdapter. A game row either shows a status label
 * or, when tapped, routes to AuthSkillActivity with the game's id, code and name. A
 * COMMON_AUTH_FINISH event closes the screen.
 */
package com.allevio.module_common_business.auth

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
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
import com.allevio.module_common_business.model.GameEntity.GameTotalTypeEntity
import com.allevio.module_common_business.model.GameEntity.SingleGameTypeEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.android.synthetic.main.common_activity_auth_game.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AuthGameActivity : BaseKaiheiActivity() {


    /**
     * Assigned in initData before the request starts, because the response callback touches it;
     * swapping those two calls would reach an uninitialized lateinit.
     */
    lateinit var mainAdapter: GameChooseAdapter
    /**
     * Handed to mainAdapter at construction; getGameList appends to it without clearing it.
     */
    var mDatas: ArrayList<GameTotalTypeEntity> = arrayListOf()

    override fun initData() {
        mainAdapter = GameChooseAdapter(
            this,
            mDatas,
            R.layout.common_item_main_game_type
        )
        rl_game.adapter = mainAdapter
        getGameList()
    }

    override fun getLayoutId(): Int = R.layout.common_activity_auth_game

    override fun initView() {
        setTitleText("技能认证")
    }

    /**
     * Binds one category per row: its title plus a nested grid of that category's games.
     */
    class GameChooseAdapter(
        context: Context,
        list: List<GameTotalTypeEntity>,
        layout: Int
    ) : BaseAdapter<GameTotalTypeEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entity = mDatas[position]
            val tvCate: TextView = getViewById(
                holder,
                R.id.txt_main_game_type
            )
            val gameRecycler = getViewById<RecyclerView>(
                holder,
                R.id.rl_sub_game_type
            )

            // Four columns, matching the span count passed to the spacing decoration below.
            gameRecycler.layoutManager = GridLayoutManager(mContext, 4)
            // Rows are recycled, so without this guard each rebind would add another decoration
            // and the spacing would grow every time a row is reused.
            if (gameRecycler.itemDecorationCount == 0) {
                gameRecycler.addItemDecoration(
                    GridSpacingItemDecoration(
                        mContext,
                        4, 35
                    )
                )
            }
            // A category with a null gameRecord gets an empty grid in this bind.
            entity.gameRecord?.run {
                // A fresh sub-adapter is built on every bind, replacing whatever grid a recycled
                // row showed for its previous category; the null branch clears the adapter for the
                // same reason.
                val adapter = SubGameAdapter(
                    mContext,
                    this,
                    R.layout.main_item_senior_game_cate
                )
                gameRecycler.adapter = adapter
                adapter.notifyDataSetChanged()
                adapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
                    override fun onItemClick(position: Int, id: Int) {

                    }

                    override fun onLongClick(position: Int, id: Int) {

                    }
                })
            } ?: run { gameRecycler.adapter = null }


            tvCate.text = entity.gameTypeName


        }

        class SubGameAdapter(
            context: Context,
            list: List<SingleGameTypeEntity>,
            layout: Int
        ) : BaseAdapter<SingleGameTypeEntity>(context, list, layout) {
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val data = mDatas[position]
                val gameName: TextView = getViewById(holder, R.id.txt_game_name)
                val gameStatus: TextView = getViewById(holder, R.id.txt_auth_status)
                val gameIcon: ImageView = getViewById(holder, R.id.img_game)
                data.gameIcon?.run {
                    gameIcon.loadNetUrl(mContext, this)
                }

                gameName.text = data.gameName

                // A missing status or "31" leaves the game open for authentication
                data.abilityStatus.run {
                    // For example, "20" or "30" shows its label and leaves the row without a tap
                    // action, while null, "" or "31" hides the label and makes the row tappable.
                    if (!this.isNullOrEmpty() && this != "31") {
                        // Clears any listener that a recycled row kept from an open game, so a row
                        // taken by this branch never navigates.
                        holder.itemView.setOnClickListener(null)
                        when (this) {
                            "20" -> {
                                gameStatus.visibility = View.VISIBLE
                                gameStatus.text = "审核中"
                            }
                            "30" -> {
                                gameStatus.visibility = View.VISIBLE
                                gameStatus.text = "已审核"
                            }
                        }
                    } else {
                        gameStatus.visibility = View.GONE
                        // The listener captures this row's data, so the extras sent to
                        // AuthSkillActivity belong to the game bound here.
                        holder.itemView.setOnClickListener {
                            NavRouter
                                .getInstance()
                                .toActivity(mContext, AuthSkillActivity::class.java)
                                .putInt("gameId", data.gameId)
                                .putString("gameCode", data.gameCode)
                                .putString("gameName", data.gameName)
                                .setUp()
                        }
                    }

                }

            }
        }
    }

    private fun getGameList() {
        // The request runs on Dispatchers.IO; a thrown exception is logged and turned into a null
        // result, which is still passed to decryptDataUltra.
        commonScope.launch {
            val body = RequestUtil("PlayerGameInfo")
                .buildAuth()
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(body)
            val result = try {
                withContext(Dispatchers.IO) {
                    doRequest2(call)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            ResponseUtil.decryptDataUltra(
                this@AuthGameActivity,
                result,
                GameEntity::class.java
            ) { it ->
                it.records?.let {
                    mDatas.addAll(it)
                }
                // Runs even when records was null, so the adapter is notified with no new rows.
                mainAdapter.notifyDataSetChanged()


            }
        }
    }


    override fun onEvent(baseEvent: BaseEvent) {
        // The base handling runs first; only COMMON_AUTH_FINISH adds behaviour here, by finishing
        // this activity.
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            EventConfig.COMMON_AUTH_FINISH -> this@AuthGameActivity.finish()
        }
    }

}
