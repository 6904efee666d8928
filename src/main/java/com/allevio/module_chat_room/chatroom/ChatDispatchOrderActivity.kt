/*
 * Runs a voice chat room screen with a room owner, a boss seat, a grid of VIP seats and two wait
 * queues, filled first by one room-info request and then by typed WebSocket messages. getRoomInfo
 * loads the room, picks one of two seat layouts from its seat field and wires the VIP grid. After
 * that, mWebSocketHandler switches on each message's type string to refill vipList, vipWaitList,
 * bossWaitList, the owner and the boss. Each seat or queue change ends in updateMicroStatus, which
 * rebuilds the bottom buttons, and in makeWholeList, which posts the users now on seats for the
 * gift panel. A click sets currentClickState before judgeClick opens a dialog, and onEvent later
 * reads that same state to choose between the boss request and the VIP request.
 */
package com.allevio.module_chat_room.chatroom

import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.facebook.stetho.common.LogUtil
import com.allevio.module_chat_room.BottomUpMicroFragment
import com.allevio.module_chat_room.BottomWaitListFragment
import com.allevio.module_chat_room.CenterPersonFragment
import com.allevio.module_chat_room.ChatMultiLineAdapter
import com.allevio.module_chat_room.GitBottomFragment
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.SocketActionMaker
import com.allevio.module_chat_room.model.ChatColumnEntity
import com.allevio.module_chat_room.model.ChatSysAnnounceEntity
import com.allevio.module_chat_room.model.ChatWelcomeEntity
import com.allevio.module_chat_room.model.ChatWelcomeGiftEntity
import com.allevio.module_chat_room.model.RoomInfoEntity
import com.allevio.module_chat_room.model.SendGiftEntity
import com.allevio.module_common_business.Extended.addNotNullSource
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.Extended.loadSeatFrame
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.CommonConfig
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.FormatUtils
import com.allevio.module_common_business.utils.ImgUtils
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.MultiGapLineGridItemDecoration

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.chat_activity_chat_dispatch_order.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Registered with ARouter under this path, so other modules open the screen by path rather than by
 * class.
 */
@Route(path = "/chat/person/room/dispatcher")
class ChatDispatchOrderActivity : BaseChatActivity() {


