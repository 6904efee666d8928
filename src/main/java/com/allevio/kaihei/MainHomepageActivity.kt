/*
 * Hosts the app's main screen: a bottom radio group of up to four tabs, each backed by a fragment
 * from an injected service, inside a drawer that stays locked and opens only on menu events.
 * initData runs startup in a fixed order: read the stored user, ask for the phone-state
 * permission, build the tabs, start IM and push for a logged-in user, create the floating manager,
 * show the privacy dialog, then start the floating-window service after a delay. Event-bus
 * messages then steer the drawer, the minimized chat-room float, IM and push on login or logout,
 * and the unread badge on the third tab. generateTabs keeps lastLabels, the radio group's children
 * and fragments aligned by index, and the room info saved on minimize is what a later resize event
 * reopens.
 */
package com.allevio.kaihei

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.content.res.AppCompatResources
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import cn.bingoogolapple.badgeview.BGABadgeMyRadioButton
import cn.bingoogolapple.badgeview.BGABadgeViewHelper

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.CommonConfig
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.adapter.FragmentTabAdapter
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.ChildrenModeEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.GetAndroidUniqueMark
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.KaiMultiChoiceDialog
import com.allevio.module_common_business.widget.floatView.FloatActionController
import com.allevio.module_common_business.widget.floatView.FloatingManage
import com.allevio.module_common_business.widget.floatView.permission.FloatPermissionManager
import com.allevio.module_component_service.ChatService
import com.allevio.module_component_service.MainHomepageService
import com.allevio.module_component_service.UserInfoService
import com.tencent.bugly.Bugly
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.umeng.message.PushAgent
import com.umeng.message.UTrack

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_main_homepage.*
import kotlinx.coroutines.launch

/**
 * 首页
 */
