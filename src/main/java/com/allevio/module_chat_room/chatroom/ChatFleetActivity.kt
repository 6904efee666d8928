/*
 * Runs a fleet chat room screen with a captain header and four VIP seats. getRoomInfo fetches the
 * room over HTTP, stores the socket, channel and user fields, and only then calls startWs and
 * initAgoraEngineAndJoinChannel. Socket messages arrive in mWebSocketHandler, which rebuilds
 * vipList (the list held by mVipAdapter) and the captain header from seat updates, while onEvent
 * turns UI events into socket actions. Leaving sets needSwitchChannel and calls leaveRoom; when
 * COMMON_REAL_LEAVE_CHANNEL arrives, the screen opens the room origId if that flag is still set,
 * then finishes.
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
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_chat_room.CenterPersonFragment
import com.allevio.module_chat_room.GitBottomFragment
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.SocketActionMaker
import com.allevio.module_chat_room.VipAdapter
import com.allevio.module_chat_room.model.ChatColumnEntity
import com.allevio.module_chat_room.model.ChatSysAnnounceEntity
import com.allevio.module_chat_room.model.ChatWelcomeGiftEntity
import com.allevio.module_chat_room.model.RoomInfoEntity
import com.allevio.module_chat_room.model.SendGiftEntity
import com.allevio.module_common_business.CommonConfig
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.Extended.loadSeatFrame
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.ApplicationStatusConfig
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.ImgUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.SingleLineGridItemDecoration
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMGroupManager
import kotlinx.android.synthetic.main.chat_activity_chat_fleet_room.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registered with ARouter under this path, so other modules open it by path rather than by class.
 */
@Route(path = "/chat/peron/fleet/room")
class ChatFleetActivity : BaseChatActivity() {

    /**
     * Filled from room info and compared with userCode in seat messages, the leave icon and
     * findLocation; it stays null until a room info request succeeds.
     */
    private var mCaptainUserCode: String? = null

    /**
     * The same list instance is handed to mVipAdapter, so it is only changed in place and the
     * adapter notified afterwards; blank UserEntity objects stand for empty seats.
     */
    private val vipList: ArrayList<UserEntity> = arrayListOf()


    override fun returnLayoutId(): Int {
        return R.layout.chat_activity_chat_fleet_room
    }

    /**
     * 当界面恢复时
     */
    override fun onResume() {
        super.onResume()
        ApplicationStatusConfig.executedChatRoomBack = false
        ApplicationStatusConfig.needRestore = false
    }

    /**
     * Produces exactly four blank seats to match the four-column grid; type "31" writes members by
     * position into these slots, so a position outside 0..3 would throw.
     */
    private fun resetVipList() {
        vipList.clear()
        for (i in 1..4) {
            vipList.add(UserEntity())
        }
    }

    lateinit var mVipAdapter: VipAdapter
    /**
     * Must run before any socket seat message, because the handler calls notifyDataSetChanged on
     * the lateinit mVipAdapter. The decoration is added only when none exists, so a repeated call
     * does not stack the spacing. origId falls back to 0 when the intent lacks it.
     */
    override fun initChildData() {

        mVipAdapter = VipAdapter(this, vipList, R.layout.chat_item_fleet)

        origId = intentDelegate.getIntExtra("origId", 0)
        needSwitchChannel = true
        rl_vip.adapter = mVipAdapter
        rl_vip.layoutManager = GridLayoutManager(this, 4)
        if (rl_vip.itemDecorationCount == 0) {
            rl_vip.addItemDecoration(SingleLineGridItemDecoration(this, 4, 20))
        }
    }