    /**
     * True when the room's seat value is "7". In that case the boss has its own view above a
     * 6-slot grid. Otherwise the boss occupies vipList[0] of an 8-slot grid.
     */
    var isBossTop: Boolean = false
    /**
     * Rebuilt on every successful room-info load and null before that, so every use goes through a
     * safe call.
     */
    var mVipAdapter: ChatMultiLineAdapter? = null
    /**
     * Milliseconds shown by the dispatch timer. It is seeded from orderTime or from message 45,
     * and each timer tick adds 1000 to it.
     */
    var startTime: Long = 0L
    /**
     * Slot list sized by resetVip. An empty seat is a blank UserEntity rather than a removed
     * entry, so list indices stay aligned with grid cells and with server seat positions.
     */
    val vipList = ArrayList<UserEntity>()
    /**
     * Replaced as a whole by message 14. A user's index + 1 is the queue number shown on the
     * try-voice button.
     */
    val vipWaitList = ArrayList<UserEntity>()
    /**
     * Replaced as a whole by message 16, and used the same way as vipWaitList for the order
     * button.
     */
    val bossWaitList = ArrayList<UserEntity>()
    val STATE_CLICK_NORMAL: Int = 1
    val STATE_CLICK_BOSS: Int = 2
    /**
     * -1 means no click has been made yet. judgeClick and onEvent treat every value other than the
     * one they test for as the other seat kind, so -1 behaves as a VIP click in judgeClick and as
     * a boss click in onEvent.
     */
    var currentClickState = -1
    /**
     * Reassigned in startDispatchCount because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    var timer: Timer = Timer()

    override fun returnLayoutId(): Int {
        return R.layout.chat_activity_chat_dispatch_order
    }

    /**
     * Starts the heartbeat, then fetches the room. On success it fills the header, stores the
     * socket and channel credentials, builds the VIP grid for the chosen layout and then opens the
     * socket and joins the channel. On any other code it shows the message, leaves and closes the
     * screen.
     */
    override fun getRoomInfo() {
        // The heartbeat is posted on the same handler that receives socket messages; when that
        // handler is null, nothing is scheduled.
        mWebSocketHandler?.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)
        commonScope.launch {
            val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                .callRequest(
                    RequestUtil("GetRoomInfo").putInt("roomId", rid)
                        .putString("imei", CommonConfig.DEVICE_IMEI ?: "").buildAuth()
                )
            // 在IO线程请求，异常时按空响应处理
            val response = try {
                // The blocking await runs on the IO dispatcher, and the result comes back to the
                // launching coroutine's context, where the views below are updated. A thrown
                // exception turns into a null response instead of ending the coroutine.
                withContext(Dispatchers.IO) {
                    async { call.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }


            // The block receives the parsed RoomInfoEntity as it. Only the code "000000" counts as
            // success.
            ResponseUtil.decryptDataUltra(this@ChatDispatchOrderActivity, response, RoomInfoEntity::class.java){
                if (it.code == "000000") {
                    mRoomInfo = it
                    txt_room_name.text = (it.title)
                    txt_room_num.text = "在线：${it.online}"
                    txt_room_id.text = "ID: ${it.roomId}"
                    rank_heat.text = it.heat.toString()
                    // These credentials must be stored before startWs() and
                    // initAgoraEngineAndJoinChannel() further down in this block, because those
                    // calls come after the assignments.
                    mChannelKey = it.channelKey
                    mChannel = it.channel
                    mSocketToken = it.socketToken
                    mSocketHost = it.socketHost
                    mUserCode = it.userCode
                    mUserSign = it.userSign
                    chatroomType = it.chatroomType


                    // vip区展示
                    val spanCount: Int
                    // Seat "7" gives 3 columns with the boss above the grid. Any other value gives
                    // 4 columns, with grid position 0 used as the boss cell.
                    if (it.seat == "7") {
                        mVipAdapter = ChatMultiLineAdapter(this@ChatDispatchOrderActivity, vipList, R.layout.chat_item_vip, -1)
                        spanCount = 3
                        isBossTop = true
                        role_boss.visibility = (View.VISIBLE)
                    } else {
                        mVipAdapter = ChatMultiLineAdapter(this@ChatDispatchOrderActivity, vipList, R.layout.chat_item_vip, 0)
                        spanCount = 4
                        isBossTop = false
                        role_boss.visibility = (View.GONE)
                    }

                    // The layout manager is replaced on every load, so the column count always
                    // matches the adapter that was just built.
                    rl_vip.layoutManager = (GridLayoutManager(this@ChatDispatchOrderActivity, spanCount))
                    val dividerWidth =
                        AppUtil.getItemDividerWidth(this@ChatDispatchOrderActivity, spanCount, 30f, 60f)

                    // The count check stops a reload from stacking a second gap decoration on the
                    // same list.
                    if (rl_vip.itemDecorationCount == 0) {
                        rl_vip.addItemDecoration(
                            MultiGapLineGridItemDecoration(
                                this@ChatDispatchOrderActivity,
                                spanCount,
                                DisplayUtil.px2dip(
                                    this@ChatDispatchOrderActivity,
                                    dividerWidth
                                ),
                                13
                            )
                        )
                    }
                    rl_vip.adapter = (mVipAdapter)
                    // Called after the adapter is attached, so its notify reaches the new adapter
                    // and vipList already holds 6 or 8 blanks before message 32 writes seats by
                    // index.
                    resetVip()


                    // 公屏弹幕
                    rl_comment.adapter = (mAdapter)


                    // 皮肤
                    if (it.appSkin != null) {
                        ImgUtils.loadBmp(this@ChatDispatchOrderActivity, img_app_skin, it.appSkin)
                    }

                    // WebSocket连接
                    startWs()

                    // 添加系统公告
                    if (sysAnnonce != null) {
                        // Removes the announcement from a previous load, so a reload still leaves
                        // exactly one announcement entry in mItems.
                        mItems.remove(sysAnnonce)
                    }
                    sysAnnonce = ChatSysAnnounceEntity().apply {
                        title = it.ruleDesc
                    }
                    setNoticeBoard(it.noticeBoard)


                    // Inserting at index 0 keeps the announcement above every comment already in
                    // the list.
                    mItems.add(0, sysAnnonce)
                    updateAdapter()


                    // 刷新用户等级列表
                    getCurrentUserList()
                    // 加入声网
                    initAgoraEngineAndJoinChannel()


                    // 初始化收藏状态
                    initCollectStatus(img_like, it.isCollect)

                    // Only a positive orderTime starts the timer. A value of zero or below leaves
                    // the counter hidden until message 45 arrives.
                    if(it.orderTime > 0){
                        startTime = it.orderTime
                        startDispatchCount()
                    }

                    // In the boss-top layout every grid cell is a VIP cell. In the other layout
                    // cell 0 is the boss cell, so a tap at position 0 becomes a boss click and any
                    // other position a VIP click.
                    mVipAdapter?.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener{
                        override fun onItemClick(parent: Int, position: Int) {
                            if(isBossTop){
                                currentClickState = STATE_CLICK_NORMAL
                            }else{
                                if(position == 0){
                                    currentClickState = STATE_CLICK_BOSS
                                }else{
                                    currentClickState = STATE_CLICK_NORMAL
                                }
                            }
                            judgeClick()
                        }

                        override fun onLongClick(parent: Int, position: Int) {
                        }
                    })

                } else {
                    // Failure path: the server message is shown, then the room is left and the
                    // activity finishes.
                    ToastManager.getInstance(this@ChatDispatchOrderActivity).showToast(it.msg)

                    leaveRoom()

                    finish()
                }
            }
        }
    }

