/*
 * Runs a voice chat room screen that ties three channels together: an RTC engine for voice, an IM
 * group for chat text and face messages, and an OkHttp WebSocket for room actions such as seat
 * changes and heartbeats. initData reads the room id, lets the subclass load its own state and
 * room info, starts the RTC engine and joins the voice channel, then creates the gift queue.
 * initView binds each item type on the shared mItems list and wires the input bar, face panel,
 * gift banners and welcome banners. Incoming chat, gifts and updates are appended to mItems and
 * shown through updateAdapter, while face, gift and voice-wave effects are drawn over seat views
 * that subclasses map through findLocation and the two position maps. leaveRoom tears all three
 * channels down and clears the shared maps.
 */
package com.allevio.module_chat_room.chatroom

import android.annotation.SuppressLint
import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.dratavia.uikit.dialog.MultiChoiceDialog
import com.allevio.module_chat_room.BottomOnlinePersonFragment
import com.allevio.module_chat_room.R
import com.allevio.module_chat_room.SocketActionMaker
import com.allevio.module_chat_room.model.ChatCustomFaceEntity
import com.allevio.module_chat_room.model.ChatSysAnnounceEntity
import com.allevio.module_chat_room.model.ChatUpdateEntity
import com.allevio.module_chat_room.model.ChatWelcomeEntity
import com.allevio.module_chat_room.model.ChatWelcomeGiftEntity
import com.allevio.module_chat_room.model.KickOutEntity
import com.allevio.module_chat_room.model.RoomInfoEntity
import com.allevio.module_chat_room.model.SendGiftEntity
import com.allevio.module_chat_room.tuikit.KaiFaceFragment
import com.allevio.module_chat_room.utils.AnimUtils
import com.allevio.module_chat_room.utils.NumAnim
import com.allevio.module_chat_room.viewbinder.ChatListAnnounceItemViewBinder
import com.allevio.module_chat_room.viewbinder.ChatListCustomFaceItemViewBinder
import com.allevio.module_chat_room.viewbinder.ChatListSendGiftItemViewBinder
import com.allevio.module_chat_room.viewbinder.ChatListUpdateItemViewBinder
import com.allevio.module_chat_room.viewbinder.ChatListWelcomeItemViewBinder
import com.allevio.module_chat_room.widget.CircleWaveView
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.activity.AndroidBug5497Workaround
import com.allevio.module_common_business.config.ApplicationStatusConfig
import com.allevio.module_common_business.config.CommonConfig
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.KeyboardManager
import com.allevio.module_common_business.utils.StatusBarUtil
import com.allevio.module_common_business.widget.KaiMultiChoiceDialog
import com.allevio.module_common_business.widget.floatView.FloatActionController
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMFaceElem
import com.tencent.imsdk.TIMGroupManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog
import com.zhangyf.gift.RewardLayout
import io.agora.rtc.RtcEngine
import java.io.File
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import android.graphics.drawable.Animatable
import android.os.CountDownTimer
import android.view.animation.Animation
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.dratavia.platform.network.NetworkManager
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.facebook.stetho.common.LogUtil as StethoLogUtil

/**
 * 聊天室基类 activity
 */
abstract class BaseChatActivity : BaseKaiheiActivity(), KeyboardManager.onKeyboardStatueListener {

    var roomBoss: UserEntity? = null

    var vipRoomOwner: UserEntity? = null

    var roomUserEntity: UserEntity? = null

    /**
     * Collection state of the room: 0 means not collected and any other value means collected.
     * initCollectStatus seeds it, and CollectClickListener flips it between 0 and 1 only after the
     * server call succeeds.
     */
    var mIscCollect = 0

    var roomName: String? = null

    var txtFakeComment: TextView? = null

    var rlBottomCommit: LinearLayout? = null

    var imgLeft: ImageView? = null

    var txtSend: TextView? = null

    var editComment: EditText? = null

    var imgEmojiSend: ImageView? = null

    var moreGroup: RelativeLayout? = null

    var imgQuitRoom: ImageView? = null

    var imgMicroControl: ImageView? = null

    var imgBigEffect: SimpleDraweeView? = null

    var faceCustomView: FrameLayout? = null

    var rlComment: RecyclerView? = null

    var imgNotice: ImageView? = null

    var llRoomStauts: LinearLayout? = null

    var txtRoomNum: TextView? = null

    var chatroomType = 0

    //进入房间还是退出房间的时候
    var isUserQuit = false

    /**
     * Room id read from the "rid" intent extra, defaulting to 0. It is mirrored into
     * CommonConfig.currrentRoomId, which leaveRoom resets to -1.
     */
    var rid = 0

    //房间token
    var mChannelKey: String? = null

    //房间名称
    var mChannel: String? = null

    //第几次重连webSocket
    var wsFailTimes = 0

    /**
     * IM login signature, passed with mUserCode to the IM SDK login in loginIm.
     */
    var mUserSign: String? = null

    /**
     * Own user code. It is the IM login id, the fallback RTC uid (parsed with toInt, so it must be
     * numeric), the id compared against kick-out targets, and onBackPressed finishes the screen
     * when it is null or empty.
     */
    var mUserCode: String? = null

    var isInBoss = false

    var isInVip = false

    var rootLayout: ViewGroup? = null

    /**
     * Paired with isSocketRealClosed in onClosed: the "really left" event is posted only when both
     * are true, and both are then reset to false.
     */
    var isChannelRealLeaved: Boolean = false

    var isSocketRealClosed: Boolean = false

    private var mFragmentManager: FragmentManager? = null

    var needSwitchChannel: Boolean = false

    /**
     * Group conversation used by sendComment. It is assigned once joinTIMGroup gets an answer, on
     * success and on failure alike; while it is null, sendComment sends nothing.
     */
    internal var mConversation: TIMConversation? = null

    /**
     * Serial queue for full-screen gift effects, created as the last step of initData;
     * showGiftAnimation reaches it through a safe call, so gifts arriving before then skip the big
     * effect.
     */
    internal var giftBasket: ActionBasket<SendGiftEntity>? = null

    var llBoard: LinearLayout? = null

    /**
     * The setter's JVM name is changed so that the explicit setJoinVoiceRoomSuccess below can
     * exist without a platform declaration clash; both paths write the same field.
     */
    @set:JvmName("joinVoiceRoomSuccessProperty")
    var joinVoiceRoomSuccess :Boolean = false
    fun setJoinVoiceRoomSuccess(success: Boolean) { joinVoiceRoomSuccess = success }

    /**
     * Receives each WebSocket text frame as Message.obj and also drives heartBeatRunnable. It is
     * open so subclasses can supply it; leaveRoom nulls it, after which frames are dropped and the
     * heartbeat stops reposting.
     */
    open var mWebSocketHandler: Handler? = null

    var flWelcomGiftLayout: View? = null

    var flWelcomLayout: View? = null

    var llgiftcontent: RewardLayout? = null

    private var mFaceFragment: KaiFaceFragment? = null

    /**
     * 10 * 1000 = 10 000 ms between heartbeat checks.
     */
    val HEART_BEAT_RATE = 10 * 1000L//每隔10秒进行一次对长连接的心跳检测

    var sysAnnonce: ChatSysAnnounceEntity? = null

    /**
     * Wall-clock time of the last heartbeat sent. It starts at 0, so the first heartBeatRunnable
     * run always sends.
     */
    private var sendTime: Long = 0

    var llWelComeContent: RewardLayout? = null

    /**
     * Same JVM-name pattern as joinVoiceRoomSuccess; noticeBoard is the text shown by the notice
     * dialog opened from imgNotice.
     */
    @set:JvmName("noticeBoardProperty")
    var noticeBoard: String? = null
    fun setNoticeBoard(notice: String?) { noticeBoard = notice }

    private var takeService: ExecutorService? = null

    /**
     * Adapter whose backing list is mItems (assigned in initView), so adding to mItems and calling
     * updateAdapter is how anything reaches the chat list.
     */
    var mAdapter = MultiTypeAdapter()

    @Volatile
    var mItems = Items()

    open var mRoomInfo : RoomInfoEntity ?= null

    val LOG_TAG: String = javaClass.simpleName

    /**
     * Seat overlay views keyed by the location string that findLocation returns. Face and gift
     * effects look a view up here, show it for 2 s, then remove it from faceCustomView and drop
     * the entry.
     */
    var positionFaceMap = ConcurrentHashMap<String, View?>()

    /**
     * Voice-wave views keyed the same way; displayWaveInSeat only shows or removes entries and
     * never creates them.
     */
    var positionWaveMap = ConcurrentHashMap<String, CircleWaveView?>()

