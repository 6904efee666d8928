/*
 * Search screen that shows server-side search history until a query is submitted, then shows game,
 * chat-room and player results in three lists. Submitting from the keyboard or tapping a history
 * row calls search, which saves the term locally, sends GlobalSearch in commonScope, refills the
 * backing lists and notifies the adapters. Clearing the field calls showSearchHistory, which
 * reloads history and hides both result views. Every request waits on the IO dispatcher; for
 * search and history, a thrown exception is logged and becomes a null response passed to
 * ResponseUtil.decryptDataUltra.
 */
package com.allevio.module_main_home

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.CommonConfig
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.keepSelection
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.Extended.loadRoundTransForm
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.activity.GameSeniorListActivity
import com.allevio.module_common_business.activity.MyDetailActivity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.utils.matcherSearchTitle
import com.allevio.module_main_home.entity.SearResultEntity
import com.allevio.module_main_home.entity.TotalSearchEntity

import kotlinx.android.synthetic.main.main_activity_search_result.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared-element transition name; initView gives the search view this same value, so a shared
 * element with this name can be matched to it.
 */
const val VIEW_NAME_SEARCH = "view_name_search"

/**
 * 搜索结果页面
 */
@Route(path = "/main/chat/search")
class SearchResultActivity : BaseKaiheiActivity() {

    lateinit var mHistoryAdapter: HistoryRecordAdapter
    lateinit var mGameInfoAdpater: GameRecordAdapter
    lateinit var mChatRoomAdapter: ChatRoomRecordAdapter
    lateinit var mPlayerAdapter: PlayerRecordAdapter
    /**
     * History strings bound by mHistoryAdapter. showSearchHistory replaces them from the server,
     * and tapping a row's delete icon removes one entry locally, so row positions index straight
     * into this list.
     */
    val localHistory = arrayListOf<String>()
    /**
     * Backing lists for the three result sections. search clears all three and then refills only
     * those that have entries in the response.
     */
    private val gameInfoRecord = arrayListOf<SearResultEntity.GameInfoRecord>()
    val chatRoomRecord = arrayListOf<SearResultEntity.ChatRoomRecord>()
    val mPlayerRecord = arrayListOf<SearResultEntity.PlayerRecord>()

    override fun getLayoutId(): Int {
        return R.layout.main_activity_search_result
    }

    override fun initView() {
        // The literal is the same value as VIEW_NAME_SEARCH.
        ViewCompat.setTransitionName(searview, "view_name_search")
        refreshLayout.setEnableRefresh(false)
        // Pull-to-refresh is turned off; only load-more stays enabled on the result container.
        refreshLayout.setEnableLoadmore(true)
        initSearchView()
        initRecyclerView()
        txt_cancel.setOnClickListener { finish() }
    }

    private fun initRecyclerView() {
        // Game and chat-room results scroll sideways in single rows.
        rl_game.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        rl_chat_room.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
    }

