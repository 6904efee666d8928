/*
 * Runs a voice chat room screen. It first loads room info over HTTP, then opens a socket whose
 * text frames arrive on a Handler and are dispatched by their "type" field. Those frames update
 * the comment stream, the fleet columns, the VIP seats, the owner seat, the wait list and the mute
 * state. Fleet columns live in list, VIP seats in vipList and occupied fleet members in
 * fleetMemberList. judgeUpMicro rebuilds the microphone button from isInCar, isInVip and
 * mWaitList, and makeWholeList rebroadcasts owner, VIP and fleet users as gift targets over the
 * event bus. User actions go back to the server as socket actions built by SocketActionMaker.
 */
package com.allevio.module_chat_room.chatroom

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.request.RequestOptions
import com.facebook.stetho.common.LogUtil as StethoLogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_chat_room.BottomOnlineFleetPersonFragment
import com.allevio.module_chat_room.BottomUpMicroFragment
import com.allevio.module_chat_room.BottomWaitListFragment
import com.allevio.module_chat_room.CenterPersonFragment
import com.allevio.module_chat_room.ChatLineColumnAdapter
import com.allevio.module_chat_room.GitBottomFragment
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.SocketActionMaker
import com.allevio.module_chat_room.VipAdapter
import com.allevio.module_chat_room.model.ChatColumnEntity
import com.allevio.module_chat_room.model.ChatSysAnnounceEntity
import com.allevio.module_chat_room.model.ChatWelcomeEntity
import com.allevio.module_chat_room.model.ChatWelcomeGiftEntity
import com.allevio.module_chat_room.model.RoomInfoEntity
import com.allevio.module_chat_room.model.SendGiftEntity
import com.allevio.module_chat_room.widget.CircleWaveView
import com.allevio.module_common_business.Extended.await
import com.allevio.module_common_business.Extended.isNotNull
import com.allevio.module_common_business.Extended.loadCirclePotrait
import com.allevio.module_common_business.Extended.loadSeatFrame
import com.allevio.module_common_business.CommonConfig
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.ApplicationStatusConfig
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.ImgUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.CommonLoadingDialog
import com.allevio.module_common_business.widget.SingleLineGridItemDecoration
import com.zhangyf.gift.RewardLayout

import io.agora.rtc.IRtcEngineEventHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.WebSocket

@Route(path = "/chat/person/room/game")
class ChatRoomActivity : BaseChatActivity() {

    /**
     * Built in initView; shown only during the short random delay between the real channel-leave
     * event and opening the next room.
     */
    var dialog: CommonLoadingDialog? = null
    /**
     * Adapter over list, created in initChildData; the type 20 branch and getFleet call
     * notifyDataSetChanged on it, so initChildData must have run before either.
     */
    lateinit var mColumnAdapter: ChatLineColumnAdapter
    /**
     * One entry per fleet from the room info. Each entry's own list holds five seat slots,
     * refilled from scratch by every type 20 frame.
     */
    val list: MutableList<ChatColumnEntity> = mutableListOf()
    /**
     * True when the current user's code matches any fleet member in the last type 20 frame.
     * judgeUpMicro tests it before isInVip, so being in a fleet outranks holding a VIP seat.
     */
    var isInCar = false
    /**
     * Fleet of the current user, set alongside isInCar and sent as fleetId by the StartFleet and
     * QuitFleet actions; it keeps its last value when no match is found.
     */
    var mFleetId = 0
    /**
     * Queue for VIP seats, replaced wholesale by each type 13 frame and null until the first one;
     * the current user's index in it becomes the queue number on the mic button.
     */
    private var mWaitList: MutableList<UserEntity>? = null
    /**
     * Held from a type 21 frame until the real channel-leave event, when openFleetRoom navigates
     * to it.
     */
    var tempRoomId = 0

    /**
     * Flat list of occupied fleet members, rebuilt on each type 20 frame and merged into the gift
     * target list.
     */
    val fleetMemberList = ArrayList<UserEntity>()
    /**
     * VIP seats in display order. Empty UserEntity instances mark free seats, so the list size is
     * the seat count: three, set in initChildData and preserved by type 31.
     */
    val vipList = ArrayList<UserEntity>()
    lateinit var mVipAdapter: VipAdapter

