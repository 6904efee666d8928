/*
 * Takes a trimmed name and ID-card number, refuses the form with a toast for the first empty
 * field, and posts both as the PLAYER_ENTERING_REAL action. The success block announces
 * COMMON_UPDATE_AUTH, opens AuthGameActivity and closes this screen.
 */
package com.allevio.module_common_business.auth

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.config.ApiConfig
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.model.CommonResultEntity
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.android.synthetic.main.common_activity_auth_identy.*
import kotlinx.coroutines.launch

/**
 * Application step 11: real-name identity, then on to the game skill step.
 */
class AuthIdentyActivity : BaseKaiheiActivity() {

    override fun getLayoutId(): Int = R.layout.common_activity_auth_identy

    override fun initView() {
        setTitleText("实名认证")
        btn_confirm.setOnClickListener {
            val name = name_et.text.toString().trim()
            val id = id_card_et.text.toString().trim()
            // The checks run in order, so with both fields empty only the name toast shows. A
            // field holding only spaces counts as empty because it is trimmed first.
            when {
                name == "" -> ToastManager.getInstance(this).showToast("请填写姓名")
                id == "" -> ToastManager.getInstance(this).showToast("请填写身份证号")
                else -> commonScope.launch {
                    val call = UserInfoApiService.getInstance().callRequest(RequestUtil(ApiConfig.PLAYER_ENTERING_REAL)
                        .putString("name", name)
                        .putString("idCardNo", id)
                        .buildAuth())
                    // Posting the event before finish lets RxBus listeners refresh their
                    // application state. Finishing after the next screen starts removes this step
                    // from the back stack.
                    ResponseUtil.decryptDataUltra(this@AuthIdentyActivity, doRequest(call), CommonResultEntity::class.java) {
                        RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_UPDATE_AUTH))
                        NavRouter.getInstance().toActivity(this@AuthIdentyActivity, AuthGameActivity::class.java).setUp()
                        finish()
                    }
                }
            }
        }
    }

    override fun initData() {}
}
