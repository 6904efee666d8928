/*
 * Renders the signed-in user's profile page and links its entries to other screens. Each resume,
 * pull-to-refresh, login, refresh-info or auth-update event calls getCustomInfo. When logged in,
 * getCustomInfo fetches the user record in a coroutine, caches it in UserInfoManager, passes it to
 * loadUserInfo and posts COMMON_GET_NEW_USERINFO; otherwise it resets the views. initJump binds
 * the fixed click targets once, while ll_apply is rebound on every render according to
 * playerStatus. Every view lookup uses view!!, so these methods must only run while the fragment's
 * view exists.
 */
package com.allevio.module_common_business.fragment

import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiFragment
import com.allevio.module_common_business.Extended.loadCustomCirclePotrait
import com.allevio.module_common_business.Extended.loadNetUrl
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.activity.AttentionListActivity
import com.allevio.module_common_business.activity.FeedBackActivity
import com.allevio.module_common_business.activity.FirstAuthActivity
import com.allevio.module_common_business.activity.HelpCenterActivity
import com.allevio.module_common_business.activity.MyDetailActivity
import com.allevio.module_common_business.activity.PersonalStyleActivity
import com.allevio.module_common_business.activity.SettingActivity
import com.allevio.module_common_business.activity.VipCenterActivity
import com.allevio.module_common_business.auth.AuthFillInfoActivity
import com.allevio.module_common_business.auth.AuthFinishActivity
import com.allevio.module_common_business.auth.AuthGameActivity
import com.allevio.module_common_business.auth.AuthIdentyActivity
import com.allevio.module_common_business.auth.OneKeyOpenServiceActivity
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.ChildrenModeEntity
import com.allevio.module_common_business.model.UserEntity
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.ChildrenModeUtils
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import com.allevio.module_common_business.widget.ChildrenModeDialog
import com.allevio.module_common_business.widget.floatView.utils.SystemUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.coroutines.launch

/**
 * mActivityCtx, getCommonScope and the refresh and event hooks overridden below come from
 * BaseKaiheiFragment.
 */
class UserFragment : BaseKaiheiFragment() {

    override fun onFirstView() { }

    override fun initData() { }

    /**
     * Refetches on every return to the screen, so changes made in pages opened from here show up
     * without a manual refresh.
     */
    override fun onResume() {
        super.onResume()
        getCustomInfo()
    }

    override fun getLayoutId(): Int = com.allevio.module_common_business.R.layout.common_fragment_user

    /**
     * Click targets are bound once here. ll_apply is left out because its target depends on
     * playerStatus; loadUserInfo or the logged-out branch of getCustomInfo binds it.
     */
    override fun initView(view: View?) {
        initJump()
    }

