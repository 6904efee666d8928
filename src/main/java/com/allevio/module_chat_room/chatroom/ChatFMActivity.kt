/*
 * Runs an FM-style voice chat room screen: it loads room details over HTTP, then drives the seat
 * and chat UI from WebSocket messages that the base activity hands to mWebSocketHandler. Each
 * message carries a string type code and a data payload; the handler parses it, updates shared
 * state (mGoldList, mNormalList, normalSeatList, mGoldSeatMember, vipRoomOwner and the seat
 * flags), redraws the matching views and often ends by calling controlMicro to rebuild the mic
 * button. User actions arrive as RxBus events in onEvent, which send socket actions or HTTP
 * requests. getRoomInfo fills the channel, socket and user code fields before startWs and the
 * other setup steps run.
 */
package com.allevio.module_chat_room.chatroom

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_chat_room.BottomGuardFragment
import com.allevio.module_chat_room.CenterPersonFragment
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
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.Extended.loadSeatFrame
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.CommonConfig
import com.allevio.module_common_business.config.ApplicationStatusConfig
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.ImgUtils
import com.allevio.module_common_business.utils.NotNullUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil

import kotlinx.android.synthetic.main.chat_activity_chat_fm.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * FM聊天室
 */
@Route(path = "/chat/person/room/fm")
class ChatFMActivity : BaseChatActivity() {

    /**
     * Seat entries for the two guest seats, replaced as a whole by each type "32" message. The
     * handler places an entry by its position field (0 goes to the middle seat, 1 to the right
     * seat), while findLocation looks entries up by list index 0 and 1.
     */
    var normalSeatList: MutableList<ChatColumnEntity.ChatFleetPersonEntity>? = null
    /**
     * Occupant of the gold (left) seat from the latest type "33" message; findLocation and the
     * isInGoldSeat check compare its userCode with other users.
     */
    var mGoldSeatMember: UserEntity? = null

    override fun returnLayoutId(): Int {
        return R.layout.chat_activity_chat_fm
    }

    override fun initChildData() {
    }

