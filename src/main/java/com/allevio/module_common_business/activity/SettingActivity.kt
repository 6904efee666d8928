/*
 * Shows the settings screen and, on confirmation, logs the user out. The view setup reads the
 * login state and the stored user record to fill the rows and wire their clicks. Logout asks the
 * server to end the session on a background thread, then clears local login data, broadcasts a
 * logout event and closes the screen.
 */
package com.allevio.module_common_business.activity

import android.view.View
import com.facebook.stetho.common.LogUtil
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.dratavia.uikit.dialog.MultiChoiceDialog
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.UserInfoHelper
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.AppUtil
import com.allevio.module_common_business.utils.RequestUtil
import kotlinx.android.synthetic.main.common_activity_setting.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingActivity : BaseKaiheiActivity() {

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_setting
    }

    override fun initView() {
        setTitleText("设置")
        if (UserInfoHelper.isLogin()) {
            btn_logout.visibility = View.VISIBLE
        } else {
            // INVISIBLE hides the button but still reserves its space in the layout.
            btn_logout.visibility = View.INVISIBLE
        }
        rl_version.setRightText(AppUtil.getVersion(this))
        val userVo = UserInfoManager.INSTANCE.readUserVo()
        // With no stored user record, the invite code row keeps whatever text the layout gives it.
        if (userVo != null) {
            rl_invite_code.setRightText(userVo.selfInviteCode)
        }
        children_mode.setOnClickListener {
            // Login is checked at click time, so the choice between the children mode screen and
            // login follows the current state.
            if (UserInfoHelper.isLogin()) {
                NavRouter.getInstance().toActivity(this, ChildrenModeActivity::class.java).setUp()
            } else {
                NavRouter.getInstance().toUri(this, "/common/user/login")
            }
        }
        rl_modify.setOnClickListener {
            // The isModify flag opens the password reset flow as a password change.
            NavRouter.getInstance().toActivity(this, ForgetPwdStep1Activity::class.java).putBoolean("isModify",true).setUp()
        }
        rl_forbidden.setOnClickListener {
            NavRouter.getInstance().toActivity(this, ForbiddenListActivity::class.java).setUp()
        }
        btn_logout.setOnClickListener {

            MultiChoiceDialog.Builder(this)
                    .setTitle("退出登录")
                    .setContent("您确定要退出当前账号吗")
                    .setOnCancelListener("取消") {
                        //取消
                    }
                    .setOnEnsureListener("确定") {
                        //确定
                        commonScope.launch {
                            val service = NetworkManager.getInstance().create(UserInfoApiService::class.java)
                            val call = service.callRequest(RequestUtil("UserLogout").buildAuth())
                            val response = try {
                                // execute() blocks until the response arrives, so it runs on the
                                // IO dispatcher.
                                withContext(Dispatchers.IO) {
                                    call.execute().body()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                LogUtil.e("Exception", "Exception Caught: " + e.message);
                                // A thrown request becomes null, and nothing reads the response,
                                // so the steps below run whether or not the server call succeeded.
                                null
                            }

                            ToastManager.getInstance(this@SettingActivity).showToast("退出成功")
                            UserInfoHelper.logout()
                            // Listeners get the event only after local login data is cleared, so
                            // they see the logged-out state.
                            RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_LOGOUT))
                            finish()
                        }
                    }
                    .show()
        }
    }

}