    private fun initJump() {
        // The header checks UserInfoHelper.isLogin rather than the AppUtil.isLoginStatus gate used
        // below, so a logged-out tap is sent to the login route instead of being dropped.
        view!!.findViewById<ConstraintLayout>(com.allevio.module_common_business.R.id.cl_user).setOnClickListener {
            if (UserInfoHelper.isLogin()) {
                NavRouter.getInstance().toActivity(mActivityCtx, MyDetailActivity::class.java).setUp()
            } else {
                NavRouter.getInstance().toUri(mActivityCtx, "/common/user/login")
            }
        }
        // From here on, each entry navigates only when AppUtil.isLoginStatus(mActivityCtx) returns
        // true; otherwise the click does nothing in this fragment.
        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_vip).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                NavRouter.getInstance().toActivity(mActivityCtx, VipCenterActivity::class.java).setUp()
            }
        }
        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_decoration).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                NavRouter.getInstance().toActivity(mActivityCtx, PersonalStyleActivity::class.java).setUp()
            }
        }
        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_wallet).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                NavRouter.getInstance().toUri(mActivityCtx, "/common/user/mywallet")
            }
        }
        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_help).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                NavRouter.getInstance().toActivity(mActivityCtx, HelpCenterActivity::class.java).setUp()
            }
        }
        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_order).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                NavRouter.getInstance().toUri(mActivityCtx, "/common/order/center")
            }
        }
        view!!.findViewById<ImageView>(com.allevio.module_common_business.R.id.img_camera).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                NavRouter.getInstance().toUri(mActivityCtx, "/common/user/uploadStatus")
            }
        }
        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_setting).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                NavRouter.getInstance().toActivity(mActivityCtx, SettingActivity::class.java).setUp()
            }
        }
        view!!.findViewById<RelativeLayout>(com.allevio.module_common_business.R.id.rl_onekey_online).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                NavRouter.getInstance().toActivity(mActivityCtx, OneKeyOpenServiceActivity::class.java).setUp()
            }
        }
        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_attention).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                // AttentionListActivity is shared by three entries and told apart by the "type"
                // extra: 0 here, 1 for ll_fans and 2 for ll_viewed.
                NavRouter.getInstance().toActivity(mActivityCtx, AttentionListActivity::class.java).putInt("type",0).setUp()
            }
        }
        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_fans).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                NavRouter.getInstance().toActivity(mActivityCtx, AttentionListActivity::class.java).putInt("type",1).setUp()
            }
        }
        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_viewed).setOnClickListener {
            if (AppUtil.isLoginStatus(mActivityCtx)) {
                NavRouter.getInstance().toActivity(mActivityCtx, AttentionListActivity::class.java).putInt("type",2).setUp()
            }
        }
        view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_copy).setOnClickListener {
           // This entry has no login check. It copies userCode from the cached record, so it does
           // nothing when readUserVo returns null. The inner it is that entity, shadowing the
           // clicked view.
           it.apply {
               val entity = UserInfoManager.INSTANCE.readUserVo()
               entity?.let {
                   AppUtil.copy(mActivityCtx,it.userCode)
               }
           }

        }

        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_advice).setOnClickListener{
            if(AppUtil.isLoginStatus(mActivityCtx)){
                NavRouter.getInstance().toActivity(mActivityCtx, FeedBackActivity::class.java).setUp()
            }
        }

        view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_customer).setOnClickListener{
                if(AppUtil.isLoginStatus(mActivityCtx)){
                    // A chat is opened only when this package is installed; otherwise a toast is
                    // shown and nothing else happens.
                    if (SystemUtils.checkApkInstalled(mActivityCtx, "com.tencent.mobileqq")) {
                        AppUtil.openQQChat(mActivityCtx,"1234567890")
                    } else {
                        ToastManager.getInstance(mActivityCtx).showToast("暂未安装qq")
                    }
                }
        }
    }

    /**
     * Starts true and is set false by the first fetched record with an empty userGender. Logout
     * restores it to true, so the flip happens at most once per login session.
     */
    var isFirstChooseGender = true

    /**
     * Turns on pull-to-refresh, whose callback is onRefresh below.
     */
    override fun enableRefresh(): Boolean = true

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // Runs the base handler first, then refetches the same way onResume does.
        super.onRefresh(refreshlayout)
        getCustomInfo()
    }

    private fun getCustomInfo() {
        if (UserInfoHelper.isLogin()) {
            // The request runs in the base class's coroutine scope. Results reach the page only
            // through the decryptDataUltra callback, which receives the decoded UserEntity as it.
            getCommonScope().launch {
                val request = RequestUtil("UserInfoBase").buildAuth()
                val result = UserInfoApiService.getInstance().callRequest(request).doRequest()
                ResponseUtil.decryptDataUltra(mActivityCtx, result, UserEntity::class.java) {

                    // The record is saved before the event is posted. As a result, any handler of
                    // COMMON_GET_NEW_USERINFO that reads UserInfoManager runs after this save
                    // call.
                    UserInfoManager.INSTANCE.saveUserVo(it)
                    loadUserInfo(it)

                    if (TextUtils.isEmpty(it.userGender) && isFirstChooseGender) {
                        isFirstChooseGender = false
                    }

                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_GET_NEW_USERINFO))
                }
            }
        } else {
            // Logged-out reset. It matches loadUserInfo(null) except that img_level and txt_server
            // keep whatever they showed before.
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_nickname).text = "点击登录"
            view!!.findViewById<ImageView>(com.allevio.module_common_business.R.id.img_potrait).setImageResource(com.allevio.module_common_business.R.drawable.icon_user_potrait)
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_id).text = "ID："
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_id).visibility = View.GONE
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_copy).visibility = View.GONE
            view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_authed).visibility = View.GONE
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_follower).text = "-"
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_fans_count).text = "-"
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_viewing).text = "-"
            // Rebinding ll_apply drops any listener from an earlier logged-in render that captured
            // that user's status.
            view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_apply).setOnClickListener {
                if (AppUtil.isLoginStatus(mActivityCtx)) {
                    NavRouter.getInstance().toUri(mActivityCtx, "/common/user/login")
                }
            }
        }
    }

    /**
     *  未登录 用户信息传入为空
     */
    fun loadUserInfo(userInfo: UserEntity?) {
        // A null argument takes the else branch below, which is how the logout event clears the
        // page.
        if(userInfo != null){
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_nickname).text = userInfo.userName
            // The placeholder shows while the portrait loads, and the same drawable replaces it if
            // the load fails.
            view!!.findViewById<ImageView>(com.allevio.module_common_business.R.id.img_potrait).loadCustomCirclePotrait(mActivityCtx,userInfo.userHeaderPic,RequestOptions()
                .placeholder(com.allevio.module_common_business.R.drawable.icon_user_potrait)
                .error(com.allevio.module_common_business.R.drawable.icon_user_potrait))
            view!!.findViewById<ImageView>(com.allevio.module_common_business.R.id.img_level).loadNetUrl(mActivityCtx,userInfo.userLevelIcon)
            // Status 30 shows "我的服务" and links straight to the service page, with no login check
            // on the click. Every other status shows "申请入驻" and picks its target on click.
            // ll_authed is shown only for status 30.
            when(userInfo.playerStatus){
                30 -> {
                    view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_authed).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_server).text = "我的服务"
                    view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_apply).setOnClickListener {
                        NavRouter.getInstance().toUri(mActivityCtx, "/common/user/service")
                    }
                }
                else -> {
                    view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_authed).visibility = View.GONE
                    view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_server).text = "申请入驻"
                    // The listener captures this userInfo, so a click uses the playerStatus from
                    // the last render. A later render replaces the listener with one holding the
                    // new record.
                    view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_apply).setOnClickListener {
                        if (AppUtil.isLoginStatus(mActivityCtx)) {
                            // Example: status 11 opens AuthIdentyActivity, and 13 and 20 both open
                            // AuthFinishActivity. A status with no branch here, such as 5, makes
                            // the click do nothing.
                            when(userInfo.playerStatus){
                                0 ->{
                                    NavRouter.getInstance().toActivity(mActivityCtx, FirstAuthActivity::class.java).setUp()
                                }
                                10 -> {
                                    NavRouter.getInstance().toActivity(mActivityCtx, AuthFillInfoActivity::class.java).setUp()
                                }
                                11 ->{
                                    NavRouter.getInstance().toActivity(mActivityCtx, AuthIdentyActivity::class.java).setUp()
                                }
                                12 ->{
                                    NavRouter.getInstance().toActivity(mActivityCtx, AuthGameActivity::class.java).setUp()
                                }
                                13 ->{
                                    NavRouter.getInstance().toActivity(mActivityCtx, AuthFinishActivity::class.java).setUp()
                                }
                                20 ->{
                                    NavRouter.getInstance().toActivity(mActivityCtx, AuthFinishActivity::class.java).setUp()
                                }
                            }
                        }
                    }
                }
            }
            // The leading space appears only in this logged-in text; both reset paths write "ID："
            // without it.
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_id).text = " ID："+userInfo.userCode

            // TextUtils.isEmpty is true for null as well as "", so a missing count shows "0". The
            // logged-out paths show "-" instead.
            if(TextUtils.isEmpty(userInfo.followers)){
                view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_follower).text = "0"
            }else{
                view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_follower).text = userInfo.followers
            }

            if(TextUtils.isEmpty(userInfo.fanCount)){
                view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_fans_count).text = "0"
            }else{
                view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_fans_count).text = userInfo.fanCount
            }

            if(TextUtils.isEmpty(userInfo.viewing)){
                view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_viewing).text = "0"
            }else{
                view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_viewing).text = userInfo.viewing
            }

            // The ID and its copy button are shown together only after a record has been rendered.
            // By then getCustomInfo has already saved that record for the copy click to read.
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_id).visibility = View.VISIBLE
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_copy).visibility = View.VISIBLE
        }else{
            // loadNetUrl set this icon for the previous user, and nothing else in the reset clears
            // it, so it is emptied here.
            view!!.findViewById<ImageView>(com.allevio.module_common_business.R.id.img_level).setImageDrawable(null)
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_nickname).text = "点击登录"
            view!!.findViewById<ImageView>(com.allevio.module_common_business.R.id.img_potrait).setImageResource(com.allevio.module_common_business.R.drawable.icon_user_potrait)
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_id).text = "ID："
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_id).visibility = View.GONE
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_copy).visibility = View.GONE
            view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_authed).visibility = View.GONE
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_follower).text = "-"
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_fans_count).text = "-"
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_viewing).text = "-"
            // Resets the label that the status-30 branch may have changed to "我的服务".
            view!!.findViewById<TextView>(com.allevio.module_common_business.R.id.txt_server).text = "申请入驻"
            view!!.findViewById<LinearLayout>(com.allevio.module_common_business.R.id.ll_apply).setOnClickListener {
                if (AppUtil.isLoginStatus(mActivityCtx)) {
                    NavRouter.getInstance().toUri(mActivityCtx, "/common/user/login")
                }
            }
        }
    }

    /**
     * Handles app-wide events after the base handler runs. Event types not listed here are ignored
     * by this fragment.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)

        when (baseEvent.type) {
            EventConfig.COMMON_LOGIN -> {
                getCustomInfo()

                // needShowDialog is checked before queryChildrenModeStatus is launched, so it sees
                // the children-mode state from before this login's query returns.
                if (ChildrenModeUtils.needShowDialog()) {
                    ChildrenModeDialog.buildDialog(activity!!).show()
                }
                queryChildrenModeStatus()
            }
            EventConfig.COMMON_LOGOUT -> {
                // Passing null resets every field and rebinds ll_apply to the login route.
                // Resetting the flag lets the empty-gender check fire again after the next login.
                loadUserInfo(null)
                isFirstChooseGender = true
                ChildrenModeUtils.cleanAfterLogout()
            }
            EventConfig.COMMON_REFRESH_USERINFO -> {
                getCustomInfo()
            }
            EventConfig.COMMON_UPDATE_AUTH -> {
                getCustomInfo()
            }
        }
    }

    /**
     * Fetches the children-mode status and stores it as a boolean: modeStatus 1 gives true, and
     * any other value, such as 0 or 2, gives false. activity!! is read when the response arrives,
     * so it throws if the fragment has lost its activity by then.
     */
    private fun queryChildrenModeStatus() {
        getCommonScope().launch {
            val request = RequestUtil("UserAdolescentModeStatus").buildAuth()
            val result = UserInfoApiService.getInstance().callRequest(request).doRequest()
            ResponseUtil.decryptDataUltra(activity!!, result, ChildrenModeEntity::class.java) {
                ChildrenModeUtils.setChildrenModeStatus(it.modeStatus == 1)
            }
        }
    }


}