    /**
     * Input states held in currentState: 0 means the soft keyboard is up, -1 means no input panel,
     * 2 means the face panel is shown.
     */
    private var STATE_SOFT_INPUT = 0

    internal val STATE_NONE_INPUT = -1

    internal val STATE_FACE_INPUT = 2

    //是否被禁言
    @get:JvmName("isForbiddenProperty")
    var isForbidden = false
    /**
     * Explicit getter paired with the renamed property getter above, so Java and Kotlin callers
     * both get isForbidden().
     */
    fun isForbidden() = isForbidden

    /**
     * Written by the touch, send and face-toggle handlers; onHideKeyboard reads it to tell a plain
     * keyboard close from a switch to the face panel.
     */
    @set:JvmName("currentStateProperty")
    var currentState = STATE_NONE_INPUT
    fun setCurrentState(state: Int) { currentState = state }

    /**
     * Registered on rootLayout in initView and unregistered in leaveRoom; it reports keyboard
     * changes through onShowKeyboard and onHideKeyboard.
     */
    internal var mKeyboardManager: KeyboardManager = KeyboardManager()
    /**
     * The engine instance
     */
    var mRtcEngine: RtcEngine? = null

    var mOkHttpClient: OkHttpClient? = null

    var mSocketToken: String? = null

    var mSocket: WebSocket? = null

    var mSocketHost: String? = null

    /**
     * Reset to true whenever room info must be loaded again: on a new intent and on login and
     * logout events.
     */
    var doLoginFirst = true

    /**
     * Event callback object handed to RtcEngine.create in initializeAgoraEngine.
     */
    private val mRtcEventHandler = RtcEventHandler(this)

    /**
     * Request code that onRequestPermissionsResult matches for the record-audio permission.
     */
    private val PERMISSION_REQ_ID_RECORD_AUDIO = 22

