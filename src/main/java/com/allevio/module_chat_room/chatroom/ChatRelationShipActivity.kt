/*
 * Runs a voice chat room screen with a room-owner seat, a boss seat and a grid of VIP seats.
 * getRoomInfo loads the room over the network, picks the seat layout from the room's seat field,
 * then starts the socket and the voice channel. From then on, mWebSocketHandler applies typed JSON
 * messages to shared state: vipList, roomBoss, vipRoomOwner, the two wait lists and the isInVip
 * and isInBoss flags. After a seat or queue change it calls controlMicro to redraw the mic button,
 * and most seat changes also call makeWholeList to post the gift recipients on the event bus.
 * Clicks set currentClickState, which judgeClick and the later up-mic and quit-wait bus events
 * read to choose between the boss seat and a VIP seat.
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
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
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
import com.allevio.module_common_business.CommonConfig
import com.allevio.module_common_business.Extended.addNotNullSource
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.Extended.loadSeatFrame
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.ImgUtils
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.MultiGapLineGridItemDecoration
import com.zhangyf.gift.RewardLayout
import kotlinx.android.synthetic.main.chat_activity_chat_relationship.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Registered as a router destination under this path; the seat layout is not known until
 * getRoomInfo reads the room's seat field.
 */
@Route(path = "/chat/person/room/relationship")
class ChatRelationShipActivity : BaseChatActivity() {

    /**
     * Wires three clicks: the owner area opens the owner's profile only when an owner is seated,
     * and the boss area opens the boss's profile when the seat is taken, otherwise it falls
     * through to the join or queue flow.
     */
    override fun initChildData() {
        img_send_gift.setOnClickListener {
            sendGift()
        }

        role_line1.setOnClickListener {
            if (vipRoomOwner?.userCode != null) {
                val cpListStr = GsonUtils.toJson(vipRoomOwner)
                CenterPersonFragment.newInstance(cpListStr, rid, chatroomType).show(fragmentManager, "person")
            }
        }

        role_boss.setOnClickListener {
            // Set before either branch, so a later up-mic or quit-wait event raised after this
            // click targets the boss seat rather than a VIP seat.
            currentClickState = STATE_CLICK_BOSS
            if (isNotNull(roomBoss?.userCode)) {
                val bossStr = GsonUtils.toJson(roomBoss)
                CenterPersonFragment.newInstance(bossStr, rid, chatroomType).show(fragmentManager, "person")
            } else {
                judgeClick()
            }
        }
    }

    /**
     * True when the room's seat field is "7": the boss is drawn in the separate role_boss view and
     * vipList has 6 slots; false means the boss sits in vipList[0] of an 8-slot grid.
     */
    var isBossTop: Boolean = false
    var mVipAdapter: ChatMultiLineAdapter? = null
    /**
     * Backs mVipAdapter; empty seats hold a blank UserEntity() rather than null, so code tests
     * userCode to tell taken seats from empty ones.
     */
    val vipList = ArrayList<UserEntity>()

    val STATE_CLICK_NORMAL = 1  //点击Vip
    val STATE_CLICK_BOSS = 2
    /**
     * Starts at -1 until a click or controlMicro sets it; in onEvent any value other than
     * STATE_CLICK_NORMAL, -1 included, takes the boss branch.
     */
    var currentClickState = -1

    /**
     * Both queues are replaced wholesale by socket messages and keep server order, so a user's
     * index plus one is the queue number shown on the mic button.
     */
    val vipWaitList = ArrayList<UserEntity>()
    val bossWaitList = ArrayList<UserEntity>()