    private fun initSearchView() {
        edit_search.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action is handled. Any other action returns false and
                // gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val content = edit_search.text.toString()
                    // An empty query shows an error toast instead of searching.
                    if (TextUtils.isEmpty(content)) {
                        ToastManager.getInstance(this@SearchResultActivity).showToast("请输入您要搜索的内容", ToastManager.TYPE_ERROR)
                    } else {
                        search(content)
                    }
                    // The keyboard is hidden after every search action, even when the query was
                    // rejected. Returning true consumes the action.
                    hideKeyboard()
                    return true
                }
                return false
            }
        })

        edit_search.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
               var  content = s.toString()
                // Clearing the box returns to history: showSearchHistory reloads it and calls
                // resetResultList to hide the result and no-result views. Non-empty edits do
                // nothing until the search key is pressed.
                if (TextUtils.isEmpty(content)) {
                   showSearchHistory()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun initData() {
        // The game and chat-room adapters use the same main_item_record_game row layout.
        mHistoryAdapter = HistoryRecordAdapter(this, localHistory,R.layout.main_item_history)
        rl_search_list.adapter = mHistoryAdapter
        mGameInfoAdpater = GameRecordAdapter(this,gameInfoRecord,R.layout.main_item_record_game)
        rl_game.adapter = mGameInfoAdpater
        mChatRoomAdapter  = ChatRoomRecordAdapter(this,chatRoomRecord,R.layout.main_item_record_game)
        rl_chat_room.adapter = mChatRoomAdapter
        mPlayerAdapter = PlayerRecordAdapter(this,mPlayerRecord,R.layout.main_item_record_player)
        rl_senior.adapter = mPlayerAdapter

        mHistoryAdapter.setOnCommonItemClickListener(object :BaseAdapter.OnCommonItemClickListener{
            override fun onLongClick(id: Int, position: Int) {

            }

            override fun onItemClick(id: Int, position: Int) {
                // DEFAULT_ID means the whole row was tapped. HistoryRecordAdapter reports a tap on
                // the delete icon as R.id.img_delete_history.
                if (id == BaseAdapter.DEFAULT_ID) {
                    val content = localHistory[position]
                    if (!TextUtils.isEmpty(content)) {
                        edit_search.setText(content)
                        edit_search.keepSelection()
                        search(localHistory[position])
                    }
                } else if (id == R.id.img_delete_history) {
                    UserInfoHelper.putDataList("search_history",localHistory)
                    // The entry is read before removeAt, because afterwards the same position
                    // holds the next entry. For example, deleting index 1 of [a, b, c] must send
                    // b, not c.
                    deleteGlobalSearchHistory(localHistory[position])
                    // The row disappears at once; deleteGlobalSearchHistory reloads the list from
                    // the server once its request finishes.
                    localHistory.removeAt(position)
                    mHistoryAdapter.notifyDataSetChanged()
                }
            }
        })

        showSearchHistory()
    }

    /**
     * 删除后台搜索记录
     */
    private fun deleteGlobalSearchHistory(content: String) {
        // Asks the server to drop one history entry, sending the content and the device IMEI, or
        // an empty string when DEVICE_IMEI is null. Failures are only logged, and history is
        // reloaded whether or not the delete succeeded.
        commonScope.launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(RequestUtil("DeleteGlobalSearchHistory").putString("content",content).putString("imei",
                CommonConfig.DEVICE_IMEI ?: "").buildAuth())
            try {
                // The inner async is awaited right away, so this just waits for the call on the IO
                // dispatcher and then resumes in the launching coroutine's context.
                withContext(Dispatchers.IO) { async { call.await() }.await() }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            showSearchHistory()
        }
    }

    fun showContent(
        gameInfoRecord: List<SearResultEntity.GameInfoRecord>?,
        chatRoomRecord: List<SearResultEntity.ChatRoomRecord>?,
        mPlayerRecord: List<SearResultEntity.PlayerRecord>?
    ) {
        // Results are shown when any one of the three lists passes isListNotNull. For example, no
        // games and no players but one chat room still shows refreshLayout; three empty lists show
        // rl_no_result instead.
        if (NotNullUtils.isListNotNull(gameInfoRecord) || NotNullUtils.isListNotNull(chatRoomRecord) || NotNullUtils.isListNotNull(mPlayerRecord)) {
            refreshLayout.visibility = View.VISIBLE
            rl_no_result.visibility = View.GONE
        } else {
            refreshLayout.visibility = View.GONE
            rl_no_result.visibility = View.VISIBLE
        }
    }

    /**
     * Hides both the result and the no-result views, so neither is left on screen while history is
     * displayed.
     */
    fun resetResultList() {
        refreshLayout.visibility = View.GONE
        rl_no_result.visibility = View.GONE
    }

    /**
     * 展示搜索结果
     * @param searchValue 搜索内容
     */
    private fun search(searchValue: String) {
        //本地保存
        AppUtil.saveSearchHistoryRecord(searchValue)
        // Sends GlobalSearch with the query and the device IMEI, using an empty IMEI when
        // DEVICE_IMEI is null.
        commonScope.launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(RequestUtil("GlobalSearch").putString("searchValue",searchValue).putString("imei",
                CommonConfig.DEVICE_IMEI ?: "").buildAuth())
            // 请求失败时以空响应继续处理
            val await = try {
                // This is the same IO-dispatcher wait as in deleteGlobalSearchHistory.
                withContext(Dispatchers.IO) { async { call.await() }.await() }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            ResponseUtil.decryptDataUltra(this@SearchResultActivity,await,SearResultEntity::class.java){
                // These locals shadow the activity's lists of the same names, so the lines below
                // qualify the activity's lists with this@SearchResultActivity.
                val gameInfoRecord = it.gameInfoRecord
                val chatRoomRecord = it.chatRoomRecord
                val mPlayerRecord = it.playerRecord
                // All three sections are cleared before any is refilled, so entries from an
                // earlier query are not mixed in with the new ones.
                this@SearchResultActivity.gameInfoRecord.clear()
                this@SearchResultActivity.chatRoomRecord.clear()
                this@SearchResultActivity.mPlayerRecord.clear()
                if (!gameInfoRecord.isNullOrEmpty()) {
                    // A section's title appears only when that section got entries.
                    tips_game_title.visibility = View.VISIBLE
                    this@SearchResultActivity.gameInfoRecord.addAll(gameInfoRecord)
                    // highlightKey is set before notifying, so the rebind highlights the current
                    // query inside each name.
                    mGameInfoAdpater.highlightKey = searchValue
                    mGameInfoAdpater.notifyDataSetChanged()
                } else {
                    tips_game_title.visibility = View.GONE
                }
                if (!chatRoomRecord.isNullOrEmpty()) {
                    tips_chat_title.visibility = View.VISIBLE
                    this@SearchResultActivity.chatRoomRecord.addAll(chatRoomRecord)
                    mChatRoomAdapter.highlightKey = searchValue
                    mChatRoomAdapter.notifyDataSetChanged()
                } else {
                    tips_chat_title.visibility = View.GONE
                }
                if (!mPlayerRecord.isNullOrEmpty()) {
                    tips_player_title.visibility = View.VISIBLE
                    this@SearchResultActivity.mPlayerRecord.addAll(mPlayerRecord)
                    mPlayerAdapter.highlightKey = searchValue
                    mPlayerAdapter.notifyDataSetChanged()
                } else {
                    tips_player_title.visibility = View.GONE
                }
                // Visibility is decided from the response lists, not from the activity's copies.
                showContent(gameInfoRecord,chatRoomRecord,mPlayerRecord)
            }
        }
    }

    private fun showSearchHistory() {
        commonScope.launch {
            // Requests this device's history. The callback replaces localHistory and hides any
            // visible result views.
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java).callRequest(RequestUtil("GlobalSearchHistory").putString("imei",
                CommonConfig.DEVICE_IMEI ?: "").buildAuth())
            val await = try {
                withContext(Dispatchers.IO) { async { call.await() }.await() }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            ResponseUtil.decryptDataUltra(this@SearchResultActivity,await,TotalSearchEntity::class.java){ response ->
                val history = response.history
                localHistory.clear()
                resetResultList()
                // With no history, the whole history section is hidden.
                if (NotNullUtils.isListNotNull(history)) {
                    layout_history.visibility = View.VISIBLE
                    // isListNotNull is an ordinary call that the compiler can't use for a smart
                    // cast, so let unwraps the nullable history.
                    history?.let {
                        localHistory.addAll(it)
                    }
                    mHistoryAdapter.notifyDataSetChanged()
                } else {
                    layout_history.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Binds a history string and sends both the row tap and the delete-icon tap through the shared
     * click listener, using the position captured at bind time.
     */
    class HistoryRecordAdapter(context: Context, list: List<String>, layout: Int): BaseAdapter<String>(context, list, layout) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val img_delete = getViewById(holder, R.id.img_delete) as ImageView
            val txt_history = getViewById(holder, R.id.txt_history) as TextView
            txt_history.text = mDatas[position]
            holder.itemView.setOnClickListener {
                // ?. skips the tap when no listener has been set.
                mOnCommonItemClickListener?.onItemClick(BaseAdapter.DEFAULT_ID,position)
            }
            img_delete.setOnClickListener {
                mOnCommonItemClickListener?.onItemClick(R.id.img_delete_history,position)
            }
        }
    }

    /**
     * 搜索到的：聊天室
     */
    class ChatRoomRecordAdapter(context: Context, list: List<SearResultEntity.ChatRoomRecord>, layout: Int): BaseAdapter<SearResultEntity.ChatRoomRecord>(
        context, list, layout
    ) {
        /**
         * Query to highlight in room names. While it is empty, onBindViewHolder leaves txt_name as
         * it is.
         */
        var highlightKey = ""
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val img_cover = getViewById(holder, R.id.img_cover) as ImageView
            val txt_name = getViewById(holder, R.id.txt_name) as TextView
            val chatRoomRecord = mDatas[position]
            if (!TextUtils.isEmpty(highlightKey)) {
                chatRoomRecord.roomName?.let {
                    txt_name.text =
                        matcherSearchTitle(mContext.applicationContext, it, highlightKey)
                }
            }

            // A row with no cover URL starts no image load.
            chatRoomRecord.roomCoverImg?.let {
                img_cover.loadNetUrl(mContext,it)
            }
            holder.itemView.setOnClickListener {
                // Opens the room using its id and type.
                AppUtil.jumpChatRoomActivity(mContext,chatRoomRecord.roomId,chatRoomRecord.roomType)
            }
        }
    }

    /**
     * 搜索到的：游戏记录
     */
    class GameRecordAdapter(context: Context, list: List<SearResultEntity.GameInfoRecord>, layout: Int): BaseAdapter<SearResultEntity.GameInfoRecord>(
        context,
        list,
        layout
    ) {

        /**
         * Query to highlight in game names. While it is empty, the name text is left unchanged.
         */
        var highlightKey = ""

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val img_cover = getViewById(holder, R.id.img_cover) as ImageView
            val txt_name = getViewById(holder, R.id.txt_name) as TextView
            val gameInfoRecord = mDatas[position]
            if (!TextUtils.isEmpty(highlightKey)) {
                gameInfoRecord.gameName?.let {
                    txt_name.text =
                        matcherSearchTitle(mContext.applicationContext, it, highlightKey)
                }
            }
            gameInfoRecord.gameIcon?.let {
                img_cover.loadNetUrl(mContext,it)
            }
            holder.itemView.setOnClickListener {
                // Opens the game's player list, passing the game name as the title along with the
                // game id.
                NavRouter.getInstance().toActivity(mContext, GameSeniorListActivity::class.java)
                    .putString("title", gameInfoRecord.gameName)
                    .putInt("gameId", gameInfoRecord.gameId)
                    .setUp()

            }
        }
    }

    /**
     * 搜索到的：陪玩记录
     */
    class PlayerRecordAdapter(context: Context, list: List<SearResultEntity.PlayerRecord>, layout: Int): BaseAdapter<SearResultEntity.PlayerRecord>(
        context, list, layout
    ) {

        /**
         * Query to highlight in player names. While it is empty, txt_player_name is not written.
         */
        var highlightKey = ""

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val txt_player_name = getViewById(holder, R.id.txt_player_name) as TextView
            val img_cover = getViewById(holder, R.id.img_cover) as ImageView
            val img_gender = getViewById(holder, R.id.img_gender) as ImageView
            val txt_age = getViewById(holder, R.id.txt_age) as TextView
            val txt_time = getViewById(holder, R.id.txt_time) as TextView
            val txt_fans = getViewById(holder, R.id.txt_fans) as TextView
            val txt_player_id = getViewById(holder, R.id.txt_player_id) as TextView
            val systemVarRecord = mDatas[position]

            img_cover.loadRoundTransForm(mContext,systemVarRecord.playerHeaderPic,10)
            txt_age.text = systemVarRecord.playerAge
            txt_time.text = ""
            txt_player_id.text = "ID：${systemVarRecord.playerCode}"
            // Gender "0" shows the female icon; any other value, null included, shows the male
            // icon.
            if (systemVarRecord.playerGender == "0") {
                img_gender.setImageResource(R.drawable.icon_player_female)
            } else {
                img_gender.setImageResource(R.drawable.icon_player_male)
            }
            // A null fan count is shown as 0.
            txt_fans.text = "粉丝：${systemVarRecord.playerFanCount?:"0"}"
            if (!TextUtils.isEmpty(highlightKey)) {
                systemVarRecord.playerName?.let {
                    txt_player_name.text = matcherSearchTitle(mContext.applicationContext,it ,highlightKey)
                }
            }
            holder.itemView.setOnClickListener {
                val userVo = UserInfoManager().readUserVo()
                // The stored user's code is compared with the player's code to choose between the
                // user's own detail page and a public profile. A missing stored user gives a null
                // code, which matches only a null playerCode.
                if (userVo?.userCode == systemVarRecord.playerCode) {
                    NavRouter.getInstance().toActivity(mContext, MyDetailActivity::class.java).setUp()
                } else {
                    // A null playerId becomes uid 0. toInt throws NumberFormatException if
                    // playerId is not a decimal integer.
                    ARouter.getInstance().build("/chat/person/page")
                        .withInt("uid",(systemVarRecord.playerId ?: "0").toInt())
                        .navigation()
                }
            }
        }
    }
}