    /**
     * Self-reposting heartbeat loop on mWebSocketHandler. Each run sends {"ping":"pong"} only if
     * at least HEART_BEAT_RATE has passed since sendTime; e.g. with sendTime 0 the first run sends
     * at once, and a run 9 s after a send skips and simply reposts.
     */
    val heartBeatRunnable: Runnable = object : Runnable {
        override fun run() {
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                mSocket?.send(heartbeatPayload())//长连接保持连接状态！
                sendTime = System.currentTimeMillis()
            }
            // The repost is unconditional, so the loop ends only when leaveRoom removes the
            // callback and nulls the handler.
            mWebSocketHandler?.postDelayed(this, HEART_BEAT_RATE)
        }
    }

    /**
     * Runs the suspending RTC sign refresh on commonScope; ErrorRunnable calls this when the voice
     * token has expired.
     */
    internal fun refreshRTCSign() {
        commonScope.launch {
            refreshRtcSign()
        }
    }

    fun showUpGradeInfo(data: String) {
    }

    /**
     * Parses a JSON array of gifts and sends each one three ways: into the chat list, into the
     * big-effect queue and into the combo banner. A null parse result skips everything; otherwise
     * the adapter is refreshed once after the loop rather than once per gift.
     */
    fun showGiftAnimation(data: String) {
        val giftList = GsonUtils.fromJsonArray(data, SendGiftEntity::class.java)
        giftList?.apply {
            for (gift in this) {
                mItems.add(gift)
                giftBasket?.putGift(gift)
                llgiftcontent?.put(gift)
            }
            updateAdapter()
        }
    }

    /**
     * Sets the icon from the given state and attaches a click listener that toggles collection
     * through the server.
     */
    fun initCollectStatus(imgCollect: ImageView, isCollect: Int) {
        mIscCollect = isCollect
        if (mIscCollect == 0) {
            imgCollect.setImageResource(R.drawable.icon_favorite)
        } else {
            imgCollect.setImageResource(R.drawable.icon_favorite_done)
        }
        imgCollect.setOnClickListener(CollectClickListener(this, imgCollect))
    }

    private fun leaveChannel() {
        mRtcEngine?.leaveChannel()
    }

    internal fun onRemoteUserLeft(uid: Int, reason: Int) {
    }

    /**
     * 0xFFFFFFFF.toInt() is -1, so the AND leaves uid unchanged; %d then prints it as a signed
     * int, so uids above Int.MAX_VALUE appear negative.
     */
    internal fun onRemoteUserVoiceMuted(uid: Int, muted: Boolean) {
        LogUtil.e(
            LOG_TAG,
            String.format(Locale.US, "user %d muted or unmuted %b", uid and 0xFFFFFFFF.toInt(), muted)
        )
    }

    /**
     * Tears the room down in order: quits the IM group (asynchronously), sends seat-quit and
     * QuitRoom actions while the socket is still open, unregisters the keyboard listener, leaves
     * and destroys the RTC engine, closes the socket, stops the heartbeat, drops the client and
     * handler, removes the IM listener, and clears the shared maps.
     */
    fun leaveRoom() {
        mChannel?.let {
            TIMGroupManager.getInstance().quitGroup(it, object : TIMCallBack {
                override fun onSuccess() {
                    LogUtil.d(LOG_TAG, "IMLOG:quit group  success")
                }

                override fun onError(p0: Int, p1: String?) {
                    LogUtil.e(LOG_TAG, "IMLOG:quit group fail code is $p0 msg is: $p1")
                }
            })
        }
        // The seat actions go through executeAction, which is skipped with a toast while
        // isForbidden is true. They are sent before the socket closes.
        quitBossSeat()
        quitFMGoldSeat()
        quitFMNormalSeat()
        val data = HashMap<String, Any>()
        val dataStr =
            SocketActionMaker.Builder().setAction("QuitRoom").setData(data).build().toJson()
        // QuitRoom goes out with an empty data map; like executeAction, nothing is sent when
        // mSocket is null.
        mSocket?.send(dataStr)
        mKeyboardManager.unRegister()
        leaveChannel()
        // After the static destroy, mRtcEngine is set to null; onDestroy reads that null as "room
        // already left" and skips a second leaveRoom.
        RtcEngine.destroy()
        mRtcEngine = null
        ApplicationStatusConfig.isExecutedChatRoomBack = false
        // Normal-closure code 1000; onClosed will later set isSocketRealClosed.
        mSocket?.close(1000, "quit room")
        mWebSocketHandler?.removeCallbacks(heartBeatRunnable)
        mOkHttpClient = null
        mWebSocketHandler = null
        TIMManager.getInstance().removeMessageListener(timListener)
        mUserLevelMap.clear()
        positionFaceMap.clear()
        positionWaveMap.clear()
        // -1 marks that no room is current.
        CommonConfig.currrentRoomId = -1
    }

    override fun finish() {
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.e(LOG_TAG, "Douyou:ChatRoomPage Destroy")
        // A live engine means leaveRoom has not run yet, e.g. the screen was destroyed without the
        // quit option.
        if (mRtcEngine != null) {
            leaveRoom()
        }
    }

    /**
     * Clears the mic button's selected state and mutes the local stream without changing the
     * client role; used when minimizing and when the app goes to the desktop.
     */
    fun muteMicroPhone() {
        imgMicroControl?.isSelected = false
        mRtcEngine?.muteLocalAudioStream(true)
    }

    /**
     * Toggles the mic button. Selecting it also asks for the record-audio permission if needed,
     * and the grant or denial arrives in onRequestPermissionsResult. The selected state picks
     * client role 1 and an unmuted stream; the unselected state picks role 2 and a muted stream.
     */
    fun onLocalAudioMuteClicked(view: View) {
        val iv = view as ImageView
        if (iv.isSelected) {
            iv.isSelected = false
        } else {
            iv.isSelected = true
            checkSelfPermission("android.permission.RECORD_AUDIO", PERMISSION_REQ_ID_RECORD_AUDIO)
        }
        if (iv.isSelected) {
            mRtcEngine?.setClientRole(1)
        } else {
            mRtcEngine?.setClientRole(2)
        }
        mRtcEngine?.muteLocalAudioStream(!iv.isSelected)
    }

    /**
     * Toggles the speakerphone. The selected icon is tinted with colorPrimary in MULTIPLY mode,
     * and the engine follows the same selected flag.
     */
    fun onSwitchSpeakerphoneClicked(view: View) {
        val iv = view as ImageView
        if (iv.isSelected) {
            iv.isSelected = false
            iv.clearColorFilter()
        } else {
            iv.isSelected = true
            iv.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY)
        }
        mRtcEngine?.setEnableSpeakerphone(view.isSelected)
    }

    fun onEncCallClicked(view: View) {
        finish()
    }

    /**
     * Creates the RTC engine with the app id from resources and this activity's event handler,
     * starting in role 2. Any exception is logged and rethrown as a RuntimeException, so a failed
     * init ends the app rather than leaving a room without voice.
     */
    private fun initializeAgoraEngine() {
        try {
            mRtcEngine = RtcEngine.create(baseContext, getString(R.string.agora_app_id), mRtcEventHandler)
            mRtcEngine?.let {
                it.setChannelProfile(1)
                it.setClientRole(2)
                it.adjustRecordingSignalVolume(100)
                it.setAudioProfile(2, 3)
                // Engine log goes to <external storage>/<package name>/log/agora-rtc.log.
                it.setLogFile("${Environment.getExternalStorageDirectory()}${File.separator}$packageName/log/agora-rtc.log")
                // Volume reports every 300 ms with smoothing 3 and voice-activity detection on.
                it.enableAudioVolumeIndication(300, 3, true)
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, Log.getStackTraceString(e))
            throw RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e))
        }
    }

    /**
     * Minimizes the room: posts CHAT_MINSIZE with rid, title, cover and type, then moves the task
     * to the back. The event and task move happen only when mRoomInfo is loaded; muting and hiding
     * the input always happen.
     */
    fun minimumRoom() {
        val event = BaseEvent.withType(EventConfig.CHAT_MINSIZE)
        val params = HashMap<String, Any?>()
        params["rid"] = rid
        // Marks the room as running in the background; onResume clears it, and a logout event
        // while it is set leaves the room entirely.
        ApplicationStatusConfig.isExecutedChatRoomBack = true
        mRoomInfo?.let {
            if (it.title != null) {
                params["title"] = it.title
            }
            if (it.coverImg != null) {
                params["cover"] = it.coverImg
            }
            params["chatroomType"] = it.chatroomType
            event.params = params
            RxBusHelper.post(event)
            moveTaskToBack(true)
        }
        muteMicroPhone()
        currentState = STATE_NONE_INPUT
        hideInputLayout()
        hideKeyboard()
    }

    /**
     * Back always minimizes; when there is no user code the screen is also finished.
     */
    override fun onBackPressed() {
        minimumRoom()
        if (mUserCode.isNullOrEmpty()) {
            finish()
        }
    }

    /**
     * Joins the voice channel only with a non-empty token, a non-empty channel and a uid. The
     * empty and placeholder tokens are turned into null, which then fails the token check, so no
     * join is attempted with them. A logged-in user's code overrides mUserCode as the uid.
     */
    private fun joinChannel() {
        if (TextUtils.equals(mChannelKey, "") || TextUtils.equals(mChannelKey, "#YOUR ACCESS TOKEN#")) {
            mChannelKey = null
        }
        var uid: Int? = mUserCode?.toInt()
        if (UserInfoHelper.isLogin()) {
            UserInfoManager.INSTANCE.readUserVo()?.let {
                uid = it.userCode.toInt()
            }
        }
        mRtcEngine?.enableWebSdkInteroperability(true)
        if (!mChannelKey.isNullOrEmpty()) {
            if (!mChannel.isNullOrEmpty()) {
                uid?.let {
                    mRtcEngine?.joinChannel(mChannelKey, mChannel, "Extra Optional Data", it)
                }
                LogUtil.d(LOG_TAG, "join voice room processing.Channel is $mChannel")
            }
        }
    }

    fun initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine()
        joinChannel()
    }

    /**
     * Returns true if the permission is already granted; otherwise it starts a request and returns
     * false, and the answer comes later through onRequestPermissionsResult.
     */
    fun checkSelfPermission(permission: String, requestCode: Int): Boolean {
        Log.i(LOG_TAG, "checkSelfPermission $permission $requestCode")
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
            return false
        }
        return true
    }

    /**
     * For the record-audio code, a grant re-runs engine setup, joins the channel and reloads room
     * info; a denial or an empty result shows a toast and finishes the screen. Other request codes
     * are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Log.i(LOG_TAG, "onRequestPermissionsResult " + grantResults.firstOrNull() + " " + requestCode)
        if (requestCode == PERMISSION_REQ_ID_RECORD_AUDIO) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initAgoraEngineAndJoinChannel()
                getRoomInfo()
            } else {
                showLongToast("No permission for android.permission.RECORD_AUDIO")
                finish()
            }
        }
    }

    fun showLongToast(msg: String) {
        runOnUiThread {
            Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds the heartbeat body, the JSON object {"ping":"pong"}.
     */
    private fun heartbeatPayload(): String {
        val mapHead = HashMap<String, String>()
        mapHead["ping"] = "pong"
        val jsonHead = GsonUtils.toJson(mapHead)
        Log.e("TAG", "heartbeatPayload: $jsonHead")
        return jsonHead
    }

    //接收服务器的Message
    val timListener: TIMMessageListener =
        TIMMessageListener {
            LogUtil.d(LOG_TAG, "received new message")
            it?.apply {
                forEach {
                    val conversation = it.conversation
                    if (conversation.type == TIMConversationType.System) {
                        return@forEach
                    }
                    val userCode = it.sender
                    val chatComment = ChatCustomFaceEntity()
                    val userInfo = mUserLevelMap[userCode]
                    chatComment.userInfo = userInfo
                    chatComment.message = it
                    mItems.add(chatComment)
                    displayVipCustomFace(chatComment)
                }
                updateAdapter()
            }
            return@TIMMessageListener true
        }

    /**
     * Loads the current member list on commonScope through CurrentUserListLoader.
     */
    fun getCurrentUserList() {
        commonScope.launch {
            CurrentUserListLoader(this@BaseChatActivity).load()
        }
    }

    //登陆腾讯IM
    internal fun loginIm() {
        //添加消息接收的监听
        TIMManager.getInstance().addMessageListener(timListener)
        // The listener was added before login, so messages delivered right after login are not
        // missed. On success the group is resolved by handleMessage; on failure the IM sign is
        // refreshed.
        TIMManager.getInstance().login(mUserCode, mUserSign, object : TIMCallBack {
            override fun onSuccess() {
                LogUtil.d(LOG_TAG, "IMLOG:IM login success")
                handleMessage()
            }

            override fun onError(p0: Int, p1: String?) {
                LogUtil.d(LOG_TAG, "IMLOG:IM login fail code is $p0 msg is: $p1")
                refreshImSign()
            }
        })
    }

    private fun refreshImSign() {
        commonScope.launch {
            refreshImSign(this@BaseChatActivity)
        }
    }

    /**
     * Resolves the IM group for mChannel: a null channel goes straight to group creation;
     * otherwise the group is queried, an empty result leads to creating it with that id, and any
     * other result leads to joining it. A failed query is only logged, so mConversation stays
     * unset.
     */
    private fun handleMessage() {
        val groupId = mChannel

        if (null == groupId) {
            createTIMGroup(groupId)
        } else {
            //查询群信息
            TIMGroupManager.getInstance()
                .getGroupInfo(
                    listOf(groupId),
                    object : TIMValueCallBack<List<TIMGroupDetailInfoResult>> {
                        override fun onSuccess(
                            list: List<TIMGroupDetailInfoResult>
                        ) {
                            LogUtil.d(LOG_TAG, "query groupInfo success")
                            if (list.isEmpty()) {
                                createTIMGroup(groupId)
                            } else {
                                joinTIMGroup(groupId)
                            }
                        }

                        override fun onError(p0: Int, p1: String?) {
                            LogUtil.e(LOG_TAG, "IMLOG:query groupInfo fail code is $p0 msg is $p1")
                        }
                    })
        }
    }

    /**
     * Creates a "ChatRoom" group named after the room id; on success the id the server returns
     * replaces mChannel and is joined right away.
     */
    private fun createTIMGroup(groupId: String?) {
        val groupParams = TIMGroupManager.CreateGroupParam("ChatRoom", rid.toString())
        groupParams.setGroupId(groupId)
        //创建群组
        TIMGroupManager.getInstance()
            .createGroup(groupParams, object : TIMValueCallBack<String> {
                override fun onSuccess(p0: String) {
                    LogUtil.d(LOG_TAG, "IMLOG: create group success")
                    mChannel = p0
                    joinTIMGroup(p0)
                }

                override fun onError(p0: Int, p1: String?) {
                    LogUtil.e(LOG_TAG, "IMLOG:create group fail errorCode is $p0 msg is : $p1 ")
                }
            })
    }

    /**
     * The conversation object is taken in both callbacks, so sendComment has a target even when
     * the join request reports an error.
     */
    private fun joinTIMGroup(groupId: String?) {
        TIMGroupManager.getInstance().applyJoinGroup(groupId, "join room", object : TIMCallBack {
            override fun onError(p0: Int, p1: String?) {
                LogUtil.e(LOG_TAG, "IMLOG:join room fail code is $p0 msg is :$p1")
                mConversation = TIMManager.getInstance()
                    .getConversation(TIMConversationType.Group, groupId)
            }

            override fun onSuccess() {
                LogUtil.d(LOG_TAG, "IMLOG:join room group success")
                mConversation = TIMManager.getInstance()
                    .getConversation(TIMConversationType.Group, groupId)
            }
        })
    }

    /**
     * Sender info keyed by user code. It labels chat entries, decides whether a sent comment is
     * echoed locally, and is serialised for the online-member sheet; leaveRoom clears it.
     */
    var mUserLevelMap = HashMap<String, UserEntity>()

    /**
     * Entries without a user code are skipped; a later entity with the same code replaces the
     * earlier one.
     */
    fun addUserLevelEntity(info: UserEntity) {
        if (null != info.userCode) {
            mUserLevelMap[info.userCode!!] = info
        }
    }

    //顶端公屏消息
    fun sendComment(text: String) {
        val msg = TIMMessage()

        val elem = TIMTextElem()
        elem.text = text
        msg.addElement(elem)
        if (isForbidden) {
            ToastManager.getInstance(this).showToast("您已被禁言")
        } else {
            mConversation?.sendMessage(msg, object : TIMValueCallBack<TIMMessage> {
                override fun onError(p0: Int, p1: String?) {
                    LogUtil.e(LOG_TAG, "send message fail")
                }

                override fun onSuccess(p0: TIMMessage?) {
                    LogUtil.e(LOG_TAG, "send message success")
                    p0?.apply {
                        val userCode = this.sender

                        val chatComment = ChatCustomFaceEntity()

                        if (mUserLevelMap.containsKey(userCode)) {
                            val userInfo = mUserLevelMap[userCode]
                            chatComment.userInfo = userInfo
                            chatComment.message = this
                            mItems.add(chatComment)
                            updateAdapter()
                        } else {
                            LogUtil.e(LOG_TAG, "不包含该用户" + userCode)
                        }
                    }
                }
            })
        }
    }

    /**
     * Full refresh of the list followed by a jump to the newest (last) item.
     */
    fun updateAdapter() {
        mAdapter.notifyDataSetChanged()
        rlComment?.scrollToPosition(mAdapter.itemCount - 1)
    }

    /**
     * 弹出编辑键盘
     */
    fun openKeyboard() {
        // toggleSoftInput flips the keyboard state rather than forcing it open, so it is called
        // just after the edit box gains focus.
        val imm =
            this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun startWs() {

        val mWsUrl = "wss://$mSocketHost/?sToken=$mSocketToken"

        this.mOkHttpClient = OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
            .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
            .build()
        val request = Request.Builder().url(mWsUrl).build()
        val listener1 = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                LogUtil.d(LOG_TAG, "webSocket open")
                mSocket = webSocket
                // First frame after the connection opens, sent before any room action.
                mSocket?.send("{\"action\":\"1\"}")
            }

            // Answers the server's close with code 1000 and drops the reference, so later sends
            // through mSocket become no-ops.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                LogUtil.d("Douyou", "webSocket close")
                mSocket?.apply {
                    this.close(1000, "886")
                    mSocket = null
                }
            }

            // Runs on OkHttp's thread; the frame is posted to mWebSocketHandler so it is handled
            // on that handler's thread, and it is dropped if the handler is already null.
            override fun onMessage(webSocket: WebSocket, text: String) {
                val message = Message.obtain()
                message.obj = text

                mWebSocketHandler?.sendMessage(message)
                LogUtil.d(LOG_TAG, "wsStr is :$text")
            }

            // Each failure bumps wsFailTimes. Only the third failure goes through doReconnet on
            // the UI thread; failures 1 and 2 call startWs again directly, and since the check is
            // for equality, failure 4 and later also call startWs.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                t.printStackTrace()
                wsFailTimes++
                LogUtil.d(LOG_TAG, "ws open fail, the times is: $wsFailTimes")
                if (wsFailTimes == 3) {
                    doReconnet()
                } else {
                    startWs()
                }
            }

            // Sets the socket half of the leave pair; if the channel half was already set, the
            // common "really left" event is posted and both flags start over.
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                isSocketRealClosed = true
                //都离开，要post一个eventbus
                if (isChannelRealLeaved && isSocketRealClosed) {
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_REAL_LEAVE_CHANNEL))
                    isChannelRealLeaved = false
                    isSocketRealClosed = false
                }
            }
        }

        mOkHttpClient?.newWebSocket(request, listener1)
        // shutdown lets the already enqueued connect task run but makes this client's executor
        // refuse new calls, so each retry builds a new client in startWs.
        mOkHttpClient?.dispatcher()?.executorService()?.shutdown()
    }

    /**
     * Posts ReconnectRunnable to the UI thread.
     */
    private fun doReconnet() {
        runOnUiThread(ReconnectRunnable(this))
    }

    /**
     * Order matters: rid and the current-room id come first because everything after may use them,
     * initChildData runs before getRoomInfo so subclass state exists, and the gift basket is
     * created last.
     */
    override fun initData() {
        rid = getIntentDelegate().getIntExtra("rid", 0)
        CommonConfig.currrentRoomId = rid
        takeService = Executors.newFixedThreadPool(1)
        initChildData()
        getRoomInfo()
        initAgoraEngineAndJoinChannel()
        giftBasket = (GiftActionBasket(this))
    }

    /**
     * Refreshes the room id and flags for the new intent; room info is not reloaded here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        rid = getIntentDelegate().getIntExtra("rid", 0)
        doLoginFirst = true
        CommonConfig.currrentRoomId = rid
    }

    /**
     * Back in the foreground, so the room is no longer marked as minimized.
     */
    override fun onResume() {
        super.onResume()
        ApplicationStatusConfig.isExecutedChatRoomBack = false
        ApplicationStatusConfig.needRestore = false
    }

    override fun getLayoutId(): Int = returnLayoutId()

    /**
     * Sets up full-screen layout with a resizing soft-input mode, binds item types to view
     * binders, looks up views, places the welcome overlays, and wires every click, touch and
     * editor listener.
     */
    override fun initView() {
        StatusBarUtil.StatusBarLightMode(this, false)
        val decorView = this.window.decorView
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Each class put into mItems must be registered here; the five registered types are system
        // announcements, welcome users, custom-face messages, gifts and update notices.
        mAdapter.register<ChatSysAnnounceEntity>(
            ChatSysAnnounceEntity::class.java,
            ChatListAnnounceItemViewBinder(this)
        )
        mAdapter.register<UserEntity>(UserEntity::class.java, ChatListWelcomeItemViewBinder(this))
        mAdapter.register<ChatCustomFaceEntity>(ChatCustomFaceEntity::class.java,
            ChatListCustomFaceItemViewBinder(this)
        )
        mAdapter.register<SendGiftEntity>(SendGiftEntity::class.java,
            ChatListSendGiftItemViewBinder(this)
        )
        mAdapter.register<ChatUpdateEntity>(ChatUpdateEntity::class.java,
            ChatListUpdateItemViewBinder(this)
        )
        // The adapter shares the mItems instance rather than a copy, which is why later adds
        // become visible after notifyDataSetChanged.
        mAdapter.items = mItems

        editComment = findViewById(R.id.edit_comment)
        llBoard = findViewById(R.id.ll_board)
        llWelComeContent = findViewById(R.id.ll_welcome_content)
        rootLayout = findViewById(R.id.rootLayout)
        txtFakeComment = findViewById<TextView>(R.id.txt_fake_comment)
        rlBottomCommit = findViewById<LinearLayout>(R.id.rl_bottom_commit)
        imgLeft = findViewById<ImageView>(R.id.img_left)
        txtSend = findViewById<TextView>(R.id.txt_send)
        imgEmojiSend = findViewById<ImageView>(R.id.img_emoji)
        moreGroup = findViewById<RelativeLayout>(R.id.more_groups)
        imgQuitRoom = findViewById(R.id.img_quit_room)
        imgMicroControl = findViewById(R.id.img_micro_control)
        imgBigEffect = findViewById(R.id.img_big_effect)
        faceCustomView = findViewById(R.id.fl_custom_face)
        rlComment = findViewById<RecyclerView>(R.id.rl_comment)
        imgNotice = findViewById<ImageView>(R.id.img_notice)
        llRoomStauts = findViewById<LinearLayout>(R.id.ll_room_status)
        txtRoomNum = findViewById<TextView>(R.id.txt_room_num)
        llgiftcontent = findViewById(R.id.llgiftcontent)

        val hierarchy = imgBigEffect?.hierarchy
        // FIT_CENTER keeps the whole effect image visible inside the big-effect view.
        hierarchy?.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER

        //welcome
        flWelcomLayout = LayoutInflater.from(this)
            .inflate(R.layout.chat_layout_vip_enter, null, false)

        flWelcomGiftLayout = LayoutInflater.from(this)
            .inflate(R.layout.chat_layout_vip_send_gift, null, false)

        val welcomeLp = FrameLayout
            .LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(this, 48f)
            )
        welcomeLp.marginStart = DisplayUtil.dip2px(this, 30f)
        welcomeLp.marginEnd = DisplayUtil.dip2px(this, 30f)
        welcomeLp.topMargin = DisplayUtil.dip2px(this, 250f)

        val welcomeGiftLp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DisplayUtil.dip2px(this, 75f)
        )
        welcomeGiftLp.topMargin = DisplayUtil.dip2px(this, 25f)

        faceCustomView?.addView(flWelcomLayout)
        faceCustomView?.addView(flWelcomGiftLayout)
        flWelcomLayout?.layoutParams = welcomeLp
        flWelcomGiftLayout?.layoutParams = welcomeGiftLp

        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content))
        // This activity is the listener, so keyboard changes arrive in onShowKeyboard and
        // onHideKeyboard.
        mKeyboardManager.registerKeyboardManager(this, rootLayout, this)

        imgMicroControl?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onLocalAudioMuteClicked(view!!)
            }

        })

        //房间成员
        llBoard?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Opens the member list page for this room id.
                NavRouter.getInstance().withInt("rid", rid)
                    .toUri(this@BaseChatActivity, Uri.parse("/chat/room/member"), false, 2, "ARouter")
            }
        })

        //返回按钮
        imgLeft?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        //关闭房间
        imgQuitRoom?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                doFinish()
            }
        })

        //系统公告
        imgNotice?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Shows noticeBoard in a dialog whose single button does nothing else.
                KaiMultiChoiceDialog
                    .Builder(this@BaseChatActivity)
                    .setLayoutId(R.layout.chat_system_announce_dialog)
                    .setContent(noticeBoard)
                    .setOnEnsureListener("关闭", EmptyEnsureListener)
                    .show()
            }
        })

        initWelComeEntity()

        //表情键盘
        imgEmojiSend?.setOnClickListener(FaceToggleClickListener(this))

        //弹出键盘
        txtFakeComment?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Only logged-in users get the input; a muted user gets a toast instead of the
                // keyboard.
                if (AppUtil.isLoginStatus(this@BaseChatActivity)) {
                    if (isForbidden) {
                        ToastManager.getInstance(this@BaseChatActivity)
                            .showToast("您已被禁言")
                    } else {
                        editComment?.apply {
                            this.requestFocus()
                        }
                        openKeyboard()
                    }

                }
            }
        })

        //发送评论
        txtSend?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // The trimmed text is sent only when non-empty; after sending, the box is cleared
                // and both the keyboard and input bar are hidden.
                val text = editComment?.text.toString().trim()
                if (TextUtils.isEmpty(text)) {
                    ToastManager.getInstance(this@BaseChatActivity).showToast("内容不得为空")
                } else {
                    sendComment(text)
                    editComment?.setText("")
                    hideKeyboard()
                    hideInputLayout()
                }
            }
        })

        editComment?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The IME send key behaves like the send button but resets the state and hides
                // only the keyboard. It returns true only for the send action, so other editor
                // actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val text = editComment?.text.toString().trim()
                    if (TextUtils.isEmpty(text)) {
                        ToastManager.getInstance(this@BaseChatActivity).showToast("内容不得为空")
                    } else {
                        sendComment(text)
                        editComment?.setText("")
                        currentState = STATE_NONE_INPUT
                        hideKeyboard()
                    }
                    return true
                }
                return false
            }
        }
        )

        editComment?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Returning false lets the EditText still handle the touch, e.g. cursor placement,
                // after the state switches to the soft keyboard.
                currentState = STATE_SOFT_INPUT
                showSoftInput()
                return false
            }

        })

        llRoomStauts?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // The online-member sheet gets the whole user cache as JSON.
                val info = GsonUtils.toJson(mUserLevelMap)
                BottomOnlinePersonFragment.newInstance(info)
                    .show(supportFragmentManager, "online")
            }
        })
        initGiftAnim()
    }

    /**
     * Sets the placeholder text to match the muted state.
     */
    fun updateForbidStatsu() {
        if (isForbidden) {
            txtFakeComment?.text = "您已被禁言"
        } else {
            txtFakeComment?.text = "我要发言"
        }
    }

    /**
     * Configures the combo gift banner. Gifts with the same name, sender and receiver count as one
     * combo, so a repeat goes to onUpdate and raises the counter instead of adding a row.
     */
    private fun initGiftAnim() {
        llgiftcontent?.setGiftAdapter(object : RewardLayout.GiftAdapter<SendGiftEntity> {
            override fun onComboEnd(bean: SendGiftEntity?) {
                LogUtil.d(LOG_TAG, "gift combo end")
            }

            override fun onKickEnd(bean: SendGiftEntity?) {

            }

            override fun onInit(view: View, bean: SendGiftEntity): View {
                val giftImage: ImageView = view.findViewById(R.id.iv_gift_img)
                val giftNum: TextView = view.findViewById(R.id.tv_gift_amount)
                val userName: TextView = view.findViewById(R.id.tv_user_name)
                val giftReceiver: TextView = view.findViewById(R.id.tv_receiver_name)
                val imgLevel: ImageView = view.findViewById(R.id.img_level_icon)
                // The first display shows the gift's send size, and theGiftCount starts from it.
                giftNum.text = "x${bean.theSendGiftSize}"
                bean.theGiftCount = bean.theSendGiftSize
                giftImage.loadNetUrl(this@BaseChatActivity, bean.giftPic)
                userName.text = bean.senderName
                giftReceiver.text = "打赏${bean.receiverName}"
                imgLevel.loadNetUrl(this@BaseChatActivity, bean.levelIcon)
                return view
            }

            // All three fields must match; a different receiver opens a separate row.
            override fun checkUnique(o: SendGiftEntity, t: SendGiftEntity): Boolean {
                return o.giftName == t.giftName && o.senderName == t.senderName && t.receiverName == o.receiverName
            }

            override fun outAnim(): AnimationSet {
                return AnimUtils.getOutAnimation(this@BaseChatActivity)
            }

            // The banner and the gift image slide in; ComboAnimListener hides the count while the
            // image moves and runs NumAnim once it lands.
            override fun addAnim(view: View) {
                val textView = view.findViewById(R.id.tv_gift_amount) as TextView
                val img = view.findViewById(R.id.iv_gift_img) as ImageView
                val giftInAnim = AnimUtils.getInAnimation(this@BaseChatActivity)

                val imgInAnim = AnimUtils.getInAnimation(this@BaseChatActivity)
                val comboAnim = NumAnim()
                imgInAnim.startTime = 500
                imgInAnim.setAnimationListener(ComboAnimListener(textView, comboAnim))

                view.startAnimation(giftInAnim)
                img.startAnimation(imgInAnim)
            }

            // The layout works on a clone, and a failed clone yields null.
            override fun generateBean(bean: SendGiftEntity): SendGiftEntity? {
                return try {
                    bean.clone() as SendGiftEntity
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                    null
                }
            }

            // Adds the old entry's send size to its running count; e.g. count 3 and send size 3
            // gives "x6", and 6 becomes the new count. The newer entity's name, sender and
            // receiver are copied onto the old one.
            override fun onUpdate(view: View, old: SendGiftEntity, entity: SendGiftEntity?): View {
                val view2: ImageView = view.findViewById(R.id.iv_gift_img)
                val giftNum: TextView = view.findViewById(R.id.tv_gift_amount)
                val showNum: Int = old.theGiftCount + old.theSendGiftSize
                giftNum.text = "x$showNum"
                val numAnim = NumAnim()
                numAnim.start(giftNum)
                old.theGiftCount = showNum
                old.giftName = entity?.giftName
                old.senderName = entity?.senderName
                old.receiverName = entity?.receiverName
                return view
            }

        }
        )
    }

    /**
     * Reacts only when the kicked user code equals our own. The dialog shows the wait in minutes,
     * and confirming leaves the room and finishes the screen.
     */
    fun doKickOut(data: String) {
        val userInfo = GsonUtils.fromJson2(data, KickOutEntity::class.java)
        if (mUserCode == userInfo.userCode) {
            MultiChoiceDialog.Builder(this)
                .setLayoutId(com.allevio.module_common_business.R.layout.common_pwd_tips_dialog)
                .setTitle("您已被踢出房间，请${userInfo.time}分钟后重试")
                .setOnEnsureListener("确定", object : MultiChoiceDialog.OnEnsureListener {
                    override fun onEnsure() {
                        leaveRoom()
                        finish()
                    }
                }).show()
        }
    }

    //直播间退出弹窗
    private fun doFinish() {
        val bottomSheet = BottomSheetDialog(this)
        val view = View
            .inflate(this, R.layout.common_layout_ios_option_dialog, null)
        val txtOption0 = view.findViewById<TextView>(R.id.txt_option0)
        txtOption0.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                NavRouter.getInstance().withString("roomInfo", GsonUtils.toJson(mRoomInfo))
                    .toUri(this@BaseChatActivity, "/chat/person/report")
            }
        })
        val txtOption1 = view.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_option1)
        txtOption1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                minimumRoom()
                bottomSheet.dismiss()
            }
        })
        val txtOption2 = view.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_option2)
        txtOption2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                leaveRoom()
                bottomSheet.dismiss()
                finish()
            }
        })
        val txtCancel = view.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_cancel)
        txtCancel.setOnClickListener(DoFinishDismissListener(bottomSheet))
        bottomSheet.setCancelable(true)
        bottomSheet.setContentView(view)
        // The parent is cast to ViewGroup to clear its background; if the cast fails the exception
        // is only logged and the sheet still shows.
        try {
            val parent = view.parent as ViewGroup
            parent.setBackgroundResource(android.R.color.transparent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        bottomSheet.show()
    }

    /**
     * Configures the welcome banner. checkUnique always returns false, so every entry gets its own
     * row and onUpdate, which changes nothing, is not reached through a match.
     */
    private fun initWelComeEntity() {

        llWelComeContent?.setGiftAdapter(object : RewardLayout.GiftAdapter<ChatWelcomeEntity> {
            override fun onComboEnd(bean: ChatWelcomeEntity?) {

            }

            override fun onKickEnd(bean: ChatWelcomeEntity?) {

            }

            override fun onInit(view: View, bean: ChatWelcomeEntity): View {
                val userName: TextView = view.findViewById(R.id.tv_user_name)
                val imgLevel: ImageView = view.findViewById(R.id.img_level_icon)
                val imgManager = view.findViewById<ImageView>(R.id.img_manager)
                // A manager badge appears only when isManager is exactly 1.
                imgManager.visibility = if (bean.isManager == 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                bean.theGiftCount = bean.theSendGiftSize
                userName.text = bean.userName
                imgLevel.loadNetUrl(this@BaseChatActivity, bean.userLevelIcon)
                return view
            }

            override fun checkUnique(o: ChatWelcomeEntity, t: ChatWelcomeEntity): Boolean {
                return false
            }

            override fun outAnim(): AnimationSet {
                return AnimUtils.getOutAnimation(this@BaseChatActivity)
            }

            override fun addAnim(view: View) {
                val img = view.findViewById(R.id.iv_gift_img) as ImageView
                val giftInAnim = AnimUtils.getVipInAnimation(this@BaseChatActivity)

                val imgInAnim = AnimUtils.getVipInAnimation(this@BaseChatActivity)
                NumAnim()
                imgInAnim.startTime = 500
                imgInAnim.setAnimationListener(WelcomeAnimListener())

                view.startAnimation(giftInAnim)
                img.startAnimation(imgInAnim)
            }

            override fun generateBean(bean: ChatWelcomeEntity): ChatWelcomeEntity? {
                return try {
                    bean.clone() as ChatWelcomeEntity
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                    null
                }
            }

            override fun onUpdate(
                view: View,
                old: ChatWelcomeEntity,
                entity: ChatWelcomeEntity?
            ): View {
                val view2: ImageView = view.findViewById(R.id.iv_gift_img)
                val giftNum: TextView = view.findViewById(R.id.tv_gift_amount)
                val showNum: Int = old.theGiftCount + old.theSendGiftSize

                return view
            }

        }
        )
    }

    /**
     * When the keyboard closes for any reason other than switching to the face panel, the input
     * bar collapses and the state resets; in the face state the bar stays because the panel takes
     * the keyboard's place.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onHideKeyboard() {
        if (currentState != STATE_FACE_INPUT) {
            this@BaseChatActivity.hideInputLayout()
            currentState = STATE_NONE_INPUT
        }
    }

    /**
     * Each time the keyboard appears, the input bar is shown.
     */
    override fun onShowKeyboard() {
        rlBottomCommit?.visibility = View.VISIBLE
        rlBottomCommit?.setOnTouchListener(ShowKeyboardTouchListener)
    }

    /**
     * Each seat method shares one pattern: a muted user gets a toast, otherwise the named action
     * is sent over the socket with empty data.
     */
    fun upFMNormalSeat() {
        if (isForbidden) {
            ToastManager.getInstance(this).showToast("您已被禁言")
        } else {
            executeAction("UpFMNormalSeat")
        }
    }

    fun upFMGoldSeat() {
        if (isForbidden) {
            ToastManager.getInstance(this).showToast("您已被禁言")
        } else {
            executeAction("UpFMGoldSeat")
        }
    }

    fun upBossSeat() {
        if (isForbidden) {
            ToastManager.getInstance(this).showToast("您已被禁言")
        } else {
            executeAction("UpBossSeat")
        }
    }

    fun quitBossSeat() {
        if (isForbidden) {
            ToastManager.getInstance(this).showToast("您已被禁言")
        } else {
            executeAction("QuitBossSeat")
        }
    }

    fun quitFMGoldSeat() {
        if (isForbidden) {
            ToastManager.getInstance(this).showToast("您已被禁言")
        } else {
            executeAction("QuitFMGoldSeat")
        }
    }

    fun quitNormalWait() {
        if (isForbidden) {
            ToastManager.getInstance(this).showToast("您已被禁言")
        } else {
            executeAction("DownNormalWait")
        }
    }

    fun quitBossWait() {
        if (isForbidden) {
            ToastManager.getInstance(this).showToast("您已被禁言")
        } else {
            executeAction("DownBossWait")
        }
    }

    fun quitFMNormalSeat() {
        if (isForbidden) {
            ToastManager.getInstance(this).showToast("您已被禁言")
        } else {
            executeAction("QuitNormalSeat")
        }

    }

    /**
     * Adds an update notice to the list and reloads the member list.
     */
    fun showUpdateInfo(updateTips: String?) {
        val data = ChatUpdateEntity()
        data.data = updateTips
        mItems.add(data)
        updateAdapter()
        getCurrentUserList()
    }

    /**
     * Shows the face panel in more_groups. The platform fragment manager is cached, the face
     * fragment is created once and reused, and its listener is set anew on each call.
     * commitAllowingStateLoss keeps the transaction from throwing after state has been saved.
     */
    internal fun showFaceViewGroup() {
        TUIKitLog.i("TAG", "showFaceViewGroup")
        if (null == this.mFragmentManager) {
            this.mFragmentManager = this.fragmentManager
        }
        if (null == mFaceFragment) {
            mFaceFragment = KaiFaceFragment()
        }

        this.moreGroup?.visibility = View.VISIBLE
        this.editComment?.requestFocus()

        if (null != mFaceFragment) {
            mFaceFragment!!.setListener(FaceEmojiClickListener(this))
        }

        mFragmentManager?.apply {
            val beginTransaction = this.beginTransaction()
            if (null != beginTransaction) {
                beginTransaction.replace(R.id.more_groups, mFaceFragment)?.commitAllowingStateLoss()
            }
        }

    }

    /**
     * Handles app-wide events: going to the desktop mutes the mic; login reloads room info; logout
     * leaves the room if it was minimized, else reloads room info; CHAT_CLOSE_ROOM leaves only the
     * voice channel, keeping the socket and IM.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        LogUtil.d("BaseChatActivity", "base deal")
        when (baseEvent.type) {
            //退到后台
            EventConfig.COMMON_BACK_TO_DESKTOP -> {
                muteMicroPhone()
            }
            //登录成功
            EventConfig.COMMON_LOGIN -> {
                doLoginFirst = true
                getRoomInfo()
            }
            //登出
            EventConfig.COMMON_LOGOUT -> {
                if (ApplicationStatusConfig.isExecutedChatRoomBack) {
                    FloatActionController.getInstance().hide()
                    leaveRoom()
                    finish()
                } else {
                    doLoginFirst = true
                    getRoomInfo()
                }

            }
            EventConfig.CHAT_CLOSE_ROOM -> {
                leaveChannel()
            }
        }
    }

    /**
     * Subclass hook that loads room info; called from initData, after the mic permission is
     * granted, and on login and logout events.
     */
    abstract fun getRoomInfo()

    abstract fun initChildData()

    abstract fun returnLayoutId(): Int

    /**
     * Maps a user code to the seat key used in the position maps; every caller treats an empty
     * result as "not on a shown seat" and skips the effect. isVoice is true only for voice-wave
     * lookups.
     */
    abstract fun findLocation(userCode: String?, isVoice: Boolean): String

    /**
     * Plays face elements of a chat message on the sender's seat. Face index 0 or 1 picks the
     * asset folder, and the element data gives the file name. The view is hidden, removed and
     * unmapped 2 s later, and the method returns early if no overlay view is mapped for that seat.
     */
    fun displayVipCustomFace(faceEntity: ChatCustomFaceEntity) {
        val location = findLocation(faceEntity.userInfo?.userCode, false)
        val count = faceEntity.message!!.elementCount
        if (!TextUtils.isEmpty(location)) {
            val faceView = positionFaceMap[location] as ImageView?
            for (index in 0 until count) {
                val elment = faceEntity.message!!.getElement(index)
                when (elment.type) {
                    TIMElemType.Face -> {
                        val faceIndex = (elment as TIMFaceElem).index
                        // The element's bytes are decoded with the default charset to form the
                        // asset file name.
                        val name = String(elment.data)
                        if (faceView == null) {
                            return
                        }
                        faceView.visibility = View.VISIBLE
                        when (faceIndex) {
                            0 -> {
                                Glide.with(this@BaseChatActivity)
                                    .load("file:///android_asset/number/${name}.gif")
                                    .into(faceView)
                            }
                            1 -> {
                                Glide.with(this@BaseChatActivity)
                                    .load("file:///android_asset/youzi/${name}.gif")
                                    .into(faceView)
                            }
                        }

                        faceView.postDelayed(object : Runnable {
                            override fun run() {
                                faceView.visibility = View.GONE
                                faceCustomView?.removeView(faceView)
                                positionFaceMap.remove(location)
                            }

                        }, 2000)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Fills the welcome overlay with the background image and centered text, shows it, and hides
     * it after 3 s through VipEnterHideRunnable. The outer lookup acts only as a guard: nothing
     * happens when fl_custom_face is absent.
     */
    fun displayVipEnter(welComeTips: String, bgImg: String) {
        findViewById<FrameLayout>(R.id.fl_custom_face)?.apply {
            flWelcomLayout?.apply {
                this.findViewById<ImageView>(R.id.img_welcome_tips)?.apply {
                    this.loadNetUrl(this@BaseChatActivity, bgImg)
                }
                val txt = this.findViewById<TextView>(R.id.txt_welcome_tips)
                txt.text = welComeTips
                txt.gravity = Gravity.CENTER
                this.visibility = View.VISIBLE
                this.postDelayed(VipEnterHideRunnable(this), 3000)
            }
        }
    }

    /**
     * Fills the gift overlay with "<from> 打赏 <to>", the gift icon and "* <count>", shows it, and
     * hides it after 3 s.
     */
    fun displayVipGiftSend(giftEntity: ChatWelcomeGiftEntity) {
        findViewById<FrameLayout>(R.id.fl_custom_face)?.apply {
            flWelcomGiftLayout?.apply {
                val txtContent = this.findViewById<TextView>(R.id.txt_content)
                val llRoot = this.findViewById<LinearLayout>(R.id.ll_root)
                val imgGift = this.findViewById<ImageView>(R.id.img_gift)
                val txtGiftCount = this.findViewById<TextView>(R.id.txtGiftCount)
                llRoot.gravity = Gravity.CENTER
                txtContent.text =
                    giftEntity.fromUserName + " 打赏 " + giftEntity.toUserName
                imgGift.loadNetUrl(this@BaseChatActivity, giftEntity.giftIcon)
                txtGiftCount.text = "* ${giftEntity.giftNum}"
                this.visibility = View.VISIBLE
                this.postDelayed(VipGiftSendHideRunnable(this), 3000)
            }
        }
    }


    /**
     * Hides the input bar and the face panel under it.
     */
    internal fun hideInputLayout() {
        rlBottomCommit?.visibility = View.GONE
        hideInputMoreLayout()
    }

    private fun hideInputMoreLayout() {
        moreGroup?.visibility = View.GONE
    }

    fun diplsyGiftList(data: String) {
    }

    /**
     * Shows the gift's effect URL on the receiver's seat overlay, then 2 s later hides it, removes
     * it and drops the map entry, so a later effect on that seat needs a new view in the map.
     */
    fun displayGiftInSeat(gift: SendGiftEntity?) {
        gift?.apply {
            val location = findLocation(this.receiverUserCode, false)
            if (!TextUtils.isEmpty(location)) {
                val faceView = positionFaceMap[location] as ImageView?
                faceView?.loadNetUrl(this@BaseChatActivity, giftSpecialEffects)
                faceView?.visibility = View.VISIBLE
                faceView?.postDelayed(object : Runnable {
                    override fun run() {
                        faceView.visibility = View.GONE
                        faceCustomView?.removeView(faceView)
                        positionFaceMap.remove(location)
                    }

                }, 2000)
            }
        }
    }

    /**
     * With enable true, an existing wave view for the speaker's seat is made visible and a missing
     * one is left missing. With enable false, the view is removed from the overlay and unmapped.
     */
    fun displayWaveInSeat(userCode: String?, enable: Boolean) {
        userCode?.apply {
            val location = findLocation(userCode, true)
            if (!TextUtils.isEmpty(location)) {
                val faceView = positionWaveMap[location]
                if (enable) {
                    if (faceView != null) {
                        if (faceView.visibility != View.VISIBLE) {
                            faceView.visibility = View.VISIBLE
                        }
                    } else {
                        return@apply
                    }
                } else {
                    faceCustomView?.removeView(faceView)
                    positionWaveMap.remove(location)
                }
            }
        }
    }

    /**
     * Removes every wave view from the overlay and empties the map.
     */
    protected fun stopAllWave() {
        for (data in positionWaveMap.entries) {
            faceCustomView?.removeView(data.value)
        }
        positionWaveMap.clear()
    }

    /**
     * Switches to keyboard input: hides the face panel, then about 100 ms later, on the EditText's
     * queue, focuses it and asks the input method to show.
     */
    internal fun showSoftInput() {
        currentState = STATE_SOFT_INPUT
        hideInputMoreLayout()
        editComment?.postDelayed(object : Runnable {
            override fun run() {
                editComment?.requestFocus()
                val inputManager =
                    this@BaseChatActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(editComment, 0)
            }
        }, 100)
    }

    /**
     * Sends {action, empty data} over the socket; with no open socket the action is dropped
     * without notice.
     */
    private fun executeAction(action: String) {
        val data = HashMap<String, Any>()
        val dataStr =
            SocketActionMaker.Builder().setAction(action).setData(data).build().toJson()
        mSocket?.send(dataStr)
    }

    /**
     * Callback through which a finished effect tells its queue to move on.
     */
    interface actionAnimationListener<T> {
        fun onAnimationEnd()
    }

    /**
     * Plays queued items one at a time. originalBasket is the item now playing; putGift starts
     * playback only when nothing is playing, and each onAnimationEnd takes the next item. When the
     * queue runs dry originalBasket becomes null, so the next put starts at once.
     */
    abstract class ActionBasket<T> : actionAnimationListener<T> {

        private val TAG = "ActionBasket"
        internal var queue: BlockingQueue<T>
        var originalBasket: T? = null

        init {
            queue = LinkedBlockingQueue()
        }

        override fun onAnimationEnd() {
            execute()
        }

        abstract fun startAnimation(gift: T)

        @Throws(InterruptedException::class)
        fun putGift(bean: T) {
            // Items already waiting (equal by equals) are ignored; the playing item has already
            // been polled out, so an equal one can still be queued behind it.
            if (queue.contains(bean)) {

            } else {
                queue.offer(bean)
                Log.d(TAG, "puted size:" + queue.size);
                if (null == originalBasket) {
                    execute()
                }
            }
        }

        private fun execute() {
            originalBasket = takeGift()
            originalBasket?.apply {
                startAnimation(this)
            }
        }

        @Throws(InterruptedException::class)
        fun takeGift(): T? {
            // poll does not block and returns null on an empty queue, which ends playback in
            // execute.
            val bean = queue.poll()
            Log.d(TAG, "taked size:" + queue.size);
            return bean
        }
    }

    /**
     * Handler bound to the Looper of the thread that creates it, with no overrides.
     */
    class ChatMessageHandler : Handler()

    /**
     * 收藏/取消收藏房间的点击事件
     */
    private class CollectClickListener internal constructor(private val activity: BaseChatActivity, private val imgCollect:ImageView)  : View.OnClickListener {
        /**
         * Picks collect or cancel from the current state, runs the call on the IO dispatcher, and
         * passes the body to ResponseUtil. A failed call yields a null result. Icon and state flip
         * only inside the success callback.
         */
        override fun onClick(v: View?) {
            val request =
                if (activity.mIscCollect == 0) RequestUtil("UserCollectRoom").putInt("roomId",activity.rid) .buildAuth()
                else RequestUtil("UserCollectRoomCancel").putInt("roomId",activity.rid).buildAuth()
            activity.commonScope.launch {
                val call = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                    .callRequest(request)
                val result = try {
                    withContext(Dispatchers.IO){
                        call.execute().body()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    StethoLogUtil.e("Exception", "Exception Caught: " + e.message)
                    null
                }
                ResponseUtil.decryptDataUltra(activity,
                    result,RoomInfoEntity::class.java, {
                        if (activity.mIscCollect == 0) {
                            imgCollect.setImageResource(R.drawable.icon_favorite_done)
                            activity.mIscCollect =  1
                        } else {
                            imgCollect.setImageResource(R.drawable.icon_favorite)
                            activity.mIscCollect =  0
                        }
                    })
            }

        }
    }

    /**
     * 聊天键盘切换
     * 同一个按钮切换表情和键盘，用 current state 来表示：如果 current state == face 则切换成键盘，
     * 否则切换成表情（延迟显示表情面板）
     */
    private class FaceToggleClickListener(private val activity: BaseChatActivity) : View.OnClickListener{
        override fun onClick(v: View?) {
            // The button icon always shows the mode the next tap will switch to.
            if (activity.currentState == activity.STATE_FACE_INPUT) {
                //当前已经是表情 需要切换到键盘
                activity.showSoftInput()
                activity.imgEmojiSend?.setImageResource(R.drawable.icon_face_img)
            } else {
                //当前已经是键盘 需要切换到表情
                activity.imgEmojiSend?.setImageResource(R.drawable.ic_input_keyboard_normal)
                activity.currentState = activity.STATE_FACE_INPUT
                activity.hideKeyboard()
                // The face panel appears 200 ms after the keyboard is asked to hide.
                activity.imgEmojiSend?.postDelayed({ activity.showFaceViewGroup() }, 200)
            }
        }
    }


    /**
     * Ensure handler for the notice dialog that adds no action of its own.
     */
    private object EmptyEnsureListener : KaiMultiChoiceDialog.OnEnsureListener {
        override fun onEnsure() {}
    }






    /**
     * action basket 礼物体
     */
    private class GiftActionBasket(private val activity: BaseChatActivity) : ActionBasket<SendGiftEntity>() {
        /**
         * Plays one gift's full-screen effect through Fresco. Once the final image is set, its
         * animation is started and a timer of effectTime seconds (5 when not positive) hides the
         * view and moves the queue on; e.g. effectTime 0 gives a 5000 ms wait.
         */
        override fun startAnimation(action: SendGiftEntity) {
            // Without an effect URL there is nothing to show, so the play ends at once and the
            // basket moves on to the next queued gift.
            if (action.giftSpecialEffects == null || action.giftSpecialEffects!!.isEmpty())  {
                activity.imgBigEffect?.visibility = View.GONE
                activity.giftBasket?.onAnimationEnd()
            } else {
                activity.imgBigEffect?.visibility = View.VISIBLE
                val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(action.giftSpecialEffects)
                    .setControllerListener(object : BaseControllerListener<ImageInfo?>() {
                        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                            activity.imgBigEffect?.visibility = View.VISIBLE
                            if (animatable != null && !animatable.isRunning) {
                                animatable.start()
                            }
                            val  countTime = if (action.effectTime > 0) action.effectTime else  5L
                            // The tick interval equals the total, so the timer works as a single
                            // delay that ends in onFinish.
                            object : CountDownTimer(countTime * 1000, countTime * 1000) {
                                override fun onTick(millisUntilFinished: Long) {}
                                override fun onFinish() {
                                    activity.imgBigEffect?.visibility = View.GONE
                                    activity.giftBasket?.onAnimationEnd()
                                }
                            }.start()
                        }
                    })
                    .build()
                activity.imgBigEffect?.controller  = controller
            }
        }

    }

    /**
     * Listener with empty callbacks for the welcome image animation.
     */
    private class WelcomeAnimListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {

        }
        override fun onAnimationEnd(animation: Animation) {

        }
        override fun onAnimationRepeat(animation: Animation) {
        }

    }

    //连击数字动画：位移动画结束后显示连击数
    private class ComboAnimListener(val textView: TextView, val comboAnim: NumAnim) : Animation.AnimationListener {

        /**
         * The count stays hidden while the gift image is moving in.
         */
        override fun onAnimationStart(animation: Animation) {
            textView.visibility = View.GONE
        }

        override fun onAnimationEnd(animation: Animation) {
            textView.visibility = View.VISIBLE
            comboAnim.start(textView)
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }



    /**
     * For each speaker in the volume report, shows the wave on the seat found from its uid as a
     * string; an empty report changes nothing.
     */
    internal class AudioVolumeRunnable(private val activity: BaseChatActivity, private val speakers: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?) : Runnable {
        override fun run() {
            speakers!!.forEach {
                Log.d(activity.LOG_TAG,"${it.uid}    ${it.volume}   ${it.vad}")
            }
            if (speakers != null && speakers.isNotEmpty()) {
                speakers.forEach {
                    Log.d(activity.LOG_TAG,"${it.uid}    ${it.volume}   ${it.vad}")
                    activity.displayWaveInSeat(it.uid.toString(), true)
                }
            }
        }

    }


    /**
     * An expired token triggers an RTC sign refresh; a rejected join and any other error code are
     * only logged.
     */
    internal class ErrorRunnable(private val activity: BaseChatActivity, private val err:Int ): Runnable {
        override fun run() {
            LogUtil.d(activity.LOG_TAG,"join voice room fail.errorcode is : $err")
            if (err == Constants.ERR_TOKEN_EXPIRED) {
                activity.refreshRTCSign()
            } else if (err == Constants.ERR_JOIN_CHANNEL_REJECTED) {
            }
        }

    }
    /**
     * Only logs the role change.
     */
    internal class ClientRoleChangedRunnable(private val activity: BaseChatActivity, private val oldRole:Int, private val newRole:Int ): Runnable {
        override fun run() {
            LogUtil.d(activity.LOG_TAG,"old role is $oldRole and the new role is $newRole")

        }

    }

    /**
     * Only logs the mic state.
     */
    internal class MicrophoneEnabledRunnable(private val activity: BaseChatActivity,private val enabled:Boolean ): Runnable {
        override fun run() {
            LogUtil.d(activity.LOG_TAG,"麦克风打开状态： $enabled")
        }

    }

    /**
     * Forwards the offline notice to onRemoteUserLeft, which does nothing in this class.
     */
    internal class UserOfflineRunnable(private val activity: BaseChatActivity, private val uid:Int, private val reason:Int ): Runnable {
        override fun run() {
        activity.onRemoteUserLeft(uid,reason)
    }

}
    /**
     * TimerTask runs on the timer's thread, so the mute notice is moved to the UI thread.
     */
    internal class MuteTimerTask(private val activity: BaseChatActivity, private val uid: Int, private val muted: Boolean): TimerTask() {
        override fun run() {
            activity.runOnUiThread(  Runnable {
                activity.onRemoteUserVoiceMuted(uid,muted)
            })
        }

    }



}