    /**
     * Each message's obj is a JSON string with a "type" and a "data" field; data is turned back
     * into JSON text and parsed per type, unknown types are ignored, and any parse or cast failure
     * is caught and printed so later messages still get handled.
     */
    override var mWebSocketHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                val response = msg.obj as String
                if (TextUtils.isEmpty(response)) return
                try {
                    val jsonObj = JSONObject(response)
                    // JSONObject.get throws when the key is missing, and toString turns a nested
                    // object or array into JSON text that Gson can parse again.
                    val data = jsonObj["data"].toString()
                    // A type sent as a number rather than a string fails this cast, and the catch
                    // below drops the whole message.
                    val type = jsonObj["type"] as String
                    when (type) {
                        "1" -> { //进入房间
                            val userInfo = GsonUtils.fromJson2(data, UserEntity::class.java)
                            // A user entering the room has their level cached and a welcome entry
                            // queued in the RewardLayout; when the entrant is the current user,
                            // their ban state is also refreshed.
                            addUserLevelEntity(userInfo)
                            val pair = GsonUtils.fromJson2(data, ChatWelcomeEntity::class.java)
                            val llContent = findViewById<RewardLayout>(R.id.ll_welcome_content)
                            llContent.put(pair)
                            //判断是否是自己，是自己则进行禁言状态修改
                            if (mUserCode == userInfo.userCode) {
                                roomUserEntity = userInfo
                                isForbidden = userInfo.isBanned == 1
                                updateForbidStatsu()
                            }
                        }
                        "14" -> { //上麦等待队列
                            // Null entries from the parsed array are skipped, so vipWaitList holds
                            // only real users.
                            val tempNormlList = GsonUtils.fromJsonArray(data, UserEntity::class.java)
                            vipWaitList.clear()
                            for (item in tempNormlList) {
                                if (item != null)
                                    vipWaitList.add(item)
                            }
                            controlMicro()
                        }
                        "16" -> { //老板麦位等待队列
                            val tempNormlList = GsonUtils.fromJsonArray(data, UserEntity::class.java)
                            bossWaitList.clear()
                            addNotNullSource(bossWaitList, tempNormlList)
                            controlMicro()
                        }
                        "30" -> { //拥有麦位
                            // Only the first element counts as the owner; an empty list clears the
                            // owner image and shows the default host drawable, and a null list
                            // leaves the previous owner in place while makeWholeList still runs.
                            val ownerList = GsonUtils.fromJsonArray(data, UserEntity::class.java)
                            ownerList?.let {
                                if (ownerList.size > 0) {
                                    ownerList[0].userHeaderPic?.let {
                                        val intoOption = RequestOptions().circleCrop()
                                        img_potrait.loadNetUrl(this@ChatRelationShipActivity, it, intoOption)
                                    }
                                    if (ownerList[0].seatFrame != null)
                                        bg_potrait.loadSeatFrame(this@ChatRelationShipActivity, ownerList[0].seatFrame, RequestOptions())
                                    else
                                        bg_potrait.setImageDrawable(null)
                                    txt_owner.text = ownerList[0].userName
                                    vipRoomOwner = ownerList[0]
                                } else {
                                    img_potrait.setImageDrawable(null)
                                    bg_potrait.setImageResource(R.drawable.icon_host_big)
                                    txt_owner.text = ""
                                    vipRoomOwner = null
                                }
                            }
                            makeWholeList()
                        }
                        "32" -> { //更新小7 + 老板座位
                            // Cleared first and set again only if the current user appears among
                            // the new seats, so leaving a seat is picked up from the next update.
                            isInVip = false
                            val resetNormalSeatList =
                                GsonUtils.fromJsonArray(data, ChatColumnEntity.ChatFleetPersonEntity::class.java)
                            // In boss-top mode resetVip rebuilds all 6 slots, so seats missing
                            // from the message become empty.
                            if (isBossTop) {
                                resetVip()
                            } else {
                                // When the boss is not shown on top, vipList holds 8 slots and
                                // slot 0 is the boss seat. Slots 1..7 are cleared here (i =
                                // 2..8 gives indices 1..7), so the boss in slot 0 survives a seat
                                // update.
                                for (i in 2..8) {
                                    vipList[i - 1] = UserEntity()
                                }
                            }
                            if (NotNullUtils.isListNotNull(resetNormalSeatList)) {
                                for (item in resetNormalSeatList) {
                                    // Boss-top mode writes the server position straight into the
                                    // list and leaves a seat with no member as a placeholder; grid
                                    // mode shifts by one past the boss slot, so position 0 lands
                                    // in vipList[1] and position 6 in vipList[7].
                                    if (isBossTop) {
                                        item.member?.let {
                                            vipList[item.position] = it
                                        }
                                    } else {
                                        vipList[item.position + 1] = item.member ?: UserEntity()
                                    }
                                    if (item.member?.userCode == mUserCode) {
                                        isInVip = true
                                    }
                                }
                            }
                            // controlMicro runs after isInVip is final so the button reflects the
                            // new seats, then the grid is redrawn and the recipient list
                            // re-broadcast.
                            controlMicro()
                            mVipAdapter?.notifyDataSetChanged()
                            makeWholeList()
                        }
                        "34" -> { //更新老板麦位
                            // Cleared here and recomputed after roomBoss is replaced, so an empty
                            // boss seat leaves isInBoss false.
                            isInBoss = false
                            val bossEntity = GsonUtils.fromJson2(data, UserEntity::class.java)
                            roomBoss = bossEntity
                            if (isBossTop) {
                                // With a seat frame, the plain boss background is cleared and the
                                // frame drawn in the style view; without a frame, or with no
                                // avatar, the default boss background comes back and the style
                                // view is emptied.
                                if (!TextUtils.isEmpty(bossEntity.userHeaderPic)) {
                                    img_potrait_boss.loadCirclePotrait(
                                        this@ChatRelationShipActivity,
                                        bossEntity.userHeaderPic,
                                        RequestOptions()
                                    )
                                    if (bossEntity.seatFrame != null) {
                                        bg_potrait_boss.setImageDrawable(null)
                                        style_bg_potrait_boss.loadSeatFrame(
                                            this@ChatRelationShipActivity,
                                            bossEntity.seatFrame,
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

                                // An empty name falls back to the fixed boss label.
                                txt_boss.text = if (TextUtils.isEmpty(bossEntity.userName)) "老板" else bossEntity.userName
                            } else {
                                // In grid mode the boss occupies slot 0, the slot the type 32
                                // update leaves untouched.
                                vipList[0] = bossEntity
                                mVipAdapter?.notifyItemChanged(0)
                            }
                            isInBoss = mUserCode == roomBoss?.userCode
                            controlMicro()
                            mVipAdapter?.notifyDataSetChanged()
                            makeWholeList()
                        }
                        "41" -> {
                            // The same gift payload drives both the animation and the gift list.
                            showGiftAnimation(data)
                            diplsyGiftList(data)
                        }
                        "42" -> { //禁言
                            // A ban only changes state when it targets the current user, and the
                            // microphone is muted with it.
                            val userEntity = GsonUtils.fromJson2(data, UserEntity::class.java)
                            if (mUserCode == userEntity.userCode) {
                                isForbidden = true
                                roomUserEntity = userEntity
                                updateForbidStatsu()
                                //控制麦位关闭
                                muteMicroPhone()
                            }
                        }
                        "43" -> { //解除禁言
                            // Lifting the ban only clears the flag and refreshes the ban display;
                            // the microphone is not unmuted here.
                            val userEntity = GsonUtils.fromJson2(data, UserEntity::class.java)
                            if (mUserCode == userEntity.userCode) {
                                roomUserEntity = userEntity
                                isForbidden = false
                                updateForbidStatsu()
                            }
                        }
                        "44" -> {
                            showUpdateInfo(data)
                        }
                        "47" -> { //赠送专属礼物广播
                            val giftEntity = GsonUtils.fromJson2(data, ChatWelcomeGiftEntity::class.java)
                            displayVipGiftSend(giftEntity)
                        }
                        "48" -> { //进场动画
                            // The text comes from data while the background image comes from the
                            // top-level bgImg key; a missing bgImg makes get throw, and the
                            // message is dropped.
                            val txt = GsonUtils.fromJson2(data, String::class.java)
                            val bgImgStr = GsonUtils.toJson(jsonObj["bgImg"])
                            val bgImg = GsonUtils.fromJson2(bgImgStr, String::class.java)
                            displayVipEnter(txt, bgImg)
                        }
                        "50" -> {
                            val notice = GsonUtils.fromJson2(data, String::class.java)
                            setNoticeBoard(notice)
                        }
                        "51" -> {
                            // Cached levels are cleared before the user list is fetched again, so
                            // users who left keep no stale level.
                            mUserLevelMap.clear()
                            getCurrentUserList()
                        }
                        "97" -> { //踢人
                            // Type 97 passes the payload to doKickOut, 98 closes the screen, and
                            // 99 shows the server's error text as a toast.
                            doKickOut(data)
                        }
                        "98" -> {
                            finish()
                        }
                        "99" -> {  //错误提示
                            val errorMsg = GsonUtils.fromJson2(data, String::class.java)
                            ToastManager.getInstance(this@ChatRelationShipActivity).showToast(errorMsg)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Picks the dialog for a seat click: a user already on the chosen seat gets nothing, a queued
     * user sees that queue, and anyone else gets the join dialog with their own name and avatar,
     * or empty strings when roomUserEntity is null.
     */
    private fun judgeClick() {
        if (currentClickState == STATE_CLICK_BOSS) {
            //点击老板
            var isInBossWaitList = false
            // Scans the whole queue with no early exit; the flag ends true if any entry matches
            // mUserCode.
            for (item in bossWaitList) {
                if (item.userCode == mUserCode) {
                    isInBossWaitList = true
                }
            }
            //是否在老板麦位上
            if (!isInBoss) {
                if (isInBossWaitList) {  //是否在老板麦位等待上
                    val listStr = GsonUtils.toJson(bossWaitList)
                    BottomWaitListFragment.newInstance(listStr).show(supportFragmentManager, "waitList")
                } else {
                    BottomUpMicroFragment.newInstance(
                        roomUserEntity?.userName ?: "",
                        roomUserEntity?.userHeaderPic ?: ""
                    ).show(supportFragmentManager, "upMicro")
                }
            }
        } else {  //点击Vip
            //不在Vip麦位上
            if (!isInVip) {
                var isInVipWaitList = false
                for (item in vipWaitList) {
                    if (item.userCode == mUserCode) {
                        isInVipWaitList = true
                    }
                }
                if (isInVipWaitList) {  //是否在VIP麦位等待上
                    val listStr = GsonUtils.toJson(vipWaitList)
                    BottomWaitListFragment.newInstance(listStr).show(supportFragmentManager, "waitList")
                } else {
                    BottomUpMicroFragment.newInstance(roomUserEntity?.userName ?: "", roomUserEntity?.userHeaderPic ?: "")
                        .show(supportFragmentManager, "upMicro")
                }
            }
        }
    }

    /**
     * Redraws the mic button from the seat flags and queue positions, in this precedence: boss
     * seat, VIP seat, boss queue, VIP queue, none. Each call replaces the click listener and
     * clears the background first, so a queue circle from an earlier state does not remain.
     */
    private fun controlMicro() {
        img_micro.background = null
        if (isInBoss) { //在老板麦位上
            img_micro_control.visibility = View.VISIBLE
            img_micro.text = "下麦"
            img_micro.setOnClickListener {
                quitBossSeat()
            }
        } else if (isInVip) {  //在Vip端麦位上
            img_micro_control.visibility = View.VISIBLE
            img_micro.text = "下麦"
            img_micro.setOnClickListener {
                quitFMNormalSeat()
            }
        } else {  //不在任何麦位上
            img_micro_control.visibility = View.GONE
            img_micro.setOnClickListener {
                judgeClick()
            }
            // Defaults to the VIP seat and overrides whatever a click set; only boss-queue
            // membership below switches it to the boss seat.
            currentClickState = STATE_CLICK_NORMAL
            //看是否在老板麦位等待队列
            for (index in 0 until bossWaitList.size) {
                val waitUserEntity = bossWaitList[index]
                if (waitUserEntity.userCode == mUserCode) {
                    // For a user third in the boss queue (index 2), the button shows "3" inside
                    // the white circle and later actions target the boss queue.
                    img_micro.text = "${index + 1}"
                    img_micro.setBackgroundResource(R.drawable.bg_circle_stroke_white)
                    currentClickState = STATE_CLICK_BOSS
                    return
                }
            }

            //看是否在Vip麦位上等待Vip麦位队列
            for (index in 0 until vipWaitList.size) {
                val waitUserEntity = vipWaitList[index]
                if (waitUserEntity.userCode == mUserCode) {
                    img_micro.text = "${index + 1}"
                    img_micro.setBackgroundResource(R.drawable.bg_circle_stroke_white)
                    return
                }
            }

            // Reached only when the user is neither seated nor queued, so the button shows the
            // join label.
            img_micro.text = "上麦"
        }
    }

    /**
     * Banned users get a toast and no dialog. Recipients are the owner first, then the boss when
     * shown on top and seated, then the taken grid seats in slot order; in grid mode the boss
     * comes in through vipList[0].
     */
    private fun sendGift() {
        if (isForbidden) {
            ToastManager.getInstance(this@ChatRelationShipActivity).showToast("您已被禁言")
            return
        }
        val wholeVipList = ArrayList<UserEntity>()
        vipRoomOwner?.let { wholeVipList.add(0, it) }

        if (isBossTop && roomBoss != null && isNotNull(roomBoss!!.userCode))
            wholeVipList.add(roomBoss!!)

        for (item in vipList) {
            if (isNotNull(item.userCode))
                wholeVipList.add(item)
        }

        val listStr = GsonUtils.toJson(wholeVipList)

        // The gift dialog opens only for a logged-in user; otherwise nothing happens.
        if (AppUtil.isLoginStatus(this)) {
            GitBottomFragment.newInstance(listStr, "", rid)
                .show(supportFragmentManager, "gift")
        }
    }

    /**
     * Builds the recipient list in the same order as sendGift and posts it as
     * CHAT_UPDATE_GIFT_LIST, so bus listeners get the same recipients the gift dialog would show.
     */
    private fun makeWholeList() {
        val wholeVipList = ArrayList<UserEntity>()
        vipRoomOwner?.let { wholeVipList.add(0, it) }
        if (isBossTop && roomBoss != null && isNotNull(roomBoss!!.userCode))
            wholeVipList.add(roomBoss!!)

        for (item in vipList) {
            if (isNotNull(item.userCode))
                wholeVipList.add(item)
        }
        val params = HashMap<String, Any>()
        params["vipList"] = wholeVipList
        val baseEvent = BaseEvent.withType(EventConfig.CHAT_UPDATE_GIFT_LIST)
        baseEvent.params = params
        RxBusHelper.post(baseEvent)
    }

    /**
     * Refills the grid with placeholders: 6 for a 3-column boss-top layout and 8 for a 4-column
     * layout, two rows either way; the grid-mode seat update writes up to vipList[7], so it needs
     * this 8-slot size.
     */
    fun resetVip() {
        vipList.clear()
        val listSize = if (isBossTop) 6 else 8
        for (i in 1..listSize) {
            vipList.add(UserEntity())
        }
        mVipAdapter?.notifyDataSetChanged()
    }

    /**
     * Schedules the heartbeat, then requests GetRoomInfo on the IO dispatcher, turning a thrown
     * exception into a null result. Code "000000" fills the room fields and builds the seat grid;
     * any other code shows the message, leaves the room and closes the screen.
     */
    override fun getRoomInfo() {
        mWebSocketHandler?.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)
        commonScope.launch {
            val apiService = NetworkManager.getInstance().create(UserInfoApiService::class.java)
            val networkRequest = RequestUtil("GetRoomInfo")
                .putInt("roomId", rid)
                .putString("imei", CommonConfig.DEVICE_IMEI ?: "")
                .buildAuth()
            val call = apiService.callRequest(networkRequest)
            val result = try {
                withContext(Dispatchers.IO) {
                    async {
                        call.await()
                    }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }
            ResponseUtil.decryptDataUltra(this@ChatRelationShipActivity, result, RoomInfoEntity::class.java) {
                when (it.code) {
                    "000000" -> {
                        mRoomInfo = it
                        txt_room_name.text = it.title
                        txt_room_id.text = "ID：$rid"
                        txt_room_num.text = "在线：${it.online}"
                        rank_heat.text = it.heat.toString()
                        // These socket and channel fields are set before startWs, and before
                        // initAgoraEngineAndJoinChannel further down, are called.
                        mChannelKey = it.channelKey
                        mChannel = it.channel
                        mSocketToken = it.socketToken
                        mSocketHost = it.socketHost
                        mUserCode = it.userCode
                        mUserSign = it.userSign
                        chatroomType = it.chatroomType   //房间类型
                        if (it.appSkin != null)
                            ImgUtils.loadBmp(this@ChatRelationShipActivity, img_app_skin, it.appSkin)
                        startWs()

                        // A seat value of "7" gives the boss-top layout with 3 columns; any other
                        // value, null included, gives the 4-column layout with the boss in slot 0.
                        val spanCount = if (it.seat == "7") {
                            mVipAdapter = ChatMultiLineAdapter(this@ChatRelationShipActivity, vipList, R.layout.chat_item_vip, -1)
                            isBossTop = true
                            role_boss.visibility = View.VISIBLE
                            3
                        } else {
                            mVipAdapter = ChatMultiLineAdapter(this@ChatRelationShipActivity, vipList, R.layout.chat_item_vip, 0)
                            isBossTop = false
                            role_boss.visibility = View.GONE
                            4
                        }
                        rl_vip.layoutManager = GridLayoutManager(this@ChatRelationShipActivity, spanCount)
                        val divideWidth = AppUtil.getItemDividerWidth(this@ChatRelationShipActivity, spanCount, 30.0f, 60.0f)
                        // Any earlier spacing decoration is removed first, so running this branch
                        // again does not stack a second decoration on the grid.
                        if (rl_vip.itemDecorationCount > 0) {
                            rl_vip.removeItemDecorationAt(0)
                        }
                        rl_vip.addItemDecoration(
                            MultiGapLineGridItemDecoration(
                                this@ChatRelationShipActivity, spanCount,
                                DisplayUtil.px2dip(this@ChatRelationShipActivity, divideWidth), 13
                            )
                        )
                        rl_vip.adapter = mVipAdapter
                        mVipAdapter?.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
                            override fun onLongClick(position: Int, index: Int) {}
                            // In boss-top mode every grid cell is a VIP seat; in grid mode index 0
                            // is the boss seat and the rest are VIP seats.
                            override fun onItemClick(position: Int, index: Int) {
                                if (isBossTop) {
                                    currentClickState = STATE_CLICK_NORMAL
                                } else {
                                    if (index == 0) {
                                        currentClickState = STATE_CLICK_BOSS
                                    } else {
                                        currentClickState = STATE_CLICK_NORMAL
                                    }
                                }
                                judgeClick()
                            }
                        })
                        // Sizes vipList to the chosen layout once the adapter is attached, before
                        // socket seat updates start indexing into it.
                        resetVip()

                        rl_comment.adapter = mAdapter
                        // The previous announcement entry is removed before a new one goes to the
                        // top, so reloading room info leaves only one announcement.
                        if (sysAnnonce != null) {
                            mItems.remove(sysAnnonce!!)  //先移除旧的公告
                        }
                        sysAnnonce = ChatSysAnnounceEntity()
                        sysAnnonce!!.title = it.ruleDesc
                        setNoticeBoard(it.noticeBoard)
                        mItems.add(0, sysAnnonce!!)
                        updateAdapter()
                        getCurrentUserList()
                        initAgoraEngineAndJoinChannel()
                        initCollectStatus(img_like, it.isCollect)
                    }
                    else -> {
                        ToastManager.getInstance(this@ChatRelationShipActivity).showToast(it.msg)
                        leaveRoom()
                        finish()
                    }
                }
            }
        }
    }

    override fun returnLayoutId(): Int {
        return R.layout.chat_activity_chat_relationship
    }

    /**
     * Routes bus events. Tapping an avatar in the comments opens a profile only for other users,
     * and the up-mic and quit-wait actions go to the VIP seat or queue only under
     * STATE_CLICK_NORMAL, otherwise to the boss.
     */
    override fun onEvent(event: BaseEvent) {
        super.onEvent(event)
        when (event.type) {
            EventConfig.CHAT_CLOSE_ROOM -> {
                finish()
            }
            EventConfig.CHAT_SHOW_PERSON_IN_COMMENT -> { //点击评论区头像
                val person = event.params["user"] as UserEntity?
                person?.let {
                    if (mUserCode != person.userCode) {
                        val listStr = GsonUtils.toJson(person)
                        CenterPersonFragment.newInstance(listStr, rid, chatroomType)
                            .show(fragmentManager, "person")
                    }
                }
            }
            EventConfig.CHAT_CLICK_UP_MICRO -> {  //点击上麦
                if (currentClickState == STATE_CLICK_NORMAL) {
                    upFMNormalSeat()
                } else {
                    upBossSeat()
                }
            }
            EventConfig.CHAT_QUIT_WAIT -> { //点击取消等待
                if (currentClickState == STATE_CLICK_NORMAL) {
                    quitNormalWait()
                } else {
                    quitBossWait()
                }
            }
            EventConfig.CHAT_SEND_GIFT_REQUEST_SUCCESS    -> {
                // After a gift order succeeds, a SendGift action with its orderNo goes over the
                // socket; with a null orderNo the action is still sent with empty data.
                val giftOrder = event.params["gift"] as SendGiftEntity?
                giftOrder?.let { it2 ->
                    val data = HashMap<String, Any>()
                    it2.orderNo?.let { it1 -> data.put("orderNo", it1) }
                    mSocket?.send(
                        SocketActionMaker.Builder()
                            .setAction("SendGift")
                            .setData(data)
                            .build()
                            .toJson()
                    )
                }
            }
        }
    }

    /**
     * Returns the screen position of the seat image for userCode as "x;y", for example "120;640",
     * checking the boss view, then the grid slots, then the owner, with later matches overwriting
     * earlier ones. Returns an empty string when no match sets a position. For a new position it
     * adds a 58dp ImageView to fl_custom_face at that point and caches it in positionFaceMap by
     * that string, so a position already in the map gets no second view.
     */
    override fun findLocation(userCode: String?, isVoice: Boolean): String {
        var location = ""
        val startLocation = IntArray(2)
        if (isBossTop) {
            if (roomBoss?.userCode == userCode) {
                bg_potrait_boss.getLocationOnScreen(startLocation)
                location = "${startLocation[0]};${startLocation[1]}"
            }
        }

        for (i in 0 until vipList.size) {
            val vip = vipList[i]
            if (vip.userCode == userCode) {
                // A slot scrolled out of view has no holder, so startLocation keeps its last
                // value; if that is still 0,0, the check below returns an empty string.
                val holder = rl_vip.findViewHolderForAdapterPosition(i)
                val vipImg =
                    holder?.itemView?.findViewById<ImageView>(R.id.bg_potrait)
                vipImg?.getLocationOnScreen(startLocation)
                location = "${startLocation[0]};${startLocation[1]}"
            }
        }

        if (vipRoomOwner?.userCode == userCode) {
            bg_potrait.getLocationOnScreen(startLocation)
            location = "${startLocation[0]};${startLocation[1]}"
        }
        // A position of exactly 0,0 stands for "not found", so no overlay is created.
        if (startLocation[0] == 0 && startLocation[1] == 0) {
            location = ""
        } else if (positionFaceMap.containsKey(location)) {
            val faceView = positionFaceMap[location]
        } else {
            val faceView = ImageView(this)
            val layoutParam = FrameLayout.LayoutParams(
                DisplayUtil.dip2px(this, 58.0f),
                DisplayUtil.dip2px(this, 58.0f)
            )
            layoutParam.leftMargin = startLocation[0] + DisplayUtil.dip2px(this, 0.0f)
            layoutParam.topMargin = startLocation[1] + DisplayUtil.dip2px(this, 0.0f)
            faceView.layoutParams = layoutParam
            positionFaceMap[location] = faceView
            fl_custom_face.addView(faceView)
        }
        return location
    }
}