    /**
     * The Handler takes the looper of the thread that constructs the Activity, so handleMessage
     * can touch views directly. Each frame is a JSON object with a string "type" and a "data"
     * payload. data is serialised back to a string so each branch can parse it into its own model.
     */
    @SuppressLint("HandlerLeak")
    override var mWebSocketHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            msg?.let {
                val response = msg.obj as String
                // Null or empty frames are dropped; any type not listed below is ignored.
                if (!TextUtils.isEmpty(response)) {
                    val jsonObj = GsonUtils.fromJson2(response, JSONObject::class.java)
                    // A var because the type 50 branch replaces it with the unwrapped string.
                    var data = GsonUtils.toJson(jsonObj.get("data"))
                    // The cast requires "type" to be a JSON string, not a number.
                    val type = jsonObj.get("type") as String
                    when (type) {
                        "1" -> {
                            // 用户进房
                            val userInfo = GsonUtils.fromJson2(data, UserEntity::class.java)
                            // Every entry frame is appended to the comment stream, so a user
                            // entering twice appears twice.
                            mItems.add(userInfo)
                            updateAdapter()
                            // Only a frame about the current user refreshes roomUserEntity and the
                            // banned state; isBanned equal to 1 sets isForbidden.
                            if (mUserCode == userInfo.userCode) {
                                roomUserEntity = userInfo
                                isForbidden = userInfo.isBanned == 1
                                updateForbidStatsu()
                            }
                            // The same payload is parsed a second time as a welcome entity for the
                            // banner view.
                            val welcomeEntity = GsonUtils.fromJson2(data, ChatWelcomeEntity::class.java)
                            // 显示欢迎框
                            findViewById<RewardLayout>(R.id.ll_welcome_content)
                                    .put(welcomeEntity)

                        }
                        "13" -> {
                            // 等待列表
                            mWaitList = GsonUtils.fromJsonArray(data, UserEntity::class.java)
                            // Recomputed because the user's queue position, and so the number
                            // shown on the mic button, may have changed.
                            judgeUpMicro()
                        }
                        "20" -> {
                            // 车队信息
                            val fleetInfos = GsonUtils.fromJsonArray(data, ChatColumnEntity.ChatFleetPersonEntity::class.java)

                            // Every column is rebuilt from scratch: five empty slots carrying the
                            // column's seat limit, then the members whose fleetId equals the
                            // column id are written at their position. Example: a member with
                            // fleetId 7 and position 2 lands in slot 2 of the column whose id is
                            // 7, and is skipped for every other column.
                            list.forEach { columnItem ->
                                val listCount = 5
                                val fleetPersonList = mutableListOf<ChatColumnEntity.ChatFleetPersonEntity>()
                                for (i in 1..listCount) {
                                    val item = ChatColumnEntity.ChatFleetPersonEntity()
                                    item.apply {
                                        limitSeats = columnItem.fleetSeats
                                    }
                                    fleetPersonList.add(item)
                                }

                                columnItem.apply {
                                    list = fleetPersonList
                                }

                                // Each column pass scans the whole fleetInfos, so isInCar,
                                // mFleetId and isCaptain come out the same in every pass. If list
                                // is empty, the loop body never runs and isInCar keeps its
                                // previous value.
                                var isCaptain = false
                                isInCar = false
                                fleetInfos.forEach { fleetMember ->
                                    val member = fleetMember.member
                                    if (member?.userCode == UserInfoHelper.getString(UserInfoHelper.USER_CODE)) {
                                        isInCar = true
                                        mFleetId = fleetMember.fleetId
                                        // Position 0 marks the fleet captain.
                                        if (fleetMember.position == 0) {
                                            isCaptain = true
                                        }
                                    }
                                    // position is used directly as a slot index, so server
                                    // positions must lie in 0..4.
                                    if (fleetMember.fleetId == columnItem.id) {
                                        val position = fleetMember.position
                                        (columnItem.list as MutableList<ChatColumnEntity.ChatFleetPersonEntity>)[position] = fleetMember
                                    }
                                }

                                // Only the captain sees the start button. Its click sends
                                // StartFleet with whatever mFleetId holds at click time.
                                if (isCaptain) {
                                    findViewById<TextView>(R.id.img_start_fleet).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.img_start_fleet).isClickable = true
                                    findViewById<TextView>(R.id.img_start_fleet).setOnClickListener {
                                        val wsFleetAction = HashMap<String, Any>()
                                        wsFleetAction.apply {
                                            put("fleetId", mFleetId)
                                        }
                                        val dataStr = SocketActionMaker.Builder()
                                                .setAction("StartFleet")
                                                .setData(wsFleetAction)
                                                .build()
                                                .toJson()
                                        // With no open socket the action is silently not sent.
                                        mSocket?.send(dataStr)
                                    }
                                } else {
                                    findViewById<TextView>(R.id.img_start_fleet).isClickable = false
                                    findViewById<TextView>(R.id.img_start_fleet).visibility = View.GONE
                                }

                            }

                            // Rebuilt after the columns so the gift target list sees the same
                            // members as the seats.
                            fleetMemberList.clear()
                            fleetInfos.forEach { fleetMember ->
                                fleetMember.member?.let { fleetMemberList.add(it) }
                            }

                            // Runs after the loop because judgeUpMicro reads the isInCar value set
                            // above; makeWholeList then rebroadcasts the updated targets.
                            judgeUpMicro()
                            mColumnAdapter.notifyDataSetChanged()
                            makeWholeList()
                        }
                        "21" -> {
                            // 跳转至新的频道
                            tempRoomId = GsonUtils.fromJson2(data, Int::class.java)
                            // needSwitchChannel makes the later COMMON_REAL_LEAVE_CHANNEL event
                            // open the new room instead of doing nothing.
                            needSwitchChannel = true
                            leaveRoom()
                        }
                        "30" -> {
                            // 房主信息
                            val ownerList = GsonUtils.fromJsonArray(data, UserEntity::class.java)

                            // Only the first owner entry is used. An empty list clears the seat
                            // and vipRoomOwner; a null list leaves the seat untouched but still
                            // runs the two calls after this block.
                            ownerList?.let {
                                if (it.size > 0) {
                                    findViewById<ImageView>(R.id.img_potrait).loadCirclePotrait(this@ChatRoomActivity,
                                            it[0].userHeaderPic,
                                            RequestOptions().circleCrop())

                                    // Without a seat frame the frame image is cleared, so a
                                    // previous owner's frame does not stay behind.
                                    if (it[0].seatFrame != null) {
                                        findViewById<ImageView>(R.id.bg_potrait).loadSeatFrame(this@ChatRoomActivity,
                                                it[0].seatFrame,
                                                RequestOptions())
                                    } else {
                                        findViewById<ImageView>(R.id.bg_potrait).setImageDrawable(null)
                                    }

                                    findViewById<TextView>(R.id.txt_owner).text = it[0].userName
                                    // Read by the owner seat click, sendGift, makeWholeList and
                                    // findLocation.
                                    vipRoomOwner = it[0]
                                } else {
                                    findViewById<ImageView>(R.id.img_potrait).setImageDrawable(null)
                                    findViewById<ImageView>(R.id.bg_potrait).setImageResource(R.drawable.icon_host_big)
                                    findViewById<TextView>(R.id.txt_owner).text = ""
                                    vipRoomOwner = null
                                }
                            }

                            // Called whenever seats change, since positionWaveMap entries are
                            // keyed by seat screen position rather than by user.
                            stopAllWave()
                            makeWholeList()
                        }
                        "31" -> {
                            // 更新VIP麦序
                            val vipNewList = GsonUtils.fromJsonArray(data, ChatColumnEntity.ChatFleetPersonEntity::class.java)
                            // The seat count is taken from the current vipList, every seat is
                            // blanked, then each payload member is written at its position.
                            // Example: with 3 seats and one member at position 1, vipList becomes
                            // [empty, member, empty]. isInVip ends true only if the current user
                            // is among the members.
                            val vipCount = vipList.size
                            vipList.clear()
                            for (i in 1..vipCount) {
                                vipList.add(UserEntity())
                            }

                            isInVip = false
                            vipNewList?.forEach {
                                val index = it.position
                                val member = it.member
                                if (member != null) {
                                    // position must be below the preserved seat count.
                                    vipList[index] = member
                                    if (mUserCode == member.userCode) {
                                        isInVip = true
                                    }
                                }
                            }

                            stopAllWave()
                            judgeUpMicro()
                            makeWholeList()
                            mVipAdapter.notifyDataSetChanged()
                        }
                        "41" -> {
                            // 送礼物
                            showGiftAnimation(data)
                            // Both calls receive the raw data string and parse it themselves.
                            diplsyGiftList(data)
                        }
                        "42" -> {
                            // 禁言
                            val userEntity = GsonUtils.fromJson2(data, UserEntity::class.java)
                            // Frames about other users are ignored; for the current user the ban
                            // also mutes the microphone.
                            if (mUserCode == userEntity.userCode) {
                                isForbidden = true
                                roomUserEntity = userEntity
                                updateForbidStatsu()
                                // 开启禁音
                                muteMicroPhone()
                            }
                        }
                        "43" -> {
                            // 取消禁言
                            val userEntity = GsonUtils.fromJson2(data, UserEntity::class.java)
                            // Lifting the ban restores isForbidden but does not unmute the
                            // microphone.
                            if (mUserCode == userEntity.userCode) {
                                roomUserEntity = userEntity
                                isForbidden = false
                                updateForbidStatsu()
                            }
                        }
                        "44" -> {
                            // showUpdateInfo parses the raw data string itself.
                            showUpdateInfo(data)
                        }
                        "47" -> {
                            // VIP送了礼物
                            val data = GsonUtils.fromJson2(data, ChatWelcomeGiftEntity::class.java)
                            // The local val shadows the outer data string for this branch only.
                            displayVipGiftSend(data)
                        }
                        "48" -> {
                            // VIP进房
                            val txtTips = GsonUtils.fromJson2(data, String::class.java)
                            // bgImg is a top-level field beside data. It goes to JSON and back,
                            // like data, to yield a plain String.
                            val bgImg = GsonUtils.toJson(jsonObj.get("bgImg"))
                            val imgUrl = GsonUtils.fromJson2(bgImg, String::class.java)
                            displayVipEnter(txtTips, imgUrl)
                        }

                        "50" -> {
                            // 更新小黑板
                            data = GsonUtils.fromJson2(data, String::class.java)
                            // data was a JSON string literal and is unwrapped first, so
                            // noticeBoard holds the text without quotes.
                            noticeBoard = data
                        }

                        "51" -> {
                            // 获取用户列表
                            getCurrentUserList()
                        }

                        "97" -> {
                            // doKickOut receives the raw payload.
                            doKickOut(data)
                        }

                        "98" -> {
                            finish()
                        }

                        "99" -> {
                            // 报错
                            val errorMsg = GsonUtils.fromJson2(data, String::class.java)
                            // The payload is a JSON string, unwrapped before being shown.
                            ToastManager.getInstance(this@ChatRoomActivity)
                                    .showToast(errorMsg)
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires up the fleet-column list, the VIP seat grid and the online-count click. Both adapters
     * are used by the socket handler, so this must run before frames are handled.
     */
    override fun initChildData() {

        mColumnAdapter = ChatLineColumnAdapter(this, list, R.layout.chat_item_column)
        findViewById<RecyclerView>(R.id.rl_line).adapter = mColumnAdapter

        // Vip麦序
        mVipAdapter = VipAdapter(this, vipList, R.layout.chat_item_fleet)
        findViewById<RecyclerView>(R.id.rl_vip).adapter = mVipAdapter
        findViewById<RecyclerView>(R.id.rl_vip).layoutManager = GridLayoutManager(this, 4)

        // The check keeps repeated calls from stacking decorations and widening the spacing.
        if (findViewById<RecyclerView>(R.id.rl_vip).itemDecorationCount == 0) {
            findViewById<RecyclerView>(R.id.rl_vip).addItemDecoration(
                    SingleLineGridItemDecoration(this, 4, 12)
            )
        }

        // Any VIP seat click behaves the same, whatever its position. A user already in the queue
        // gets the wait list sheet; everyone else gets the up-mic sheet.
        mVipAdapter.setOnCommonItemClickListener(object : BaseAdapter.OnCommonItemClickListener {
            override fun onItemClick(position: Int, subPosition: Int) {
                var execued = false
                // 点击
                mWaitList?.forEach {
                    if (mUserCode == it.userCode) {
                        // 执行等待逻辑
                        val s = GsonUtils.toJson(mWaitList)
                        BottomWaitListFragment.newInstance(s)
                                .show(supportFragmentManager, "waitList")
                        execued = true
                    }
                }
                if (!execued) {
                    BottomUpMicroFragment.newInstance(
                            roomUserEntity?.userName ?: "",
                            roomUserEntity?.userHeaderPic ?: ""
                    )
                            .show(supportFragmentManager, "upMicro")
                }
            }

            override fun onLongClick(position: Int, subPosition: Int) {

            }

        })
        // Three free seats to start with; type 31 frames keep this count when they rebuild the
        // list.
        val vipCount = 3
        vipList.clear()
        for (i in 1..vipCount) {
            vipList.add(UserEntity())
        }
        mVipAdapter.notifyDataSetChanged()

        // llRoomStauts is nullable, so a layout without it simply gets no click handler.
        llRoomStauts?.setOnClickListener {
            // 显示在线人数
            val s = GsonUtils.toJson(mUserLevelMap)
            // mUserLevelMap is passed as JSON together with the room id.
            BottomOnlineFleetPersonFragment.newInstance(s, rid)
                    .show(supportFragmentManager, "online")
        }
    }

    override fun returnLayoutId(): Int = R.layout.chat_activity_chat_room

    override fun onResume() {
        super.onResume()
        // Both flags are cleared every time the room returns to the foreground.
        ApplicationStatusConfig.executedChatRoomBack = false
        ApplicationStatusConfig.needRestore = false
    }

    /**
     * Starts the heartbeat, then fetches room info in commonScope. On success it stores the
     * channel and socket parameters, renders the header, builds fleets, opens the socket, puts the
     * rule announcement first in the comments and joins the voice channel. Any other result code
     * shows the server message, leaves the room and finishes the Activity.
     */
    override fun getRoomInfo() {
        // The heartbeat is posted on the same Handler that receives socket frames, before the
        // request completes.
        mWebSocketHandler?.postDelayed(heartBeatRunnable, HEART_BEAT_RATE)

        commonScope.launch {
            val service = NetworkManager.getInstance().create(UserInfoApiService::class.java)
            val util = RequestUtil("GetRoomInfo")
                    .putInt("roomId", rid)
            val call = service.callRequest(
                    util.putString("imei", CommonConfig.DEVICE_IMEI ?: "")
                            .buildAuth()
            )

            // A failed call is logged and yields null, which is handed to decryptDataUltra as is.
            val result = try {
                withContext(Dispatchers.IO) {
                    // The deferred is awaited at once, so the call simply runs to completion on
                    // the IO dispatcher.
                    val resultDeferred = async { call.await() }
                    resultDeferred.await()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                StethoLogUtil.e("Exception", "Exception Caught: ${e.message}")
                null
            }

            ResponseUtil.decryptDataUltra(this@ChatRoomActivity, result, RoomInfoEntity::class.java) {
                if (it.code == "000000") {
                    // 设置大厅信息
                    mRoomInfo = it

                    findViewById<TextView>(R.id.txt_room_name).text = it.title
                    findViewById<TextView>(R.id.txt_room_num).text = "在线：${it.online}"
                    findViewById<TextView>(R.id.txt_room_id).text = "ID: ${it.roomId}"

                    findViewById<TextView>(R.id.rank_heat).text = it.heat.toString()
                    chatroomType = it.chatroomType
                    // These are assigned before startWs and initAgoraEngineAndJoinChannel are
                    // called below.
                    mChannelKey = it.channelKey
                    mChannel = it.channel
                    mSocketToken = it.socketToken
                    mSocketHost = it.socketHost
                    // mUserCode is what the socket handler compares against to recognise frames
                    // about the current user.
                    mUserCode = it.userCode

                    if (it.appSkin != null) {
                        ImgUtils.loadBmp(this@ChatRoomActivity, findViewById<ImageView>(R.id.img_app_skin), it.appSkin)
                    }
                    // A room without fleets leaves list untouched.
                    it.fleet?.let { fleetList ->
                        getFleet(fleetList)
                    }
                    startWs()

                    // The previous announcement is removed first, so repeated loads keep a single
                    // one; inside apply below, it still refers to the room info.
                    sysAnnonce?.let {
                        mItems.remove(sysAnnonce)
                    }
                    sysAnnonce = ChatSysAnnounceEntity().apply {
                        title = it.ruleDesc
                    }
                    noticeBoard = it.noticeBoard
                    // Inserted at index 0 so the rules stay at the top of the comment stream.
                    mItems.add(0, sysAnnonce)
                    updateAdapter()
                    getCurrentUserList()

                    initAgoraEngineAndJoinChannel()

                    initCollectStatus(findViewById(R.id.img_like), it.isCollect)
                } else {
                    ToastManager
                            .getInstance(this@ChatRoomActivity)
                            .showToast(it.msg)
                    // Leaving happens before finish so the voice channel is exited when the room
                    // cannot be entered.
                    leaveRoom()
                    finish()
                }
            }
        }
    }

    /**
     * Replaces all columns with the given fleets, giving each five empty slots that carry the
     * column's seat limit; type 20 frames fill them later. With more than two columns the fold
     * toggle appears and the list is capped at 180 dp, matching the folded state isFold starts in.
     * The passed entities are mutated in place.
     */
    fun getFleet(fleet: List<ChatColumnEntity>) {
        list.clear()
        fleet.forEach { fleetItem ->
            val listCount = 5
            val fleetPersonList = mutableListOf<ChatColumnEntity.ChatFleetPersonEntity>()
            for (i in 1..listCount) {
                val item = ChatColumnEntity.ChatFleetPersonEntity()
                item.apply {
                    limitSeats = fleetItem.fleetSeats
                }
                fleetPersonList.add(item)
            }

            fleetItem.apply {
                list = fleetPersonList
            }


            list.add(fleetItem)
        }

        if (list.isNotEmpty() && list.size > 2) {
            findViewById<ImageView>(R.id.img_fold).visibility = View.VISIBLE
            // Only the layout params change here; the fold icon is left as set in the layout.
            val lp = findViewById<RecyclerView>(R.id.rl_line).layoutParams
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = DisplayUtil.dip2px(this, 180F)
            findViewById<RecyclerView>(R.id.rl_line).layoutParams = lp

        } else {
            findViewById<ImageView>(R.id.img_fold).visibility = View.GONE
        }
        // Refreshes the column list after the rebuild.
        mColumnAdapter.notifyDataSetChanged()
    }


    /**
     * Base views come first via super. The comment stream is bound to mAdapter and mItems, the
     * same list the socket handler appends to.
     */
    override fun initView() {
        // 其他View配置
        super.initView()
        findViewById<RecyclerView>(R.id.rl_comment).adapter = mAdapter
        mAdapter.setItems(mItems)

        dialog = CommonLoadingDialog.buildDialog(this)


        findViewById<ImageView>(R.id.img_send_gift).setOnClickListener {
            sendGift()
        }

        // At this point isInCar and isInVip are false and mWaitList is null, so the button starts
        // as the up-mic option.
        judgeUpMicro()

        findViewById<LinearLayout>(R.id.ll_board).setOnClickListener {
            NavRouter.getInstance()
                    .withInt("rid", rid)
                    .toUri(this, Uri.parse("/chat/room/member"), false, 2, "ARouter")
        }

        // The owner card opens only when an owner with a user code is seated.
        findViewById<ConstraintLayout>(R.id.role_line1).setOnClickListener {
            vipRoomOwner?.userCode?.let {
                val s = GsonUtils.toJson(vipRoomOwner)
                CenterPersonFragment.newInstance(s, rid, chatroomType)
                        .show(fragmentManager, "person")
            }

        }

        // Toggles the column list between a fixed 180 dp height when folded and wrap_content when
        // unfolded, swapping the icon to match.
        findViewById<ImageView>(R.id.img_fold).setOnClickListener {
            isFold = !isFold
            val lp = findViewById<RecyclerView>(R.id.rl_line).layoutParams
            if (isFold) {
                findViewById<ImageView>(R.id.img_fold).setImageResource(R.drawable.icon_fold)
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = DisplayUtil.dip2px(this, 180F)
                findViewById<RecyclerView>(R.id.rl_line).layoutParams = lp
            } else {
                findViewById<ImageView>(R.id.img_fold).setImageResource(R.drawable.icon_unfold)
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                findViewById<RecyclerView>(R.id.rl_line).layoutParams = lp
            }
        }
    }

    /**
     * Starts folded, matching the 180 dp height that getFleet applies when there are more than two
     * columns.
     */
    var isFold = true

    /**
     * Sets the mic button by priority: fleet member gets leave-fleet, VIP seat holder gets
     * leave-seat with broadcaster role and mic control, anyone else gets audience role with a
     * queue number or up-mic. Each call replaces the click listener, so the latest state decides
     * what a tap does.
     */
    fun judgeUpMicro() {

        var isInVipWaitList = false

        // Cleared on every call so the white ring appears only in the queued state.
        findViewById<TextView>(R.id.img_micro).background = null



        // The fleet branch leaves the RTC role and the mic control view as they were.
        if (isInCar) {
            findViewById<TextView>(R.id.img_micro).text = "下车"
            findViewById<TextView>(R.id.img_micro).setOnClickListener {
                // 下车
                leaveFleet()
            }
        } else if (isInVip) {
            // A VIP seat makes the user a broadcaster so their voice can be published.
            mRtcEngine?.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER)


            findViewById<TextView>(R.id.img_micro).text = "下麦"
            findViewById<ImageView>(R.id.img_micro_control).visibility = View.VISIBLE
            findViewById<TextView>(R.id.img_micro).setOnClickListener {
                val data = HashMap<String, Any>()
                val dataStr = SocketActionMaker.Builder()
                        .setAction("HonoredGuestQuit")
                        .setData(data)
                        .build()
                        .toJson()
                mSocket?.send(dataStr)

            }
            // 开麦
            if (imgMicroControl!!.isSelected()) {
                mRtcEngine?.muteLocalAudioStream(false)
            } else {
                mRtcEngine?.muteLocalAudioStream(true)
            }


        } else {
            findViewById<ImageView>(R.id.img_micro_control).visibility = View.GONE
            // Audience role, so nothing is published while the user is neither in a fleet nor
            // seated.
            mRtcEngine?.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE)
            // 未加入车队和vip
            mWaitList?.forEachIndexed { index, userEntity ->
                if (mUserCode == userEntity.userCode) {
                    isInVipWaitList = true
                    findViewById<TextView>(R.id.img_micro).text = (index + 1).toString()
                }
            }
            if (isInVipWaitList) {
                findViewById<TextView>(R.id.img_micro).setBackgroundResource(R.drawable.bg_circle_stroke_white)
                findViewById<TextView>(R.id.img_micro).setOnClickListener {
                    val s = GsonUtils.toJson(mWaitList)
                    BottomWaitListFragment.newInstance(s)
                            .show(supportFragmentManager, "waitList")
                }
            } else {
                findViewById<TextView>(R.id.img_micro).text = "上麦"
                findViewById<TextView>(R.id.img_micro).setOnClickListener {
                    BottomUpMicroFragment.newInstance(
                            roomUserEntity?.userName ?: "",
                            roomUserEntity?.userHeaderPic ?: ""
                    )
                            .show(supportFragmentManager, "upMicro")
                }
            }
        }
    }


    /**
     * Opens the gift sheet with the same target order as makeWholeList: owner first, then occupied
     * VIP seats, then fleet members. Muted users get a toast instead, and users who are not logged
     * in get nothing.
     */
    private fun sendGift() {
        val wholeVipList = arrayListOf<UserEntity>()
        if (isForbidden) {
            ToastManager.getInstance(this).showToast("您已被禁言")
        } else {
            vipList.forEach {
                // Empty seat placeholders have no user code and are skipped.
                if (it.userCode.isNotNull()) {
                    wholeVipList.add(it)
                }
            }

            fleetMemberList.forEach {
                if (it.userCode.isNotNull()) {
                    wholeVipList.add(it)
                }
            }

            vipRoomOwner?.let {
                // The owner is prepended so it is always the first target.
                wholeVipList.add(0, it)
            }

            val listStr = GsonUtils.toJson(wholeVipList)

            if (AppUtil.isLoginStatus(this)) {
                // 打开礼物框
                GitBottomFragment.newInstance(listStr, "", rid)
                        .show(supportFragmentManager, "gift")
            }
        }
    }

    /**
     * Publishes the current gift targets on the event bus. Example: owner O, VIP seats [A, empty,
     * B] and fleet [C] give [O, A, B, C]. Run after every seat-changing frame so an open gift
     * sheet can refresh its list.
     */
    fun makeWholeList() {
        val wholeVipList = arrayListOf<UserEntity>()

        vipList.forEach {
            if (it.userCode.isNotNull()) {
                wholeVipList.add(it)
            }
        }

        fleetMemberList.forEach {
            if (it.userCode.isNotNull()) {
                wholeVipList.add(it)
            }
        }

        vipRoomOwner?.let {
            wholeVipList.add(0, it)
        }
        // 跟新列表信息
        val params = hashMapOf<String, Any>()
        params["vipList"] = wholeVipList
        val event = BaseEvent.withType(EventConfig.CHAT_UPDATE_GIFT_LIST)
        event.params = params
        RxBusHelper.post(event)
    }

    /**
     * Asks the server to remove the user from mFleetId; the local state only changes when the next
     * type 20 frame arrives.
     */
    private fun leaveFleet() {
        val data = HashMap<String, Any>()
        data.apply {
            put("fleetId", mFleetId)
        }
        val dataStr = SocketActionMaker.Builder()
                .setAction("QuitFleet")
                .setData(data)
                .build()
                .toJson()
        mSocket?.send(dataStr)
    }


    /**
     * Base handling runs first; each case below turns a UI event into a socket action or
     * navigation.
     */
    override fun onEvent(event: BaseEvent) {
        super.onEvent(event)
        when (event.type) {
            // The event params are forwarded unchanged as the action data.
            EventConfig.CHAT_JOIN_FLEET -> {
                // 加入车队
                mSocket?.send(SocketActionMaker.Builder()
                        .setAction("JoinFleet")
                        .setData(event.params)
                        .build()
                        .toJson())
            }
            EventConfig.CHAT_SHOW_PERSON_IN_COMMENT -> {
                val data = event.params["user"] as UserEntity?

                data?.let {
                    // Tapping one's own name in the comments opens nothing.
                    if (mUserCode != it.userCode) {
                        val s = GsonUtils.toJson(data)
                        CenterPersonFragment.newInstance(s, rid, chatroomType)
                                .show(fragmentManager, "person")

                    }
                }
            }
            EventConfig.CHAT_QUIT_WAIT -> {
                val data = HashMap<String, Any>()
                val dataStr = SocketActionMaker.Builder()
                        .setAction("DownMicrophone")
                        .setData(data)
                        .build()
                        .toJson()
                mSocket?.send(dataStr)
            }
            EventConfig.CHAT_CLOSE_ROOM -> {
                finish()
            }

            EventConfig.CHAT_CLICK_UP_MICRO -> {
                // 上麦
                val data = HashMap<String, Any>()
                val dataStr = SocketActionMaker.Builder()
                        .setAction("UpMicrophone")
                        .setData(data)
                        .build()
                        .toJson()
                mSocket?.send(dataStr)
            }
            EventConfig.CHAT_SEND_GIFT_REQUEST_SUCCESS -> {
                val gift = event.params["gift"] as SendGiftEntity?
                gift?.let {
                    val data = HashMap<String, Any>()
                    // Without an order number the SendGift action is still sent, with empty data.
                    gift.orderNo?.let {
                        data["orderNo"] = it
                    }
                    mSocket?.send(SocketActionMaker.Builder()
                            .setAction("SendGift")
                            .setData(data)
                            .build()
                            .toJson())
                }
            }
            // Acts only after a type 21 switch. The flag is cleared first so a repeated event does
            // not navigate twice, and the room opens after a random 100 to 300 ms delay.
            EventConfig.COMMON_REAL_LEAVE_CHANNEL -> {
                LogUtil.e("Douyou", "receive real chatroom leave")
                if (needSwitchChannel) {
                    needSwitchChannel = false
                    dialog?.showLoading()
                    val randoms = (100L..300L).random()
                    Handler().postDelayed({
                        dialog?.hideLoading()
                        openFleetRoom()
                    }, randoms)
                }
            }
        }
    }

    /**
     * Opens the new room with the old room id passed as origId, then closes this screen.
     */
    fun openFleetRoom() {
        System.out.println("COMMON_REAL_LEAVE_CHANNEL")
        NavRouter.getInstance()
                .withInt("rid", tempRoomId)
                .withInt("origId", rid)
                .toUri(this, Uri.parse("/chat/peron/fleet/room"), false, 2, "ARouter")
        finish()
    }

    /**
     * Returns "x;y", the screen position of the user's seat avatar, checking fleet columns, then
     * VIP seats, then the owner, with later matches overwriting earlier ones. It returns "" when
     * no visible avatar was found. Otherwise it adds at most one overlay per position key: a wave
     * ring for voice, or a face image.
     */
    override fun findLocation(userCode: String?, isVoice: Boolean): String {
        var location = ""

        val startLocation = IntArray(2)
        // 车队麦序
        for (i in 0 until list.size) {
            val columnList = list[i].list
            if (columnList != null && columnList.isNotEmpty()) {
                for (testColumn in 0 until columnList.size) {
                    if (columnList[testColumn].member?.userCode == userCode) {
                        // Only visible view holders are found; a seat scrolled off screen leaves
                        // the location unset.
                        val rowHolder = findViewById<RecyclerView>(R.id.rl_line).findViewHolderForAdapterPosition(i)

                        rowHolder?.let {
                            val fleetList = rowHolder.itemView.findViewById<RecyclerView>(R.id.list_fleet)

                            fleetList?.let {
                                val actualHolder = fleetList.findViewHolderForAdapterPosition(testColumn)

                                actualHolder?.itemView?.findViewById<ImageView>(R.id.bg_potrait)?.getLocationOnScreen(startLocation)
                                location = "${startLocation[0]};" +
                                        "${startLocation[1]}"

                            }
                        }
                        // This break exits only the seat loop; the remaining columns are still
                        // scanned.
                        break
                    }

                }
            }
        }
        // VIP麦序
        for (i in 0 until vipList.size) {
            val vip = vipList[i]
            if (vip.userCode == userCode) {
                val actualHolder = findViewById<RecyclerView>(R.id.rl_vip)
                        .findViewHolderForAdapterPosition(i)
                actualHolder?.itemView?.findViewById<ImageView>(R.id.bg_potrait)?.getLocationOnScreen(startLocation)
                location = "${startLocation[0]};${startLocation[1]}"
            }
        }

        if (vipRoomOwner?.userCode == userCode) {
            // 房主
            findViewById<ImageView>(R.id.bg_potrait).getLocationOnScreen(startLocation)
            location = "${startLocation[0]};${startLocation[1]}"
        }

        // An untouched (0, 0) array means no avatar was located, so an avatar truly at the screen
        // origin is also treated as missing.
        if (startLocation[0] == 0 && startLocation[1] == 0) {
            // 未获取到头像位置
            location = ""
        } else {
            if (isVoice) {
                // 语音提醒
                if (positionWaveMap.containsKey(location)) {
                    // 已存在
                    val view = positionWaveMap[location]
                } else {
                    val faceView = CircleWaveView(this)
                    val circleMaxWidth = 60F
                    // The 60 dp ring is centred on a 55 dp avatar by shifting 2.5 dp up and left.
                    // Example: on a 2x density screen an avatar at (100, 400) px gives margins of
                    // about (95, 395).
                    val offset = (circleMaxWidth - 55) / 2F
                    val lp = FrameLayout.LayoutParams(
                            DisplayUtil.dip2px(this, circleMaxWidth),
                            DisplayUtil.dip2px(this, circleMaxWidth)
                    )
                    lp.leftMargin = startLocation[0] - DisplayUtil.dip2px(this, offset)
                    lp.topMargin = startLocation[1] - DisplayUtil.dip2px(this, offset)

                    faceView.layoutParams = lp

                    positionWaveMap[location] = faceView
                    findViewById<FrameLayout>(R.id.fl_custom_face).addView(faceView)
                }

            } else {
                // 表情
                if (positionFaceMap.containsKey(location)) {
                    // 已存在
                    val view = positionFaceMap[location]
                } else {
                    // The face image is 52 dp and sits at the avatar's top-left corner, with zero
                    // offset.
                    val faceView = ImageView(this)
                    val lp = FrameLayout.LayoutParams(
                            DisplayUtil.dip2px(this, 52F),
                            DisplayUtil.dip2px(this, 52F)
                    )
                    lp.leftMargin = startLocation[0] + DisplayUtil.dip2px(this, 0F)
                    lp.topMargin = startLocation[1] + DisplayUtil.dip2px(this, 0F)

                    faceView.layoutParams = lp

                    positionFaceMap[location] = faceView
                    findViewById<FrameLayout>(R.id.fl_custom_face).addView(faceView)
                }
            }
        }
        // The key returned is the same string used for positionWaveMap and positionFaceMap.
        return location
    }

}