    /**
     * Each message carries one raw frame of text in obj, shaped as a JSON object with a string
     * type and a data value. The type selects which room state is replaced, and unknown types are
     * ignored.
     */
    override var mWebSocketHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            msg?.let {
                // The cast sits outside the try block, so obj must hold a String whenever the
                // message is not null.
                val response = it.obj as String
                if (!TextUtils.isEmpty(response)) {
                    try {
                        val jsonObj = JSONObject(response)
                        // data is turned back into text, so each branch parses it again into the
                        // type it needs. It is a var because message 50 overwrites it with the
                        // decoded notice text.
                        var data = jsonObj.get("data").toString()
                        // type must be a JSON string. A numeric type, or a missing field, throws
                        // inside the try and the frame is dropped.
                        val type = jsonObj.get("type") as String

                        when (type) {
                            "1" -> { // 用户进入房间
                                // Entry message: every joining user is added to the level list,
                                // but only the current user's own entry updates roomUserEntity and
                                // the ban state, where isBanned == 1 means banned.
                                val userInfo = GsonUtils.fromJson2(data, UserEntity::class.java)
                                addUserLevelEntity(userInfo)
                                if (mUserCode == userInfo.userCode) {
                                    roomUserEntity = userInfo
                                    isForbidden = userInfo.isBanned == 1
                                    updateForbidStatsu()
                                }
                                val welcomeEntity = GsonUtils.fromJson2(data, ChatWelcomeEntity::class.java)
                                ll_welcome_content.put(welcomeEntity)
                            }

                            "14" -> {
                                // vip等候列表
                                txt_tryvoice.background = null
                                // Message 14, the VIP wait queue: the try-voice button is reset to
                                // its plain label before updateMicroStatus may put a queue number
                                // back on it.
                                txt_tryvoice.text = "试音"

                                val tempNormlList = GsonUtils.fromJsonArray(
                                    data,
                                    UserEntity::class.java
                                )

                                // Clearing before adding makes the server list the whole queue.
                                // Null entries are skipped by addNotNullSource.
                                vipWaitList.clear()
                                vipWaitList.addNotNullSource(tempNormlList)

                                updateMicroStatus()
                            }

                            "16" -> {
                                // boss等候列表
                                val tempNormlList = GsonUtils.fromJsonArray(
                                    data,
                                    UserEntity::class.java
                                )

                                // Message 16, the boss wait queue: this mirrors message 14 but
                                // resets the order button instead.
                                txt_order.background = null
                                txt_order.text = "点单"

                                bossWaitList.clear()
                                bossWaitList.addNotNullSource(tempNormlList)

                                updateMicroStatus()
                            }

                            "30" -> { //房主信息
                                // Message 30, the room owner: the first array element is the
                                // owner. An empty array clears the owner views and sets
                                // vipRoomOwner to null. If parsing gives null, only makeWholeList
                                // runs.
                                GsonUtils.fromJsonArray(data, UserEntity::class.java)?.apply {
                                    if (this.isNotEmpty()) {
                                        this[0].userHeaderPic?.let {
                                            img_potrait.loadNetUrl(
                                                this@ChatDispatchOrderActivity,
                                                it,
                                                RequestOptions().circleCrop()
                                            )
                                        }

                                        if (this[0].seatFrame != null) {
                                            bg_potrait.loadSeatFrame(
                                                this@ChatDispatchOrderActivity,
                                                this[0].seatFrame,
                                                RequestOptions()
                                            )
                                        } else {
                                            bg_potrait.setImageDrawable(null)
                                        }

                                        txt_owner.text = this[0].userName

                                        vipRoomOwner = this[0]

                                    } else {
                                        img_potrait.setImageDrawable(null)
                                        bg_potrait.setImageResource(R.drawable.icon_host_big)
                                        txt_owner.text = ""
                                        vipRoomOwner = null
                                    }
                                }
                                makeWholeList()
                            }
                            "32" -> { //指定房间正常席位列表
                                // isInVip is recomputed from scratch on every seat list, so a user
                                // who left a seat stops counting as seated once they no longer
                                // appear in it.
                                isInVip = false
                                val normalSeatList = GsonUtils.fromJsonArray(
                                    data,
                                    ChatColumnEntity.ChatFleetPersonEntity::class.java
                                )
                                // In the boss-top layout all 6 slots are blanked. Otherwise slot 0
                                // keeps the boss from message 34.
                                if (isBossTop) {
                                    resetVip()
                                } else {
                                    // When the boss is not on top, slot 0 belongs to the boss, so
                                    // only vipList[1]..vipList[7] are blanked here. For example,
                                    // index 2 clears vipList[1].
                                    for (index in 2..8) {
                                        vipList[index - 1] = UserEntity()
                                    }
                                }

                                // Seat positions map straight to indices in the boss-top layout
                                // and shift by one otherwise. Server position 2 lands in
                                // vipList[2] in the first layout and in vipList[3] in the second.
                                // A seat whose member is null stays blank.
                                if (NotNullUtils.isListNotNull(normalSeatList)) {
                                    normalSeatList?.forEach { item ->
                                        if (isBossTop) {
                                            item.member?.let {
                                                vipList[item.position] = it
                                            }
                                        } else {
                                            item.member?.let { vipList[item.position + 1] = it }
                                        }
                                        if (item.member?.userCode == mUserCode) {
                                            //上麦了
                                            isInVip = true
                                            img_position.visibility = View.VISIBLE
                                            txt_position.visibility = View.VISIBLE
                                            // The shown number is always position + 1 in both
                                            // layouts, so server position 0 is shown as 1.
                                            txt_position.text = (item.position + 1).toString()
                                        }
                                    }
                                }

                                // The order is buttons first, then the grid, then the gift-panel
                                // user list, all from the updated vipList.
                                updateMicroStatus()
                                mVipAdapter?.notifyDataSetChanged()
                                makeWholeList()
                            }

                            "34" -> { //老板席位信息
                                // Message 34, the boss seat: roomBoss is replaced even when the
                                // seat is empty. isInBoss is reset and then recomputed below by
                                // comparing userCode with mUserCode.
                                val bossEntity: UserEntity = GsonUtils.fromJson2(data, UserEntity::class.java)
                                bossEntity.apply {
                                    isInBoss = false
                                    roomBoss = this
                                    if (isBossTop) {
                                        // An empty header picture means the boss seat is vacant.
                                        // The portrait is cleared and the default boss background
                                        // is shown.
                                        if (!TextUtils.isEmpty(userHeaderPic)) {
                                            userHeaderPic?.let {
                                                img_potrait_boss.loadCirclePotrait(
                                                    this@ChatDispatchOrderActivity,
                                                    it,
                                                    RequestOptions().circleCrop()
                                                )
                                            }

                                            // With a seat frame, the plain background is cleared
                                            // and the frame is drawn on the style layer. Without
                                            // one, the reverse happens, so only one of the two
                                            // layers is filled.
                                            if (this.seatFrame != null) {
                                                bg_potrait_boss.setImageDrawable(null)
                                                style_bg_potrait_boss.loadSeatFrame(
                                                    this@ChatDispatchOrderActivity,
                                                    this.seatFrame,
                                                    RequestOptions()
                                                )
                                            } else {
                                                bg_potrait_boss.setImageResource(R.drawable.icon_chat_boss_bg)
                                                style_bg_potrait_boss.setImageDrawable(null)
                                            }
                                        } else {
                                            img_potrait_boss.setImageDrawable(null)
                                            bg_potrait_boss.setImageResource(R.drawable.icon_chat_boss_bg)
                                            style_bg_potrait_boss.setImageDrawable(null)
                                        }
                                        // An empty boss name shows the default boss label instead.
                                        txt_boss.text = if (TextUtils.isEmpty(userName)) "老板" else userName
                                    } else {
                                        // In the grid layout the boss entity is written into slot
                                        // 0, which is the cell the click listener treats as the
                                        // boss cell.
                                        vipList[0] = this
                                        mVipAdapter?.notifyItemChanged(0)
                                    }

                                    isInBoss = userCode == mUserCode
                                }

                                updateMicroStatus()
                                mVipAdapter?.notifyDataSetChanged()
                                makeWholeList()
                            }

                            "41" -> { //赠送礼物广播消息
                                //播放飘屏
                                showGiftAnimation(data)

                                //礼物发送详情列表
                                diplsyGiftList(data)
                            }

                            "43" -> { //解除禁言
                                // Message 43, lifting a ban: only the current user's own entry
                                // clears isForbidden and restores the input hint.
                                val userEntity = GsonUtils.fromJson2(data, UserEntity::class.java)
                                if (mUserCode == userEntity.userCode) {
                                    roomUserEntity = userEntity
                                    isForbidden = false
                                    txt_fake_comment.text = "我要发言"
                                }
                            }

                            "42" -> { //禁言
                                // Message 42, a ban: applies only to the current user, and it also
                                // mutes their microphone.
                                val userEntity = GsonUtils.fromJson2(data, UserEntity::class.java)
                                if (mUserCode == userEntity.userCode) {
                                    isForbidden = true
                                    roomUserEntity = userEntity
                                    txt_fake_comment.text = "您已被禁言"
                                    muteMicroPhone() // 同时静音
                                }
                            }

                            "45" -> { // 开始计时
                                // Message 45: data is the starting value in milliseconds. The
                                // count restarts from it even if a timer is already running.
                                val dispatchTime = GsonUtils.fromJson2(data, Long::class.java)
                                startTime = dispatchTime
                                startDispatchCount()
                            }

                            "46" -> { // 停止计时
                                // Message 46 only cancels the timer. A later message 45 still
                                // works because startDispatchCount creates a new Timer.
                                timer.cancel()
                                txt_time_count.visibility = View.GONE
                            }

                            "47" -> { // vip礼物全屏动画
                                // Message 47: data is parsed as a gift entity and passed on for
                                // the full-screen VIP gift display.
                                val giftEntity = GsonUtils.fromJson2(data, ChatWelcomeGiftEntity::class.java)
                                displayVipGiftSend(giftEntity)
                            }


                            "48" -> { // vip用户进入全屏动画
                                // Message 48: the text comes from data, while the image comes from
                                // the frame's top-level bgImg field. That field is serialized and
                                // parsed back to get it as a plain String.
                                val content = GsonUtils.fromJson2(data, String::class.java)
                                var logo =
                                    GsonUtils.toJson(jsonObj["bgImg"])
                                logo = GsonUtils.fromJson2(logo, String::class.java)

                                displayVipEnter(content, logo)
                            }


                            "44" -> {
                                // Message 44: the raw data text is passed on to showUpdateInfo
                                // unchanged.
                                showUpdateInfo(data)
                            }
                            "50" -> { // 更新公告
                                // Message 50: the notice text is decoded from data and overwrites
                                // data before it is applied.
                                data = GsonUtils.fromJson2(data, String::class.java)
                                setNoticeBoard(data)
                            }
                            "51" -> {
                                // Message 51: the cached user levels are cleared before the list
                                // is fetched again, so users who are gone do not keep old entries.
                                mUserLevelMap.clear()
                                getCurrentUserList()
                            }

                            "97" -> {
                                // Message 97: the raw data text is passed to doKickOut.
                                doKickOut(data)
                            }
                            "98" -> {
                                // Message 98 closes the screen with no further handling.
                                finish()
                            }
                            "99" -> { // 错误信息
                                // Message 99: data is decoded to a String and shown as a toast.
                                val content = GsonUtils.fromJson2(data, String::class.java)
                                ToastManager.getInstance(this@ChatDispatchOrderActivity)
                                    .showToast(content)
                            }
                        }
                    } catch (e: Exception) {
                        // Any parse or cast failure inside a branch only prints the trace, so that
                        // frame's update is lost and later frames are still handled.
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Cancelling here stops the timer thread from posting text updates after the views are gone.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    /**
     * Shows the counter and ticks startTime forward by one second per run. For example, 3_725_000
     * becomes 3_726_000 on the next tick, which is 3726 seconds: second 6, minute 62 % 60 = 2,
     * hour 1.
     */
    internal fun startDispatchCount() {
        txt_time_count.visibility = View.VISIBLE

        // Cancelling before replacing means a repeated message 45 or a room reload never leaves
        // two tasks adding to startTime.
        timer.cancel()
        timer = Timer()
        // The first tick comes after 500 ms, then one every 1000 ms on the Timer's own thread.
        // Only the text update is posted to the UI thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                startTime += 1000
                val second = startTime / 1000 % 60
                val minute = startTime / 1000 / 60 % 60
                val hour = startTime / 1000 / 60 / 60 % 60
                runOnUiThread {
                    txt_time_count.text =
                        ("派单计时 ${FormatUtils.formatPlaceHolder(hour)}:${FormatUtils.formatPlaceHolder(
                            minute
                        )}:${FormatUtils.formatPlaceHolder(second)}")
                }
            }
        }, 500L, 1000L)
    }


    /**
     * Rebuilds the order and try-voice buttons from the current role and seat state. Players,
     * meaning isPlayer == 1, get both buttons. Everyone else gets only the order button. A return
     * inside forEachIndexed leaves the whole method, skipping every line after it.
     */
    private fun updateMicroStatus() {
        /**
         * 先走所有用户都通用的样式
         */
        txt_tryvoice.background = null
        txt_order.background = null

        // A null roomUserEntity, for example before message 1 for this user arrives, falls into
        // the ordinary-user branch.
        if ((roomUserEntity != null) && (roomUserEntity?.isPlayer == 1)) {

            // A seated user gets a leave-seat button. It calls both quit methods, since it does
            // not record which seat the user holds.
            if (isInBoss || isInVip) { // 麦上伙伴显示下麦逻辑
                img_micro_control.visibility = View.VISIBLE
                txt_order.text = "下麦"

                txt_tryvoice.visibility = View.GONE

                // The listener is replaced on every call, so the button always follows the latest
                // state.
                txt_order.setOnClickListener {
                    //*******     下麦       ********//
                    quitBossSeat()
                    quitFMNormalSeat()
                }
            } else {

                // boss "点单" , vip "试音"

                txt_order.setOnClickListener {
                    // Boss queue button: the state is set before judgeClick reads it.
                    currentClickState = STATE_CLICK_BOSS
                    judgeClick()
                }
                // VIP queue button: the state is set before judgeClick reads it.
                txt_tryvoice.setOnClickListener {
                    currentClickState = STATE_CLICK_NORMAL
                    judgeClick()
                }

                //******************     上麦    **********************/

                img_micro_control.visibility = View.GONE

                txt_order.visibility = View.VISIBLE
                txt_tryvoice.visibility = View.VISIBLE

                txt_tryvoice.text = "试音"
                txt_order.text = "点单"

                // 在等候列表中时显示排队序号
                vipWaitList.forEachIndexed { index, userEntity ->
                    if (userEntity.userCode == mUserCode) {
                        // A user in the VIP queue sees their queue number, so the third entry
                        // shows "3". The order button is hidden, and the return skips the boss
                        // queue check and the marker hiding. A user in both queues therefore sees
                        // only the VIP number.
                        txt_tryvoice.setBackgroundResource(R.drawable.bg_circle_stroke_white)
                        txt_tryvoice.text = (index + 1).toString()
                        txt_order.visibility = View.GONE
                        return
                    }
                }

                // This is reached only when the user is not in the VIP queue. It shows the boss
                // queue number and hides try-voice.
                bossWaitList.forEachIndexed{ index, userEntity ->
                    if (userEntity.userCode == mUserCode) {
                        txt_order.setBackgroundResource(R.drawable.bg_circle_stroke_white)
                        txt_order.text = (index + 1).toString()
                        txt_tryvoice.visibility = View.GONE
                        return
                    }
                }


                // This is reached only when the user is in neither queue, so the seat markers are
                // hidden.
                img_position.visibility = View.INVISIBLE // 队列小man
                txt_position.visibility = View.INVISIBLE // 队列数字
            }
        } else {
            // 普通用户
            txt_tryvoice.visibility = View.GONE
            // Ordinary users who hold a seat get the same leave-seat button that players get.
            if (isInBoss || isInVip) { // 麦上boss和麦上伙伴显示下麦逻辑

                img_micro_control.visibility = View.VISIBLE

                txt_order.text = "下麦"
                txt_order.setOnClickListener {
                    //*******     下麦       ********//
                    quitBossSeat()
                    quitFMNormalSeat()
                }
            } else {
                // 普通点单
                    img_micro_control.visibility = View.GONE

                // Here the seat markers are hidden before the queue check, so the early return
                // below still leaves them hidden.
                txt_order.text = "点单"

                img_position.visibility = View.INVISIBLE // 队列小man
                txt_position.visibility = View.INVISIBLE // 队列数字

                // An ordinary user can only ask for the boss seat, so this click is always a boss
                // click.
                txt_order.setOnClickListener {
                    currentClickState = STATE_CLICK_BOSS
                    judgeClick()
                }

                // Shows the boss queue number in place of the order label when the current user is
                // queued.
                bossWaitList.forEachIndexed{ index, userEntity ->
                    if (userEntity.userCode == mUserCode) {
                        txt_order.setBackgroundResource(R.drawable.bg_circle_stroke_white)
                        txt_order.text = (index + 1).toString()
                        return
                    }
                }

            }
        }


    }

    /**
     * Does nothing if the user already holds the clicked seat kind. If they are queued for it, the
     * matching wait list opens as JSON. Otherwise the up-seat dialog opens, using empty strings
     * when roomUserEntity is null. Any state other than STATE_CLICK_BOSS takes the VIP branch.
     */
    internal fun judgeClick() {
        if (currentClickState == STATE_CLICK_BOSS) {
            if (!isInBoss) {
                // 判断是否已经等待
                var isWaitBoss = false
                // The loop does not stop at a match, but the flag only ever moves from false to
                // true, so the result is the same.
                bossWaitList.forEach {
                    if (it.userCode == mUserCode) {
                        isWaitBoss = true
                    }
                }

                if (isWaitBoss) {
                    BottomWaitListFragment.newInstance(GsonUtils.toJson(bossWaitList))
                        .show(supportFragmentManager, "waitList")
                } else {
                    // The same dialog serves both seat kinds. The pick is kept in
                    // currentClickState for the CHAT_CLICK_UP_MICRO event handled in onEvent.
                    BottomUpMicroFragment.newInstance(
                        roomUserEntity?.userName ?: "", roomUserEntity?.userHeaderPic ?: ""
                    )
                        .show(supportFragmentManager, "upMicro")
                }
            }
        } else {
            // 点击vip位置
            if (!isInVip) {
                var isWaitVip = false
                vipWaitList.forEach {
                    if (it.userCode == mUserCode) {
                        isWaitVip = true
                    }
                }

                if (isWaitVip) {
                    BottomWaitListFragment.newInstance(GsonUtils.toJson(vipWaitList))
                        .show(supportFragmentManager, "waitList")
                } else {
                    BottomUpMicroFragment.newInstance(
                            roomUserEntity?.userName ?: "", roomUserEntity?.userHeaderPic ?: ""
                    )
                        .show(supportFragmentManager, "upMicro")
                }
            }
        }
    }

    override fun initChildData() {

        // Gift button: sendGift checks the ban state and the login state before anything is shown.
        img_send_gift.setOnClickListener { sendGift() }

        // The owner's profile opens only when both the owner and their userCode are known.
        role_line1.setOnClickListener {
            vipRoomOwner?.userCode?.let {
                CenterPersonFragment.newInstance(GsonUtils.toJson(vipRoomOwner), rid, chatroomType)
                    .show(fragmentManager, "person")

            }
        }

        // The state is set to boss first, so an empty boss seat leads into the boss branch of
        // judgeClick. An occupied seat opens that user's profile instead.
        role_boss.setOnClickListener {
            currentClickState = STATE_CLICK_BOSS
            if(roomBoss?.userCode.isNotNull()){
                CenterPersonFragment.newInstance(GsonUtils.toJson(roomBoss), rid, chatroomType)
                    .show(fragmentManager, "person")
            }else{
                judgeClick()
            }
        }

    }

    /**
     * Builds the gift recipient list in the order owner, boss (boss-top layout only), then the
     * occupied grid slots. In the grid layout the boss comes in through vipList[0]. Banned users
     * get a toast instead, and users who are not logged in get nothing.
     */
    private fun sendGift() {
        val wholeVipList = ArrayList<UserEntity>()

        if(isForbidden){
            ToastManager.getInstance(this).showToast("您已被禁言")
        }else{

            // Added at index 0 into an empty list, so the owner is always first when present.
            vipRoomOwner?.apply { wholeVipList.add(0, this) }

            // boss排顺序
            if(isBossTop){
                roomBoss?.apply { if(userCode.isNotNull()){ wholeVipList.add(this)} }
            }

            // 从vip上选人
            vipList.forEach {
                // Blank slots from resetVip have no userCode and are skipped.
                if(it.userCode.isNotNull()){
                    wholeVipList.add(it)
                }
            }

            var listStr = GsonUtils.toJson(wholeVipList)
            // The panel opens only for logged-in users. Otherwise the click has no visible effect.
            if(AppUtil.isLoginStatus(this)){
                GitBottomFragment.newInstance(listStr, "", rid).show(supportFragmentManager, "gift")
            }

        }
    }

    /**
     * Posts the same recipient order that sendGift builds, so a gift panel that is already open
     * can refresh its user list from the event.
     */
    private fun makeWholeList() {
        val wholeVipList = ArrayList<UserEntity>()
        vipRoomOwner?.apply { wholeVipList.add(0, this) }
        if (isBossTop) {
            roomBoss?.apply { if (this.userCode.isNotNull()) wholeVipList.add(this) }
        }

        vipList.forEach {
            if (it.userCode.isNotNull()) {
                wholeVipList.add(it)
            }
        }

        // The list goes out under the key "vipList" in the event params.
        val params = HashMap<String, Any>().apply {
            put("vipList", wholeVipList)
        }

        RxBusHelper.post(
            BaseEvent.withType(EventConfig.CHAT_UPDATE_GIFT_LIST).apply { this.params = params })
    }


    /**
     * super runs first, so the base class handles these events before this screen does.
     */
    override fun onEvent(event: BaseEvent) {
        super.onEvent(event)
        when(event.type){
            // The up-seat confirmation is sent to the VIP seat request only for a VIP click. Every
            // other state, -1 included, asks for the boss seat.
            EventConfig.CHAT_CLICK_UP_MICRO -> {
                if (currentClickState == STATE_CLICK_NORMAL) {
                    // call vip wait list接口
                    upFMNormalSeat()
                } else {
                    // call boss 点单  接口
                    upBossSeat()
                }
            }

            // Leaving a queue follows the same split, so it acts on the queue of the last clicked
            // seat kind.
            EventConfig.CHAT_QUIT_WAIT -> {
                if(currentClickState == STATE_CLICK_NORMAL){
                    // call vip wait list接口
                    quitNormalWait()
                }else{
                    // call boss 点单  接口
                    quitBossWait()
                }
            }
            // Tapping one's own entry in the comments is ignored. Anyone else's entry opens their
            // profile.
            EventConfig.CHAT_SHOW_PERSON_IN_COMMENT -> {
                val data = event.params["user"] as UserEntity?
                data?.let {
                    if (mUserCode != it.userCode) {
                        CenterPersonFragment.newInstance(GsonUtils.toJson(it), rid, chatroomType)
                            .show(fragmentManager, "person")
                    }
                }
            }
            // After the gift request succeeds, the order number is forwarded over the socket as a
            // SendGift action. Without an order number, the data map is sent empty, and with no
            // socket nothing is sent.
            EventConfig.CHAT_SEND_GIFT_REQUEST_SUCCESS -> {
                val gift = event.params["gift"] as SendGiftEntity?
                gift?.let {
                    val data = HashMap<String, Any>()
                    it.orderNo?.let {
                        data["orderNo"] = it
                    }

                    mSocket?.send(
                        SocketActionMaker.Builder().setAction("SendGift")
                            .setData(data).build().toJson()
                    )
                }
            }
            EventConfig.CHAT_CLOSE_ROOM -> {
                finish()
            }
        }
    }

    /**
     * Returns the screen position of the seat holding userCode as "x;y", or "" when that user is
     * not on a visible seat. It checks the boss, then the grid, then the owner, and a later match
     * overwrites an earlier one. Each new spot also gets a 58dp ImageView overlay at that point in
     * fl_custom_face, keyed by the same string.
     */
    override fun findLocation(userCode: String?, isVoice: Boolean): String {
        var location = ""

        val startLocation = IntArray(2)


        // The separate boss view exists only in the boss-top layout. In the other layout the boss
        // is found in the grid.
        if (isBossTop && roomBoss?.userCode == userCode){
            bg_potrait_boss.getLocationOnScreen(startLocation)
            location = startLocation[0].toString() + ";" + startLocation[1]
        }


        vipList.forEachIndexed { index, userEntity ->
            if(userEntity.userCode == userCode){
                // The ViewHolder is null for a cell that is not laid out. startLocation then stays
                // as it was, and the check below may turn it into "".
                val actualHolder = rl_vip.findViewHolderForAdapterPosition(index)
                val view = actualHolder?.itemView?.findViewById<ImageView>(R.id.bg_potrait)
               view?.getLocationOnScreen(startLocation)
                location = startLocation[0].toString() + ";" + startLocation[1]
            }
        }

        if(vipRoomOwner?.userCode == userCode){
            bg_potrait.getLocationOnScreen(startLocation)
            location = startLocation[0].toString() + ";" + startLocation[1]
        }

        // 0,0 counts as not found. A user on no seat leaves startLocation at [0,0], so the result
        // is "".
        if (startLocation[0] == 0 && startLocation[1] == 0) {
            location =  ""
        } else {
            if(positionFaceMap.contains(location)){
                val imageView = positionFaceMap[location] as ImageView
            }else{
                // A new overlay is created only for a position string not seen before, so repeated
                // calls for the same seat reuse one view.
                val imageView = ImageView(this)
                val lp = FrameLayout.LayoutParams(
                    DisplayUtil.dip2px(this, 58f), DisplayUtil.dip2px(
                        this, 58f
                    )
                )
                lp.leftMargin = startLocation[0] + DisplayUtil.dip2px(this, 0f)
                lp.topMargin = startLocation[1] + DisplayUtil.dip2px(this, 0f)
                imageView.layoutParams = lp
                positionFaceMap.put(location, imageView)
                fl_custom_face.addView(imageView)
            }
        }
        return location
    }

    /**
     * Fills vipList with blank entries for the current layout: 6 for the boss-top grid of 3
     * columns, or 8 for the 4-column grid whose slot 0 is the boss. It then tells the adapter to
     * redraw.
     */
    fun resetVip() {
        vipList.clear()

        // isBossTop must already be set for the current room, since it decides the slot count that
        // message 32 indexes into.
        val vipCount = if (isBossTop) 6 else 8
        for (index in 1..vipCount) {
            vipList.add(UserEntity())
        }

        mVipAdapter?.notifyDataSetChanged()
    }

}
