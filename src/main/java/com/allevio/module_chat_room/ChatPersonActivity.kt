/*
 * Opens a one-to-one chat with another user whose profile arrives as JSON in the launching intent.
 * initData loads the stored current user, parses the other user, then calls login, which fetches
 * an IM signature on the IO dispatcher, decrypts it and logs into TUIKit. Only a successful TUIKit
 * login leads to initChatInfo, which binds the layout to a C2C conversation keyed by the other
 * user's code, restricts input actions, wires avatar and gift clicks, and pushes the own avatar to
 * the IM profile. Gift success events reaching onEvent become a custom message sent through the
 * same layout.
 */
package com.allevio.module_chat_room

import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.stetho.common.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.allevio.module_chat_room.model.SendGiftEntity
import com.allevio.module_chat_room.tuikit.message.MessageListAdapter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.Extended.await
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import kotlinx.android.synthetic.main.chat_activity_chat_person.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 单聊聊天
 */
@Route(path = "/chat/person/single")
class ChatPersonActivity : BaseKaiheiActivity() {
    lateinit var userInfo: UserEntity
    lateinit var otherInfo: UserEntity

    val TAG = "IM"

    override fun initData() {
        // The double-bang throws if no user is stored, so this screen expects a logged-in user to
        // exist before it opens.
        userInfo = UserInfoManager.INSTANCE.readUserVo()!!
        val otherUser = intentDelegate.getStringExtra("userInfo")
        // Both users must be set before login runs, because initChatInfo later reads their names,
        // codes and avatar.
        otherInfo = GsonUtils.fromJson2(otherUser, UserEntity::class.java)

        login()
    }

    private fun login() {
        commonScope.launch {
            val call = UserInfoApiService.getInstance()
                .callRequest(RequestUtil("UserImSign").buildAuth())
            // Any exception from the request is logged and turned into a null result, which is
            // still handed to decryptDataUltra rather than ending the coroutine.
            val result = try {
                val result = withContext(Dispatchers.IO) {
                    // The async block is awaited at once, so this behaves like calling
                    // call.await() directly on the IO dispatcher.
                    val resultDeferred = async {
                        call.await()
                    }
                    resultDeferred.await()
                }
                result
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("Exception","Exception Caught: " + e.message)
                null
            }
            // The lambda receives the decrypted UserEntity; only its userSign is used, paired with
            // the current user's own userCode for the IM login.
            ResponseUtil.decryptDataUltra(this@ChatPersonActivity, result, UserEntity::class.java) {
                TUIKit.login(userInfo.userCode, it.userSign, object : IUIKitCallBack {
                    override fun onSuccess(data: Any?) {
                        LogUtil.d(TAG, "im login success")
                        // The chat layout is configured only here, so a failed IM login just logs
                        // and leaves the conversation unbound.
                        initChatInfo()
                    }

                    override fun onError(module: String?, errCode: Int, errMsg: String?) {
                        LogUtil.d(TAG,"im login fail")
                    }
                })
            }
        }
    }

    /**
     * 初始化聊天内容
     */
    fun initChatInfo() {
        //设置聊天会话配置
        val chatInfo = ChatInfo()
        chatInfo.chatName = otherInfo.userName
        chatInfo.type = TIMConversationType.C2C
        // The conversation id is the other user's userCode, which makes that user the C2C peer for
        // sent and loaded messages.
        chatInfo.id = otherInfo.userCode
        chat_layout.setChatInfo(chatInfo)

        chat_layout.initDefault()
        chat_layout.inputLayout.disableCaptureAction(true) //禁用拍摄
        chat_layout.inputLayout.disableSendFileAction(true) //禁用文件
        chat_layout.inputLayout.disableSendPhotoAction(true) //禁用照片
        chat_layout.inputLayout.disableVideoRecordAction(true) //禁用小视频

        // The extra input button is repurposed to open the gift bottom sheet aimed at the other
        // user; when AppUtil reports not logged in, the click does nothing.
        chat_layout.inputLayout.replaceMoreInput(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if (AppUtil.isLoginStatus(this@ChatPersonActivity)) {
                    val fragment = GitBottomFragment.newInstance("",otherInfo.userCode,0)
                    fragment.show(supportFragmentManager,"gift")
                }
            }
        })

        // Collects profile fields for modifySelfProfile; with an empty avatar the map stays empty
        // and is still sent.
        val map = HashMap<String, Any>()
        val selfPotrait = userInfo.userHeaderPic
        chat_layout.messageLayout.avatarRadius = 10

        chat_layout.messageLayout.setAvatarSize(intArrayOf(48,48))
        (chat_layout.messageLayout.getAdapter() as MessageListAdapter).setOnCustomDrawwListener(CustomMessageDraw())

        chat_layout.messageLayout.setOnItemClickListener(object : MessageLayout.OnItemClickListener{
            override fun onMessageLongClick(view: View?, position: Int, messageInfo: MessageInfo?) {

            }

            override fun onUserIconClick(view: View?, position: Int, messageInfo: MessageInfo?) {
                // Tapping one's own avatar is ignored. Any other tap, including one with a null
                // messageInfo, opens the profile page of otherInfo, the single peer in this chat.
                if (messageInfo != null && messageInfo.isSelf) {
                    return
                } else {
                    ARouter.getInstance()
                        .build("/chat/person/page")
                        .withString("userCode", otherInfo.userCode)
                        .navigation()
                }
            }
        })

        // 将自己的头像同步到 IM 资料
        if (!TextUtils.isEmpty(selfPotrait)) {
            map["Tag_Profile_IM_Image"] = selfPotrait!!
        }

        // Failures are both logged and shown as a toast with the SDK code and description; success
        // is only logged.
        TIMFriendshipManager.getInstance().modifySelfProfile(map, object : TIMCallBack {
            override fun onError(code: Int, desc: String) {
                LogUtil.e(TAG, "modifySelfProfile err code = $code, desc = $desc")
                ToastUtil.toastShortMessage("Error code = $code, desc = $desc")
            }

            override fun onSuccess() {
                LogUtil.i(TAG, "modifySelfProfile success")
            }
        })
    }

    override fun getLayoutId(): Int {
        // This layout provides the chat_layout view used through the synthetic import.
        return R.layout.chat_activity_chat_person
    }

    override fun initView() {

    }

    override fun onEvent(event: BaseEvent) {
        super.onEvent(event)
        // Only the gift-success event type is handled here; every event is first passed to the
        // base class.
        if (event.type == EventConfig.CHAT_PERSON_CHAT_GIFT_REQUEST_SUCCESS) {
            val giftEntity = event.params["gift"] as SendGiftEntity?
            if (giftEntity!=null) {
                var data = HashMap<String,Any>()
                if (giftEntity.orderNo != null) data.put("orderNo", giftEntity.orderNo!!)
                // The payload joins picture and count with a comma, e.g. giftPic "a.png" and
                // giftNum 3 give "a.png,3".
                val customMessageInfo = MessageInfoUtil.buildCustomMessage("${giftEntity.giftPic},${giftEntity.giftNum}")
                chat_layout.sendMessage(customMessageInfo,false)
            }
        }
    }
}