@SuppressLint("Registered")
class MainHomepageActivity : BaseKaiheiActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main_homepage
    }

    @Autowired
    @JvmField
    var mainHomepageService: MainHomepageService? = null

    @Autowired
    @JvmField
    var chatService: ChatService? = null

    @Autowired
    @JvmField
    var userInfoService: UserInfoService? = null
    /**
     * Created once, on the first generateTabs call, after that call has filled fragments; later
     * calls pass their removals through it.
     */
    lateinit var tabAdapter: FragmentTabAdapter
    /**
     * Must be assigned in initData before any CHAT_MINSIZE event arrives, since onEvent uses it
     * without a check.
     */
    lateinit var floatingManage: FloatingManage
    var userVo: UserEntity? = null
    var fragments: MutableList<Fragment> = ArrayList()
    /**
     * Labels currently shown, index-aligned with rg_main's children and with fragments;
     * generateTabs compares new labels against it to rebuild only changed positions.
     */
    var lastLabels: MutableList<String> = ArrayList()
    /**
     * Tab labels parsed from the underscore-separated string: 1 home, 2 senior, 3 message, 4 mine.
     */
    val TYPE_ORDER = "1"
    val TYPE_SENIOR = "2"
    val TYPE_MESSAGE = "3"
    val TYPE_MINE = "4"
    /**
     * User code used as the push alias; kept so logout deletes the same alias that login added,
     * and empty when the stored user has no code.
     */
    var pushUseUserCode = ""
    /**
     * Buttons created during the latest generateTabs call; index 2 is the one that gets the unread
     * badge.
     */
    val rbList: ArrayList<BGABadgeMyRadioButton> = ArrayList()
    /**
     * Room parameters from the last CHAT_MINSIZE event, read back on CHAT_RESIZE to reopen that
     * room.
     */
    var mRoomInfo:HashMap<String, Any> = HashMap()
    /**
     * Held so initMessage registers only one listener however often login events arrive, and so
     * onDestroy can unregister it.
     */
    private var imEventListener: IMEventListener? = null

    override fun initData() {
        userVo = UserInfoManager().readUserVo()
        requestBasePermission()
        // All four tabs in order, so on this first call lastLabels is empty and every label goes
        // through the add branch; tabAdapter is not touched before it is created.
        generateTabs("1_2_3_4")
        initMessage()
        // Created before the delayed openFloat and before any chat events are handled, since both
        // rely on it.
        floatingManage = FloatingManage(this)
        showPrivacyDialog()
        // Starts the floating-window service 500 ms later, after the privacy dialog has been
        // requested.
        Handler().postDelayed({
            openFloat()
        }, 500)

        Bugly.init(this.applicationContext, "YOUR_BUGLY_APP_ID", false)
        Bugly.setAppChannel(this, AppUtil.getMetaData(this, "APP_CHANNEL"))
        // 查询青少年模式状态
        getCommonScope().launch {
            val call = UserInfoApiService.getInstance().callRequest(
                RequestUtil("UserAdolescentModeStatus").buildAuth()
            )
            val result = doRequest(call)
            // The decoded adolescent-mode entity is passed to an empty callback, so the result
            // changes nothing here.
            ResponseUtil.decryptDataUltra(this@MainHomepageActivity, result, ChildrenModeEntity::class.java) {
            }
        }
    }

    /**
     * The dialog appears on first open, or whenever the stored version differs from "1.2.8". The
     * version is saved on agreement, so a version the user has not agreed to prompts again.
     */
    private fun showPrivacyDialog(){
        // Both branches build the same dialog; declining calls finish(), closing this screen.
        if (UserInfoHelper.isFirstOpen()){
            KaiMultiChoiceDialog.Builder(this)
                .setLayoutId(R.layout.common_privacy_dialog)
                .setOnEnsureListener("同意并继续", PrivacyEnsureListener)
                .setOnCancelListener("不同意并退出", object : KaiMultiChoiceDialog.OnCancelListener {
                    override fun onCancel() {
                        finish()
                    }
                })
                .setWebPath("file:///android_asset/privacy.html")
                .show()
        }else{
            val currentVersion = UserInfoHelper.getString(UserInfoHelper.CURRENT_VERSION)
            if("1.2.8" != currentVersion){
                KaiMultiChoiceDialog.Builder(this)
                    .setLayoutId(R.layout.common_privacy_dialog)
                    .setOnEnsureListener("同意并继续", PrivacyEnsureListener)
                    .setOnCancelListener("不同意并退出", object : KaiMultiChoiceDialog.OnCancelListener {
                        override fun onCancel() {
                            finish()
                        }
                    })
                    .setWebPath("file:///android_asset/privacy.html")
                    .show()
            }
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * 初始化消息服务
     */
    private fun initMessage() {
        // Registers the IM event listener only once; a second call, such as after COMMON_LOGIN,
        // skips this block.
        if (imEventListener == null) {
            val listener = InitMessageListener(this)
            imEventListener = listener
            TUIKit.addIMEventListener(listener)
        }

        if (UserInfoHelper.isLogin()) {
            userVo = UserInfoManager().readUserVo()
            // Stored before registerPush so the alias added here is the one deletePush later
            // removes.
            pushUseUserCode = userVo?.userCode ?: ""
            registerPush()
            // Tries the IM SDK's auto login with the stored user code; on failure it falls back to
            // login(), which signs in again in a coroutine.
            TIMManager.getInstance().autoLogin(
                userVo?.userCode,
                object : TIMCallBack {
                    override fun onSuccess() {
                        LogUtil.d("IM", "IMLOG auto login success")
                    }

                    override fun onError(code: Int, msg: String?) {
                        LogUtil.d("IM", "IMLOG auto login fail msgf is $msg")
                        login()
                    }
                })
        }
    }

    private fun registerPush() {
        // Both push-alias calls ignore their result callbacks, so a failed add or delete is not
        // reported.
        PushAgent.getInstance(this).addAlias(pushUseUserCode, "android", UTrack.ICallBack { _, _ -> })
    }

    private fun deletePush() {
        PushAgent.getInstance(this).deleteAlias(pushUseUserCode, "android", UTrack.ICallBack { _, _ -> })
    }

    /**
     * 登录
     */
    private fun login() {
        getCommonScope().launch {
            loginWithImSign()
        }
    }

    /**
     * 刷新sign
     */
    internal fun refreshImSign() {
        getCommonScope().launch {
            refreshImSignFlow()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestBasePermission() {
        val tm: TelephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        // On grant, CommonConfig.DEVICE_IMEI gets the telephony device id, or the generated unique
        // id when that is null; on denial only a toast shows and DEVICE_IMEI is left unchanged.
        getRxPermissions().request(
            Manifest.permission.READ_PHONE_STATE
        ).subscribe(object : Consumer<Boolean> {
            override fun accept(permission: Boolean?) {
                if (permission!!) {
                    var deviceId = tm.getDeviceId()
                    if (deviceId == null) {
                        deviceId = GetAndroidUniqueMark.getUniqueId(this@MainHomepageActivity)
                        CommonConfig.DEVICE_IMEI = deviceId
                    } else {
                        CommonConfig.DEVICE_IMEI = deviceId
                    }
                } else {
                    ToastManager.getInstance(this@MainHomepageActivity)
                        .showToast("为了更好的用户体验，建议开启相关权限")
                }
            }
        })
    }

    private fun testApi() {
        getCommonScope().launch {
            val call = UserInfoApiService.getInstance().callRequest(
                RequestUtil("UserRegisterSendSms").putString(
                    "userPhone",
                    "13000000000"
                ).buildAuth()
            )
            doRequest(call)
        }
    }

    /**
     * Sends the task to the background instead of finishing, so this activity and its tabs stay
     * alive, and hides the floating chat button meanwhile.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
        FloatActionController.getInstance().hide()
    }

    override fun initView() {
        // Locked closed, so the drawer cannot be swiped open and opens only through
        // EVENT_OPEN_MENU in onEvent.
        dl_main.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun generateTab() {
        rg_main.clearCheck()
    }

    /**
     * Rebuilds only the positions whose label changed. Example: after "1_2_3_4", calling with
     * "1_3_4" gives count 4; index 0 matches and stays; index 1 sees "3" against "2", so its
     * button and fragment are removed, a "3" tab is built there and lastLabels[1] becomes "3";
     * indexes 2 and 3 are handled the same way.
     */
    private fun generateTabs(appLabel: String) {
        rg_main.clearCheck()

        val labels = appLabel.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Iterates over the longer of the old and new label lists, so positions with no new label
        // still get a turn.
        val count = if (labels.size > lastLabels.size) labels.size else lastLabels.size
        rbList.clear()
        var i = 0
        while (i < count) {
            if (i < labels.size) {
                if (lastLabels.size > i) {
                    if (labels[i] != lastLabels[i]) {
                        // Removing view, fragment and label at the same index keeps the three
                        // lists aligned before the replacement is inserted there.
                        rg_main.removeViewAt(i)
                        val trashFragment = fragments.removeAt(i)
                        tabAdapter.removeFragment(trashFragment)
                        generateSingleTab(labels[i], i)
                        lastLabels[i] = labels[i]
                    }
                } else {
                    lastLabels.add(i, labels[i])
                    generateSingleTab(labels[i], i)
                }
            } else {
                // A position past the end of the new labels loses its button, fragment and label,
                // and the loop stops after this first such removal.
                rg_main.removeViewAt(i)
                val trashFragment = fragments.removeAt(i)
                tabAdapter.removeFragment(trashFragment)
                lastLabels.removeAt(i)
                break
            }
            i++
        }
        if (!::tabAdapter.isInitialized) {
            tabAdapter = FragmentTabAdapter(this, fragments, R.id.main_frame, rg_main)
        }

        // clearCheck at the start left nothing selected; checking the first button, when there is
        // one, makes the first tab the current one.
        if (rg_main.getChildAt(0) != null) {
            (rg_main.getChildAt(0) as RadioButton).isChecked = true
        }
    }

    /**
     * Builds one badge-capable button of equal weight; the label picks the icon, text and fragment
     * source, and both view and fragment are inserted at index to match lastLabels.
     */
    private fun generateSingleTab(label: String, index: Int) {
        val radioButton =
            BGABadgeMyRadioButton(this)
        // Puts the badge at the top right, 30 dp in horizontally, where onEvent shows the unread
        // count.
        radioButton.badgeViewHelper.setBadgeHorizontalMarginDp(30)
        radioButton.badgeViewHelper.setBadgeVerticalMarginDp(0)
        radioButton.badgeViewHelper.setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop)
        radioButton.isClickable = true
        radioButton.isFocusable = true
        radioButton.typeface = Typeface.MONOSPACE
        radioButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DisplayUtil.sp2px(this, 12f)
        )
        radioButton.ellipsize = TextUtils.TruncateAt.MARQUEE
        radioButton.gravity = Gravity.CENTER
        radioButton.setTextColor(
            AppCompatResources.getColorStateList(this, R.color.tab_text_selector)
        )
        radioButton.setButtonDrawable(null)
        radioButton.setPadding(
            0,
            DisplayUtil.dip2px(this, 0f),
            0,
            DisplayUtil.dip2px(this, 0f)
        )
        radioButton.compoundDrawablePadding = DisplayUtil.dip2px(this, 3f)
        // Width 0 with weight 1 splits the group's width evenly among the tabs.
        val lp = RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.weight = 1f
        radioButton.layoutParams = lp
        radioButton.setmDrawableSize(DisplayUtil.dip2px(this, 20f))

        // Added before the label check, so a label outside 1 to 4 still lands in rbList though it
        // joins neither rg_main nor fragments.
        rbList.add(radioButton)

        when (label) {
            TYPE_ORDER -> {
                radioButton.setDrawableTop(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.tab_selector_order
                    )
                )
                radioButton.text = "首页"
                // Only the home tab gets a fixed view id.
                radioButton.id = R.id.defualt_check_id
                rg_main.addView(radioButton, index)
                mainHomepageService?.getMainHomepageFragment()?.let { fragments.add(index, it) }
            }
            TYPE_SENIOR -> {
                radioButton.setDrawableTop(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.tab_selector_senior
                    )
                )
                radioButton.text = "大神"
                rg_main.addView(radioButton, index)
                mainHomepageService?.getSeniorHomepageFragment()?.let { fragments.add(index, it) }
            }
            TYPE_MESSAGE -> {
                radioButton.setDrawableTop(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.tab_selector_tab_message
                    )
                )
                radioButton.text = "消息"
                rg_main.addView(radioButton, index)
                chatService?.getMessageFragment()?.let { fragments.add(index, it) }
            }
            TYPE_MINE -> {
                radioButton.setDrawableTop(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.tab_selector_tab_mine
                    )
                )
                radioButton.text = "我的"
                rg_main.addView(radioButton, index)
                userInfoService?.getUserFragment()?.let { fragments.add(index, it) }
            }
        }
    }

    /**
     * Starts the floating-window service when the permission request reports it granted, or on any
     * release below Android N whatever the result.
     */
    fun openFloat() {
        val isPermission = FloatPermissionManager.getInstance().applyFloatWindow(this)
        if (isPermission ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.N
        ) {
            FloatActionController.getInstance().startMonkServer(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FloatActionController.getInstance().stopMonkServer(this)
        // Unregisters the listener built with this activity so the IM kit stops calling into a
        // destroyed screen.
        imEventListener?.let { TUIKit.removeIMEventListener(it) }
        imEventListener = null
    }

    override fun onEvent(event: BaseEvent) {
        super.onEvent(event)
        val type = event.type
        if (type == EventConfig.EVENT_OPEN_MENU) {
            dl_main.openDrawer(Gravity.END)
        } else if (type == EventConfig.EVENT_CLOSE_MENU) {
            dl_main.closeDrawer(Gravity.END)
        } else if (type == EventConfig.CHAT_MINSIZE) {
            openFloat()
            val params = event.params as HashMap<String, Any>
            mRoomInfo = params
            // The first time, showing waits 1000 ms while isFirst is cleared at once, so later
            // minimize events show the button immediately.
            if (FloatActionController.getInstance().isFirst) {
                Handler().postDelayed(Runnable {
                    FloatActionController.getInstance().show()
                    FloatActionController.getInstance().setRoomInfo(params)
                }, 1000)
                FloatActionController.getInstance().isFirst = false
            } else {
                FloatActionController.getInstance().show()
                FloatActionController.getInstance().setRoomInfo(params)
            }
            floatingManage.setRoomInfo(params).visibility()
        } else if (type == EventConfig.CHAT_RESIZE) {
            FloatActionController.getInstance().hide()
            val roomInfo = mRoomInfo
            // Relies on rid and chatroomType saved by an earlier CHAT_MINSIZE event; both must be
            // Int values for these casts.
            val chatroomType = roomInfo["chatroomType"] as Int
            val rid = roomInfo["rid"] as Int
            AppUtil.jumpChatRoomActivity(this, rid, chatroomType)
        } else if (type == EventConfig.COMMON_JUMP_PUSH_MESSAGE) {
            val params = event.params
            val url = params["url"] as String?
            if (url != null && !url.isEmpty()) {
                NavRouter.getInstance().toUri(this, url)
            }
        } else if (type == EventConfig.CHAT_CLOSE_ROOM) {
            FloatActionController.getInstance().hide()
        } else if (type == EventConfig.CHAT_SHOW_FLOAT_WINDOW) {
            FloatActionController.getInstance().show()
        } else if (type == EventConfig.COMMON_LOGIN) {
            initMessage()
        } else if (type == EventConfig.COMMON_LOGOUT) {
            deletePush()
            // Logout callbacks are empty; the push alias is removed first, while pushUseUserCode
            // still holds the logged-in code.
            TIMManager.getInstance().logout(object : TIMCallBack {
                override fun onSuccess() {
                }

                override fun onError(code: Int, msg: String?) {
                }
            })
        } else if (type == EventConfig.COMMON_UPDATE_UNREAD) {
            val params = event.params
            val count = params["unreadCount"] as Int
            // Badges the third button, the message tab in the default 1_2_3_4 order. For example,
            // 150 shows "99+", 7 shows "7", and 0 or a negative count hides the badge.
            if (rbList.size >= 3) {
                if (count > 0) {
                    if (count > 99) {
                        rbList[2].showTextBadge("99+")
                    } else {
                        rbList[2].showTextBadge(count.toString() + "")
                    }
                } else {
                    rbList[2].hiddenBadge()
                }
            }
        }
    }
}
