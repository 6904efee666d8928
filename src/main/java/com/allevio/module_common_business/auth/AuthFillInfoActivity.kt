/*
 * Checks that a nickname is entered, then posts the nickname, gender and trimmed memo as the
 * PLAYER_ENTERING_BASE action. The success block announces the change with COMMON_UPDATE_AUTH,
 * opens AuthIdentyActivity and closes this screen.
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
import com.allevio.module_common_business.model.UserInfoManager
import com.allevio.module_common_business.utils.RequestUtil
import com.allevio.module_common_business.utils.ResponseUtil
import kotlinx.android.synthetic.main.common_activity_auth_fill_info.*
import kotlinx.coroutines.launch

/**
 * Application step 10: the companion's basic profile, then on to the identity step.
 */
class AuthFillInfoActivity : BaseKaiheiActivity() {

    override fun getLayoutId(): Int = R.layout.common_activity_auth_fill_info

    override fun initView() {
        setTitleText("基础资料")
        // Prefills the nickname with the stored user's name when one exists, so it can be accepted
        // unchanged.
        UserInfoManager.INSTANCE.readUserVo()?.userName?.let { dl_nick_name.setRightText(it) }
        btn_confirm.setOnClickListener {
            val nickName = dl_nick_name.rightText_2
            // Only an empty nickname is refused here.
            if (nickName.isEmpty()) {
                ToastManager.getInstance(this).showToast("请输入昵称")
                return@setOnClickListener
            }
            // 1 is male and 0 female, as in ChooseGenderActivity.
            val gender = if (rb_girl.isChecked) 0 else 1
            // nickName and gender are read before launching. doRequest runs the call on IO and
            // gives null when it fails, and that result is passed on to decryptDataUltra.
            commonScope.launch {
                val call = UserInfoApiService.getInstance().callRequest(RequestUtil(ApiConfig.PLAYER_ENTERING_BASE)
                    .putString("userName", nickName)
                    .putInt("userGender", gender)
                    .putString("userMemo", et_memo.text.toString().trim())
                    .buildAuth())
                ResponseUtil.decryptDataUltra(this@AuthFillInfoActivity, doRequest(call), CommonResultEntity::class.java) {
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_UPDATE_AUTH))
                    NavRouter.getInstance().toActivity(this@AuthFillInfoActivity, AuthIdentyActivity::class.java).setUp()
                    // Finishing after the next step starts takes this screen off the back stack,
                    // so pressing back from the identity step does not return here.
                    finish()
                }
            }
        }
    }

    override fun initData() {}
}