    /**
     * Loads the room on Dispatchers.IO and, on code "000000", copies the room, socket and voice
     * channel fields into the base activity before starting the socket, the user list request and
     * the voice engine.
     */
    override fun getRoomInfo() {
        // 发起心跳
        mWebSocketHandler?.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)
        commonScope.launch {
            val service = NetworkManager.getInstance().create(UserInfoApiService::class.java)
            val roomInfoRequest = service.callRequest(
                RequestUtil("GetRoomInfo")
                    .putInt("roomId", rid)
                    .putString("imei", CommonConfig.DEVICE_IMEI ?: "")
                    .buildAuth()
            )
            // A network exception is printed and logged, and a null response is still passed on to
            // ResponseUtil.decryptDataUltra.
            val respRoomInfo = try {
                withContext(Dispatchers.IO) {
                    async { roomInfoRequest.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            ResponseUtil.decryptDataUltra(
                this@ChatFMActivity,
                respRoomInfo,
                RoomInfoEntity::class.java
            ) {
                // Only "000000" counts as success; any other code shows the server message, leaves
                // the room and closes the screen.
                if (it.code == "000000") {
                    mRoomInfo = it
                    txt_room_name.text = it.title
                    txt_room_num.text = "在线：${it.online}"
                    txt_room_id.text = "ID: ${it.roomId}"
                    rank_heat.text = "${it.heat}"
                    chatroomType = it.chatroomType
                    mChannelKey = it.channelKey
                    mChannel = it.channel
                    mSocketToken = it.socketToken
                    mSocketHost = it.socketHost
                    mUserCode = it.userCode
                    mUserSign = it.userSign
                    if (it.appSkin != null) {
                        ImgUtils.loadBmp(
                            this@ChatFMActivity,
                            img_app_skin,
                            it.appSkin
                        )
                    }

                    // startWs is reached only after mChannel, mSocketToken, mSocketHost, mUserCode
                    // and mUserSign are assigned from this response.
                    startWs()
                    // 初始化头部规则
                    if (sysAnnonce != null)
                        // The previous rule announcement is removed before a new one is built, so
                        // mItems keeps a single announcement and it always sits at index 0, ahead
                        // of chat items.
                        mItems.remove(sysAnnonce)
                    sysAnnonce = ChatSysAnnounceEntity()
                    sysAnnonce?.title = it.ruleDesc
                    // 初始化公告信息
                    setNoticeBoard(it.noticeBoard)
                    mItems.add(0, sysAnnonce)
                    updateAdapter()
                    // 获取用户列表
                    getCurrentUserList()
                    // 初始化声网引擎，并加入频道发音
                    initAgoraEngineAndJoinChannel()

                    // Sets the like icon from the room's isCollect value.
                    initCollectStatus(img_like, it.isCollect)

                } else {
                    ToastManager.getInstance(this@ChatFMActivity).showToast(it.msg)
                    leaveRoom()
                    finish()
                }
            }
        }
    }

    /**
     * Each return to this screen resets both application status flags to false.
     */
    override fun onResume() {
        super.onResume()

        // 将标识改回未点击
        ApplicationStatusConfig.executedChatRoomBack = false
        ApplicationStatusConfig.needRestore = false
    }

    /**
     * Socket dispatcher: msg.obj must be a JSON string with "type" (a JSON string) and "data".
     * Handler() with no looper binds to the thread that builds the activity, so the view updates
     * below run on that thread.
     */
    override var mWebSocketHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            msg?.let<Message, Unit> {
                // 获取到webSocket的消息内容
                val respStr = it.obj as String
                // An empty payload is dropped before any JSON parsing.
                if (TextUtils.isEmpty(respStr)) return
                try {
                    // Any exception while parsing or handling a message, including a missing
                    // "data" key or a non-string "type", is caught at the end and only printed, so
                    // that message is skipped.
                    val resObj = JSONObject(respStr)
                    val resData = resObj.get("data").toString()
                    when (resObj.get("type") as String) {
                        "1" -> {
                            // Type "1": a user entered. The user is added to the level data, and
                            // the data is parsed again as a welcome entry for the welcome banner.
                            val user = GsonUtils.fromJson2<UserEntity>(
                                resData,
                                UserEntity::class.java
                            )
                            addUserLevelEntity(user)

                            // When the entering user is the current user, their own entity and ban
                            // state are refreshed from the server copy.
                            if (mUserCode == user.userCode) {
                                roomUserEntity = user
                                isForbidden = user.isBanned == 1
                                updateForbidStatsu()
                            }

                            ll_welcome_content.put(
                                GsonUtils.fromJson2<ChatWelcomeEntity>(
                                    resData,
                                    ChatWelcomeEntity::class.java
                                )
                            )
                        }
                        "14" -> {
                            // Type "14": the full normal wait list. The list is cleared before the
                            // new items are added, so it mirrors the server rather than
                            // accumulating entries.
                            val list = GsonUtils.fromJsonArray(resData, UserEntity::class.java)
                            mNormalList.clear()

                            mNormalList.addNotNullSource(list)
                            val baseEvent = BaseEvent.withType(EventConfig.CHAT_REFRESH_NORMAL_LIST)
                            val params = HashMap<String, Any>()
                            // controlMicro runs after mNormalList is refilled, so a queue number
                            // shown on the mic button uses the new order.
                            controlMicro()
                            params["list"] = mNormalList
                            baseEvent.params = params
                            // This postDelayed belongs to the enclosing Handler, so the refresh
                            // event goes out 200 ms later on the same thread.
                            postDelayed({
                                RxBusHelper.post(baseEvent)
                            }, 200)
                        }
                        "15" -> {
                            // Type "15": the full gold wait list, replaced in the same way as the
                            // normal list.
                            val list = GsonUtils.fromJsonArray(resData, UserEntity::class.java)
                            mGoldList.clear()
                            // 清空数字
                            img_micro.text = ""
                            // The mic button text was cleared just before, so if the current user
                            // is no longer queued, no old queue number stays visible.
                            mGoldList.addNotNullSource(list)

                            controlMicro()

                            val baseEvent = BaseEvent.withType(EventConfig.CHAT_REFRESH_GOLD_LIST)
                            val params = HashMap<String, Any>()
                            params["list"] = mGoldList
                            baseEvent.params = params
                            postDelayed({
                                RxBusHelper.post(baseEvent)
                            }, 200)
                        }
                        "30" -> {
                            // Type "30": the room owner. The first list entry fills the owner
                            // avatar, frame and name. An empty list resets them to the host
                            // placeholder and clears vipRoomOwner. A null list changes nothing
                            // here.
                            val list = GsonUtils.fromJsonArray(resData, UserEntity::class.java)
                            list?.let {
                                if (it.size > 0) {
                                    it[0].userHeaderPic?.let {
                                        img_potrait.loadNetUrl(this@ChatFMActivity, it, RequestOptions().circleCrop())
                                    }
                                    if (it[0].seatFrame != null) {
                                        bg_potrait.loadSeatFrame(
                                            this@ChatFMActivity,
                                            it[0].seatFrame,
                                            RequestOptions().circleCrop()
                                        )
                                    } else {
                                        bg_potrait.setImageDrawable(null)
                                    }
                                    txt_owner.text = it[0].userName
                                    vipRoomOwner = it[0]
                                } else {
                                    img_potrait.setImageDrawable(null)
                                    bg_potrait.setImageResource(R.drawable.icon_host_big)
                                    txt_owner.text = ""
                                    vipRoomOwner = null
                                }
                            }
                            // Rebuilds the gift recipient list, which holds only vipRoomOwner.
                            makeWholeList()
                        }
                        // 获取fm嘉宾，大厅，等信息
                        "32" -> {
                            // Type "32": guest seat entries. Both guest seats are reset to empty
                            // placeholders first, so a seat missing from the payload does not keep
                            // the previous avatar.
                            normalSeatList = GsonUtils.fromJsonArray(
                                resData,
                                ChatColumnEntity.ChatFleetPersonEntity::class.java
                            )
                            // 刷新一下header，防止没人的时候，头像错乱；
                            img_potrait_mid.setImageDrawable(null)
                            img_potrait_right.setImageDrawable(null)
                            txt_owner_mid.text = "点击上麦"
                            txt_owner_right.text = "点击上麦"
                            // isInNoramlSeat and the mic button are recomputed only when
                            // NotNullUtils.isListNotNull accepts the list; otherwise the flag
                            // keeps its previous value.
                            if (NotNullUtils.isListNotNull(normalSeatList)) {
                                isInNoramlSeat = false
                                normalSeatList?.forEach {
                                    // Position 0 fills the middle seat; a null member gets no
                                    // avatar and the small line placeholder frame, and the name
                                    // falls back to the join prompt.
                                    if (it.position == 0) {
                                        if (it.member != null) {
                                            it.member?.userHeaderPic?.let {
                                                img_potrait_mid.loadNetUrl(
                                                    this@ChatFMActivity,
                                                    it,
                                                    RequestOptions().circleCrop()
                                                )
                                            }
                                            if (it.member?.seatFrame != null) {
                                                bg_potrait_mid.loadSeatFrame(
                                                    this@ChatFMActivity,
                                                    it.member?.seatFrame,
                                                    RequestOptions().circleCrop()
                                                )
                                            } else {
                                                bg_potrait_mid.setImageDrawable(null)
                                            }
                                        } else {
                                            img_potrait_mid.setImageDrawable(null)
                                            bg_potrait_mid.setImageResource(R.drawable.icon_line_small)
                                        }
                                        txt_owner_mid.text = it.member?.userName ?: "点击上麦"
                                    }
                                    if (it.position == 1) {
                                        if (it.member != null) {
                                            it.member?.userHeaderPic?.let {
                                                img_potrait_right.loadNetUrl(
                                                    this@ChatFMActivity,
                                                    it,
                                                    RequestOptions().circleCrop()
                                                )
                                            }
                                            if (it.member?.seatFrame != null) {
                                                bg_potrait_right.loadSeatFrame(
                                                    this@ChatFMActivity,
                                                    it.member?.seatFrame,
                                                    RequestOptions().circleCrop()
                                                )
                                            } else {
                                                bg_potrait_right.setImageDrawable(null)
                                            }
                                        } else {
                                            img_potrait_right.setImageDrawable(null)
                                            bg_potrait_right.setImageResource(R.drawable.icon_line_small)
                                        }
                                        txt_owner_right.text = it.member?.userName ?: "点击上麦"
                                    }

                                    // Any seat, whatever its position, held by the current user
                                    // marks them as seated.
                                    if (it.member?.userCode == mUserCode) {
                                        isInNoramlSeat = true
                                    }
                                }
                                controlMicro()
                            }
                        }
                        "33" -> {
                            // Type "33": the gold seat occupant. The left avatar and name are
                            // cleared first, then refilled only if the payload yields a member.
                            img_potrait_left.setImageDrawable(null)
                            txt_owner_left.text = "点击上麦"
                            // 获取到和设置FM上麦嘉宾
                            mGoldSeatMember = GsonUtils.fromJson2<UserEntity>(
                                resData,
                                UserEntity::class.java
                            )
                            // Recomputed on every message, so a different occupant clears the
                            // current user's gold seat state.
                            isInGoldSeat = mUserCode == mGoldSeatMember?.userCode
                            if (mGoldSeatMember != null) {
                                mGoldSeatMember?.userHeaderPic?.let {
                                    img_potrait_left.loadNetUrl(
                                        this@ChatFMActivity,
                                        it,
                                        RequestOptions().circleCrop()
                                    )
                                }
                                // 头像框
                                if (mGoldSeatMember?.seatFrame != null) {
                                    bg_potrait_left.loadSeatFrame(
                                        this@ChatFMActivity,
                                        mGoldSeatMember?.seatFrame,
                                        RequestOptions().circleCrop()
                                    )
                                } else {
                                    // With no seat frame, a member who has an avatar gets an empty
                                    // frame; one without an avatar gets the placeholder frame.
                                    if (mGoldSeatMember?.userHeaderPic != null) {
                                        bg_potrait_left.setImageDrawable(null)
                                    } else {
                                        bg_potrait_left.setImageResource(R.drawable.icon_line_small)
                                    }
                                }
                            } else {
                                img_potrait_left.setImageDrawable(null)
                                bg_potrait_left.setImageResource(R.drawable.icon_line_small)
                            }
                            txt_owner_left.text = mGoldSeatMember?.userName ?: "点击上麦"

                            controlMicro()
                        }
                        "41" -> {
                            // Type "41": a gift event, passed as raw JSON to both the animation
                            // and the gift list display.
                            showGiftAnimation(resData)
                            diplsyGiftList(resData)
                        }
                        "42" -> {
                            // Type "42": a ban. Only the banned user's own screen changes: the
                            // comment hint says they are muted and the microphone is muted.
                            val entity = GsonUtils.fromJson2<UserEntity>(
                                resData,
                                UserEntity::class.java
                            )
                            if (mUserCode == entity.userCode) {
                                isForbidden = true
                                roomUserEntity = entity
                                // 当前用户禁言
                                txt_fake_comment.text = "您已被禁言"
                                muteMicroPhone()
                            }
                        }
                        "43" -> {
                            // Type "43": an unban for the current user. It restores the comment
                            // hint; the microphone state is not changed here.
                            val entity = GsonUtils.fromJson2<UserEntity>(
                                resData,
                                UserEntity::class.java
                            )

                            if (mUserCode == entity.userCode) {
                                roomUserEntity = entity
                                isForbidden = false
                                txt_fake_comment.text = "我要发言"
                            }
                        }
                        "44" -> {

                            // Type "44": the raw payload is handed to showUpdateInfo.
                            showUpdateInfo(resData)
                        }
                        // 贵宾入场
                        "48" -> {
                            // Type "48": data is a JSON string, and the background image comes
                            // from the top-level "bgImg" key rather than from data; both are run
                            // through a JSON round trip to get plain strings.
                            displayVipEnter(
                                GsonUtils.fromJson2<String>(
                                    resData,
                                    String::class.java
                                ),
                                GsonUtils.fromJson2<String>(
                                    GsonUtils.toJson(
                                        resObj.get(
                                            "bgImg"
                                        )
                                    ), String::class.java
                                )
                            )
                        }

                        "98" -> {
                            // Type "98": the client leaves the room.
                            leaveRoom()
                        }
                        "97" -> {
                            // Type "97": the payload is handed to doKickOut.
                            doKickOut(resData)
                        }
                        "50" -> {
                            // Type "50": the notice board text is replaced with the decoded
                            // string.
                            val notice = GsonUtils.fromJson2<String>(
                                resData,
                                String::class.java
                            )
                            setNoticeBoard(notice)
                        }
                        // 刷新分组上的人员
                        "51" -> {
                            // 清空Map
                            mUserLevelMap.clear()
                            // Type "51": the level map is cleared before the user list is fetched
                            // again, so judgeGoldRight returns false until the new data arrives.
                            getCurrentUserList()
                        }
                        // 赠送vip礼物
                        "47" -> {
                            // Type "47": a VIP gift sent on entry.
                            val data = GsonUtils.fromJson2<ChatWelcomeGiftEntity>(
                                resData,
                                ChatWelcomeGiftEntity::class.java
                            )
                            (displayVipGiftSend(data))
                        }
                        "99" -> {
                            // Type "99": a server error text shown as a toast.
                            val errorStr = GsonUtils.fromJson2<String>(
                                resData,
                                String::class.java
                            )
                            ToastManager.getInstance(this@ChatFMActivity).showToast(errorStr)
                        }
                        else -> {
                        }
                    }
                } catch (e: Exception) {
                    // Parse or handling errors are printed and the message is skipped; the handler
                    // keeps working for later messages.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Sets the mic button in priority order: gold seat first, then a guest seat, then a queue
     * position. Each branch replaces the click listener, so the button action always follows the
     * latest seat state.
     */
    private fun controlMicro() {
        // 按金麦、普通麦的优先级设置上下麦按钮
        if (isInGoldSeat) {
            // 已经有上到主麦的身份
            img_micro.text = "下麦"
            img_micro.setOnClickListener {
                quitFMGoldSeat()
            }
            img_micro_control.visibility = View.VISIBLE
        } else if (isInNoramlSeat) {
            img_micro.text = "下麦"
            img_micro.setOnClickListener {
                quitFMNormalSeat()
            }
            img_micro_control.visibility = View.VISIBLE
        } else {
            img_micro.text = "上麦"
            // Not seated: the background is cleared and the button opens the guard board so the
            // user can join.
            img_micro.background = null
            img_micro.setOnClickListener {
                openGuardBoard()
            }

            img_micro_control.visibility = View.GONE
            // The gold wait list is searched before the normal list, so a user in both shows the
            // gold position. Example: mUserCode at index 2 of mGoldList shows "3" on a circled
            // background.
            mGoldList.forEachIndexed { index, userEntity ->
                if (userEntity.userCode == mUserCode) {
                    img_micro.setBackgroundResource(R.drawable.bg_circle_stroke_white)
                    img_micro.text = "${index + 1}"
                    // The return leaves controlMicro itself, because forEachIndexed is inline, so
                    // the normal list is not checked after a gold match.
                    return
                }
            }
            mNormalList.forEachIndexed { index, userEntity ->
                if (userEntity.userCode == mUserCode) {
                    img_micro.setBackgroundResource(R.drawable.bg_circle_stroke_white)
                    img_micro.text = "${index + 1}"
                    return
                }
            }
        }
    }

    /**
     * Does nothing until roomUserEntity is set, which happens when the current user's own type "1"
     * message or a ban or unban message arrives.
     */
    private fun openGuardBoard() {
        roomUserEntity?.let {
            BottomGuardFragment.newInstance(
                judgeGoldRight(),
                GsonUtils.toJson(it),
                rid,
                GsonUtils.toJson(mGoldList),
                GsonUtils.toJson(mNormalList)
            ).show(supportFragmentManager, "guard")
        }
    }

    /**
     * True only when the user is logged in, has an entry in mUserLevelMap, and that entry has
     * isGold == 1; a missing entry gives false.
     */
    private fun judgeGoldRight(): Boolean {
        if (UserInfoHelper.isLogin() && mUserLevelMap.containsKey(mUserCode)) {
            return mUserLevelMap[mUserCode]?.isGold == 1
        }
        return false
    }

    /**
     * Gold and normal wait lists, refilled by socket types "15" and "14". controlMicro reads them
     * for queue numbers, and openGuardBoard passes them as JSON.
     */
    private var mGoldList = java.util.ArrayList<UserEntity>()
    private var mNormalList = java.util.ArrayList<UserEntity>()

    override fun initView() {
        super.initView()
        // Until the first seat message arrives, the mic button opens the guard board; controlMicro
        // later replaces this listener.
        rl_comment.adapter = mAdapter

        img_send_gift.setOnClickListener {
            sendGift()
        }
        img_micro.setOnClickListener {
            openGuardBoard()
        }

        // The owner panel opens only once a type "30" message has set an owner with a userCode.
        role_line1.setOnClickListener {
            if (vipRoomOwner != null && vipRoomOwner?.userCode != null) {
                CenterPersonFragment.newInstance(
                    GsonUtils.toJson(vipRoomOwner),
                    rid, chatroomType
                ).show(fragmentManager, "person")
            }
        }
    }

    /**
     * Seat flags set by socket types "33" and "32"; controlMicro checks gold before normal.
     */
    var isInGoldSeat = false
    var isInNoramlSeat = false

    /**
     * 送礼物
     */
    private fun sendGift() {
        // Banned users get a toast and no gift panel. Otherwise the recipient list holds only the
        // room owner, if one is known, and the panel opens only when AppUtil.isLoginStatus passes.
        val allList = ArrayList<UserEntity>()

        if (isForbidden) {
            ToastManager.getInstance(this)
                .showToast("您已被禁言")
            return
        }

        // 添加主播的owner
        vipRoomOwner?.let {
            allList.add(0, it)
        }
        val listStr = GsonUtils.toJson(allList)
        if (AppUtil.isLoginStatus(this)) {
            GitBottomFragment.newInstance(listStr, "", rid)
                .show(supportFragmentManager, "gift")
        }
    }

    /**
     * 创建送礼列表
     */
    private fun makeWholeList() {
        // Posts CHAT_UPDATE_GIFT_LIST with a vipList that holds the owner, or an empty list when
        // vipRoomOwner is null.
        val allList = ArrayList<UserEntity>()

        // 添加主播的owner
        vipRoomOwner?.let {
            allList.add(0, it)
        }
        val params = HashMap<String, Any>()
        params["vipList"] = allList
        val baseEvent = BaseEvent.withType(EventConfig.CHAT_UPDATE_GIFT_LIST)
        baseEvent.params = params
        RxBusHelper.post(baseEvent)
    }

    /**
     * 加入主播守护并上普通麦
     */
    private fun joinCompereGuard() {
        // Joins the owner's guard with the owner's userCode, or an empty string if no owner is
        // known. On a handled response it goes on to upFMNormalSeat.
        commonScope.launch {
            val service = NetworkManager.getInstance().create(UserInfoApiService::class.java)
            val registerCall =
                service.callRequest(
                    RequestUtil("JoinCompereGuard")
                        .putString("compereUserCode", vipRoomOwner?.userCode ?: "")
                        .buildAuth()
                )
            val response = try {
                withContext(Dispatchers.IO) {
                    async { registerCall.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }
            ResponseUtil.decryptDataUltra(
                this@ChatFMActivity,
                response,
                CommonResultEntity::class.java
            ) {
                upFMNormalSeat()
            }
        }
    }

    /**
     * Handles RxBus events from the gift and guard panels. Seat joins and quits are sent as socket
     * actions or base-class calls, and the new seat state comes back through the socket handler.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            EventConfig.CHAT_CLOSE_ROOM -> {
                finish()
            }
            EventConfig.CHAT_OPEN_GIFT_BOARD -> {
                sendGift()
            }
            EventConfig.CHAT_OPEN_GOLD_GUARD_SUCCESS -> {
                // Marks the current user as gold locally, so later guard panels get the updated
                // entity.
                roomUserEntity?.let {
                    it.isGold = 1
                }
            }
            EventConfig.CHAT_SEND_GIFT_REQUEST_SUCCESS -> {
                // After a gift request succeeds, its orderNo (when present) is sent over the
                // socket as a SendGift action, and then joinCompereGuard runs, which ends in a
                // normal seat request.
                val gift = baseEvent.params["gift"] as SendGiftEntity?
                gift?.let {
                    val dataMap = HashMap<String, Any>()
                    it.orderNo?.let { it1 ->
                        dataMap["orderNo"] = it1
                    }
                    mSocket?.send(
                        SocketActionMaker.Builder()
                            .setAction("SendGift")
                            .setData(dataMap)
                            .build().toJson()
                    )

                    joinCompereGuard()
                }
            }
            // 上主播守护麦
            EventConfig.CHAT_JOIN_NORMAL_GUARD_SEAT -> {
                upFMNormalSeat()
            }
            EventConfig.CHAT_JOIN_GOLD_GUARD_LIST -> {
                upFMGoldSeat()
            }
            EventConfig.CHAT_QUIT_NORMAL_LIST -> {
                // Leaving a wait list sends an action with an empty data map; the server's next
                // list message then refreshes the queue.
                val dataMap = HashMap<String, Any>()
                val json = SocketActionMaker.Builder()
                    .setAction("DownNormalWait")
                    .setData(dataMap)
                    .build().toJson()

                mSocket?.send(json)
            }
            EventConfig.CHAT_QUIT_GOLD_WAIT_LIST -> {
                val dataMap = HashMap<String, Any>()
                val json = SocketActionMaker.Builder()
                    .setAction("DownFMGoldWait")
                    .setData(dataMap)
                    .build().toJson()

                mSocket?.send(json)
            }
        }
    }

    /**
     * Returns the screen position "x;y" of the seat frame that holds userCode, or "" when no seat
     * matches. Checks run in order (owner, gold seat, guest index 0, guest index 1), and a later
     * match overwrites an earlier one.
     */
    override fun findLocation(userCode: String?, isVoice: Boolean): String {
        var location = ""
        val startLocation = IntArray(2)

        // 如果是主赠送，送给主播
        if (vipRoomOwner?.userCode == userCode) {
            // Example: if the owner frame sits at screen (120, 340), location becomes "120;340".
            bg_potrait.getLocationOnScreen(startLocation)
            val vipOwnerStr = "${startLocation[0]};${startLocation[1]}"
            location = vipOwnerStr
        }

        // 如果是给守护赠送
        if (mGoldSeatMember?.userCode == userCode) {
            bg_potrait_left.getLocationOnScreen(startLocation)
            val goldStr = "${startLocation[0]};${startLocation[1]}"
            location = goldStr

        }

        // 给普通守护赠送
        if (normalSeatList?.size ?: 0 > 0) {
            // Matches by list index, not by the entry's position field.
            if (normalSeatList?.get(0)?.member?.userCode == userCode) {
                bg_potrait_mid.getLocationOnScreen(startLocation)
                val normalStr = "${startLocation[0]};${startLocation[1]}"
                location = normalStr
            }
        }
        // 给普通守护赠送
        if (normalSeatList?.size ?: 0 > 1) {
            if (normalSeatList?.get(1)?.member?.userCode == userCode) {
                bg_potrait_right.getLocationOnScreen(startLocation)
                val normalStr = "${startLocation[0]};${startLocation[1]}"
                location = normalStr
            }
        }

        // startLocation stays (0, 0) when no frame matched, which gives "". A frame lying exactly
        // at the screen origin also gives "".
        if (startLocation[0] == 0 && startLocation[1] == 0) {
            location = ""
        } else {
            // Overlay views are cached by the location string, so repeat gifts to the same seat
            // reuse one view instead of adding another.
            if (positionFaceMap.contains(location)) {
                val faceView = positionFaceMap[location]
            } else {
                // Creates a 52 dp square ImageView in fl_custom_face whose left and top margins
                // equal the matched seat frame's screen coordinates.
                val faceView = ImageView(this)
                faceView.layoutParams = FrameLayout.LayoutParams(
                    DisplayUtil.dip2px(this, 52f), DisplayUtil.dip2px(this, 52f)
                ).also {
                    it.leftMargin = DisplayUtil.dip2px(this, 0f) + startLocation[0]
                    it.topMargin = DisplayUtil.dip2px(this, 0f) + startLocation[1]
                }

                positionFaceMap[location] = faceView
                fl_custom_face.addView(faceView)
            }
        }
        return location
    }
}