    /**
     * The heartbeat is posted before the request, so it starts whether or not room info loads.
     */
    override fun getRoomInfo() {
        /**
         * 开始发送心跳
         */
        mWebSocketHandler?.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)
        // The request carries roomId and the device IMEI, or an empty string when
        // CommonConfig.DEVICE_IMEI is null.
        commonScope.launch {
            val service = NetworkManager.getInstance().create(UserInfoApiService::class.java)
            val api = RequestUtil("GetRoomInfo")
                    .putInt("roomId", rid)
                    .putString("imei", CommonConfig.DEVICE_IMEI ?: "").buildAuth()
            val call = service.callRequest(api)
            // A thrown network error is logged and turned into null data, which is still passed to
            // decryptDataUltra below.
            val data = try {
                withContext(Dispatchers.IO) {
                    async { call.await() }.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception", "Exception Caught: " + e.message)
                null
            }

            ResponseUtil.decryptDataUltra(this@ChatFleetActivity, data, RoomInfoEntity::class.java) {
                // Only code "000000" counts as success; any other code shows the server message,
                // leaves the room and closes the screen.
                if (it.code.equals("000000")) {
                    mRoomInfo = it
                    txt_room_name.text = it.title
                    txt_room_num.text = "在线：${it.online}"
                    txt_room_id.text = "ID: ${it.roomId}"
                    // These fields must be set before startWs and the voice engine join below,
                    // since both run right after in this block.
                    mChannelKey = it.channelKey
                    mChannel = it.channel
                    mCaptainUserCode = it.captainUserCode
                    mSocketToken = it.socketToken
                    mSocketHost = it.socketHost
                    mUserCode = it.userCode
                    mUserSign = it.userSign
                    chatroomType = it.chatroomType
                    if (it.appSkin != null) {
                        ImgUtils.loadBmp(this@ChatFleetActivity, img_app_skin, it.appSkin)
                    }
                    rl_comment.adapter = mAdapter
                    /**
                     * 船长退出按钮
                     */
                    if (mCaptainUserCode == mUserCode) {
                        img_leave_fleet.setImageResource(R.drawable.icon_dismiss_fleet)
                    }
                    // 建立连接
                    startWs()

                    // The previous announcement is removed from mItems first, so a second room
                    // info load does not leave the old one behind.
                    if (sysAnnonce != null) {
                        mItems.remove(sysAnnonce)
                    }
                    sysAnnonce = ChatSysAnnounceEntity()
                    sysAnnonce!!.apply {
                        title = it.ruleDesc
                    }
                    setNoticeBoard(it.noticeBoard)
                    updateAdapter()
                    getCurrentUserList()
                    // 初始化声网
                    initAgoraEngineAndJoinChannel()
                    initCollectStatus(img_like, it.isCollect)
                } else {
                    ToastManager.getInstance(this@ChatFleetActivity).showToast(it.msg)
                    leaveRoom()
                    finish()
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        img_leave_fleet.setOnClickListener { leaveFleet() }

        //送礼物
        img_send_gift.setOnClickListener { sendGift() }

        // Opens the captain's profile sheet, except when the captain is the current user or no
        // captain is known yet.
        role_line1.setOnClickListener {
            if (vipRoomOwner != null) {
                vipRoomOwner?.userCode?.let {
                    if (it != mUserCode) {
                        val vipRoomOwnerStr = GsonUtils.toJson(vipRoomOwner)
                        val fragment = CenterPersonFragment.newInstance(vipRoomOwnerStr, rid, chatroomType)
                        fragment.show(fragmentManager, "person")
                    }
                }
            }
        }
    }

    /**
     * Room id read from the intent; after leaving, the screen navigates to
     * "/chat/person/room/game" with this id while needSwitchChannel is true.
     */
    private var origId: Int = 0

    /**
     * Each message carries a JSON string in obj, and the cast fails on anything else. "type" picks
     * the branch, and "data" is serialized back to a JSON string so that each branch can parse it
     * into its own model. Types not listed are ignored.
     */
    override var mWebSocketHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            msg?.let {
                val any = msg.obj
                val content = any as String
                if (!TextUtils.isEmpty(content)) {
                    val map = GsonUtils.fromJson2(content, JSONObject::class.java)
                    var data = GsonUtils.toJson(map.get("data"))
                    when (map["type"] as String) {
                        "1" -> {// 登录
                            val module = GsonUtils.fromJson2(data, UserEntity::class.java)
                        }
                        "10" -> {// 当前麦上用户列表
                            // Type "10": an empty list returns from handleMessage and keeps the
                            // current seats. Otherwise the captain's entry fills the header and
                            // every other user is appended to vipList, which is then padded to
                            // four. Example: two non-captain users give size 2, and 4 downTo 3
                            // adds two blanks. With five or more, the range is empty and nothing
                            // is added.
                            val items = GsonUtils.fromJsonArray(data, UserEntity::class.java)
                            items?.apply {
                                if (this.isEmpty()) return
                                vipList.clear()
                                vipRoomOwner = null
                                for (item in this) {
                                    if (mCaptainUserCode == item.userCode) {
                                        img_potrait.loadCirclePotrait(this@ChatFleetActivity, item.userHeaderPic, RequestOptions().circleCrop())
                                        // The frame is cleared when absent, so a previous
                                        // captain's frame does not stay on the header.
                                        if (item.seatFrame != null) {
                                            bg_potrait.loadSeatFrame(this@ChatFleetActivity, item.seatFrame, RequestOptions())
                                        } else {
                                            bg_potrait.setImageDrawable(null)
                                        }
                                        txt_owner.text = item.userName
                                        vipRoomOwner = item
                                    } else {
                                        vipList.add(item)
                                    }
                                    addUserLevelEntity(item)
                                    mVipAdapter.notifyDataSetChanged()
                                    updateAdapter()
                                }
                                if (vipList.size != 4) {
                                    for (i in 4 downTo (vipList.size + 1)) {
                                        vipList.add(UserEntity())
                                    }
                                }
                            }
                        }
                        "30" -> {// 船长
                            // Type "30" takes only the first entry as captain; the picture is
                            // reloaded only when userHeaderPic is non-null, and vipRoomOwner is
                            // replaced either way.
                            val items = GsonUtils.fromJsonArray(data, UserEntity::class.java)
                            items?.apply {
                                if (this.size > 0) {
                                    val item = this[0]
                                    item.userHeaderPic?.apply {
                                        img_potrait.loadNetUrl(this@ChatFleetActivity, this, RequestOptions().circleCrop())
                                    }

                                    if (item.seatFrame != null) {
                                        bg_potrait.loadSeatFrame(this@ChatFleetActivity, item.seatFrame, RequestOptions())
                                    } else {
                                        bg_potrait.setImageDrawable(null)
                                    }

                                    vipRoomOwner = item
                                                img_potrait.setOnClickListener {
                                    }
                                }
                            }
                        }
                        "31" -> {// 上麦管理员
                            // Type "31" rebuilds the seats from four blanks, so seats missing from
                            // the message become empty. Example: one entry at position 2 with
                            // member A gives [blank, blank, A, blank]. A null member leaves its
                            // slot blank.
                            val items = GsonUtils.fromJsonArray(data, ChatColumnEntity.ChatFleetPersonEntity::class.java)
                            resetVipList()
                            var isInMicro = false
                            items?.forEach {
                                val index = it.position
                                val item = it.member
                                if (item != null) {
                                    vipList[index] = item
                                    if (mUserCode == item.userCode) {
                                        isInMicro = true
                                    }
                                }
                            }
                            // When the current user holds a seat, the button reads "下麦", the micro
                            // control is shown, and leaveRoom runs with needSwitchChannel set.
                            // Otherwise the control is hidden and the button reads "上麦".
                            if (isInMicro) {
                                img_micro.text = "下麦"
                                img_micro_control.visibility = View.VISIBLE
                                leaveRoom()
                                needSwitchChannel = true
                            } else {
                                img_micro_control.visibility = View.GONE
                                img_micro.text = "上麦"
                            }

                            mVipAdapter.notifyDataSetChanged()
                        }
                        "41" -> {// 礼物列表
                            // The same gift payload drives both the animation and the gift list.
                            showGiftAnimation(data)
                            diplsyGiftList(data)
                        }
                        "44" -> {// 我的信息（麦上用户）
                            showUpdateInfo(data)
                        }
                        "47" -> {// 高光时刻
                            val item = GsonUtils.fromJson2(data, ChatWelcomeGiftEntity::class.java)
                            displayVipGiftSend(item)
                        }
                        "48" -> {// vip高光时刻
                            val item = GsonUtils.fromJson2(data, String::class.java)
                            // bgImg is read from the top level of the message, not from "data".
                            val bgImg = GsonUtils.fromJson2(GsonUtils.toJson(map["bgImg"]), String::class.java)
                            displayVipEnter(item, bgImg)
                        }
                        "50" -> {//公告
                            // The payload is a JSON-quoted string, so it is decoded once more to
                            // get the plain notice text.
                            data = GsonUtils.fromJson2(data, String::class.java)
                            setNoticeBoard(data)
                        }
                        "51" -> {// 房间等级
                            // The level cache is emptied before getCurrentUserList is called
                            // again, so levels are added afresh through addUserLevelEntity.
                            mUserLevelMap.clear()
                            getCurrentUserList()
                        }
                        "97" -> { // 踢出房间
                            doKickOut(data)
                        }
                        "98" -> {// 提出服务器
                            // Type "98" leaves the room with needSwitchChannel set, so the leave
                            // event later navigates to origId.
                            leaveRoom()
                            needSwitchChannel = true
                        }
                        "99" -> {
                            val item = GsonUtils.fromJson2(data, String::class.java)
                            ToastManager.getInstance(this@ChatFleetActivity).showToast(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Muted users are stopped with a toast. Recipients are the seated entries whose userCode
     * passes isNotNull, with the captain inserted first. Example: captain C and seats [A, blank,
     * B, blank] give [C, A, B]. The gift sheet opens only when logged in.
     */
    private fun sendGift() {
        if (isForbidden()) {
            ToastManager.getInstance(this).showToast("您已被禁言")
            return
        }
        // 将vip房间用户列表整合在一起
        val aggregatedUserList = arrayListOf<UserEntity>()
        vipList.forEach {
            if (it.userCode.isNotNull()) {
                aggregatedUserList.add(it)
            }
        }
        vipRoomOwner?.apply {
            aggregatedUserList.add(0, this)
        }
        val userListStr = GsonUtils.toJson(aggregatedUserList)
        if (AppUtil.isLoginStatus(this)) {
            GitBottomFragment.newInstance(userListStr, "", rid).show(supportFragmentManager, "gift")
        }
    }

    /**
     * The flag is set before leaveRoom so that the later COMMON_REAL_LEAVE_CHANNEL event navigates
     * to origId.
     */
    private fun leaveFleet() {
        needSwitchChannel = true
        leaveRoom()
    }

    /**
     * Quits the IM group named by mChannel; both callbacks are empty, so the result is ignored.
     * Nothing happens if room info never loaded a channel.
     */
    override fun onDestroy() {
        super.onDestroy()
        mChannel?.let {
            TIMGroupManager.getInstance().quitGroup(it, object : TIMCallBack {
                override fun onSuccess() {
                }

                override fun onError(code: Int, desc: String?) {
                }
            })
        }
    }

    /**
     * Socket actions go through mSocket with a safe call, so nothing is sent while it is null.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            // JoinFleet forwards the event params unchanged as its data.
            EventConfig.CHAT_JOIN_FLEET -> {// 上麦
                mSocket?.send(SocketActionMaker.Builder()
                        .setAction("JoinFleet")
                        .setData(baseEvent.params).build().toJson())
            }
            EventConfig.CHAT_SHOW_PERSON_IN_COMMENT -> {
                // Unlike the captain row, this opens the profile without checking whether the user
                // is the current user.
                val user = baseEvent.params["user"] as UserEntity?
                user?.apply {
                    val str = GsonUtils.toJson(this)
                    val fragment = CenterPersonFragment.newInstance(str, rid, chatroomType)
                    fragment.show(fragmentManager, "person")
                }
            }
            // DownMicrophone is sent with an empty data map.
            EventConfig.CHAT_QUIT_WAIT -> {// 下麦
                val quitWaitMap = HashMap<String, Any>()
                val quitWaitStr = SocketActionMaker.Builder()
                        .setAction("DownMicrophone")
                        .setData(quitWaitMap).build().toJson()
                mSocket?.send(quitWaitStr)
            }

            EventConfig.CHAT_CLOSE_ROOM -> {// 关闭房间
                leaveRoom()
            }

            EventConfig.CHAT_SEND_GIFT_REQUEST_SUCCESS -> {// 赠送礼物
                // Only orderNo is forwarded to the socket, and only when it is non-null; a null
                // gift sends nothing.
                val gift = baseEvent.params["gift"] as SendGiftEntity?
                gift?.apply {
                    val paramsMap = HashMap<String, Any>()
                    orderNo?.apply { paramsMap["orderNo"] = this }
                    mSocket?.send(SocketActionMaker.Builder()
                            .setAction("SendGift")
                            .setData(paramsMap).build().toJson())
                }
            }

            EventConfig.COMMON_REAL_LEAVE_CHANNEL -> {//退出房间
                // Navigation runs at most once per leave because the flag is cleared, but finish
                // runs in every case.
                if (needSwitchChannel) {
                    NavRouter.getInstance().withInt("rid", origId).toUri(this, "/chat/person/room/game")
                    needSwitchChannel = false
                }
                finish()
            }
        }
    }

    /**
     * Returns the screen position "x;y" of the user's seat frame, from the captain header or a
     * seat item, and makes sure a 52dp overlay ImageView sits there in fl_custom_face. A seat
     * match runs after the captain check, so it wins. A seat whose view holder is not laid out
     * leaves the position unchanged.
     */
    override fun findLocation(userCode: String?, isVoice: Boolean): String {
        var strPosition = ""
        val position = IntArray(2)

        if (mCaptainUserCode == userCode) {
            bg_potrait.getLocationOnScreen(position)
            strPosition = "${position[0]};${position[1]}"
        }

        if (vipList.isNotEmpty()) {
            for (i in 0 until vipList.size) {
                val vip = vipList[i]
                if (vip.userCode == userCode) {
                    val holder = rl_vip.findViewHolderForAdapterPosition(i)
                    val bgPort = holder?.itemView?.findViewById<ImageView>(R.id.bg_potrait)
                    bgPort?.getLocationOnScreen(position)
                    strPosition = "${position[0]};${position[1]}"
                }
            }
        }
        // A position still at (0, 0) counts as not found and returns an empty string; a view
        // actually at the screen origin is treated the same way.
        if (position[0] == 0 && position[1] == 0) {
            strPosition = ""
        } else {
            //避免重复出现face，通过位置检查，位置不同时添加新的face
            val imgPosition: ImageView?
            if (positionFaceMap.contains(strPosition)) {
                imgPosition = positionFaceMap[strPosition] as ImageView?
            } else {
                imgPosition = ImageView(this)
                val faceParams = FrameLayout.LayoutParams(
                        DisplayUtil.dip2px(this, 52.0f),
                        DisplayUtil.dip2px(this, 52.0f))
                faceParams.leftMargin = DisplayUtil.dip2px(this, 0.0f) + position[0]
                faceParams.topMargin = DisplayUtil.dip2px(this, 0.0f) + position[1]
                imgPosition.layoutParams = faceParams
                positionFaceMap[strPosition] = imgPosition
                fl_custom_face.addView(imgPosition)
            }
        }
        return strPosition
    }
}
