/*
 * First step of password reset: reads whether the user is changing or recovering a password,
 * validates the typed phone number, and hands both to the second step.
 */
package com.allevio.module_common_business.activity

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R

class ForgetPwdStep1Activity : BaseKaiheiActivity(){
    var isModify = false
    override fun initData() {
        // Defaults to false, so a launch without the extra is treated as a forgotten password.
        isModify = intentDelegate.getBooleanExtra("isModify",false)
        if(isModify){
            setTitleText("修改密码")
        }else{
            setTitleText("忘记密码")
            // Only the recovery flow offers the quick-login link, which closes this screen before
            // routing to LoginActivity.
            setRightText("快捷登录", View.OnClickListener {
                finish()
                NavRouter.getInstance().toActivity(this, LoginActivity::class.java).setUp()
            })

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_forgetpwd_step1
    }

    override fun initView() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val phone = findViewById<EditText>(R.id.txt_phone).text.toString()
            if(TextUtils.isEmpty(phone)){
                ToastManager.getInstance(this).showToast("手机号码不得为空")
            }else{
                // Accepts exactly 11 digits, e.g. 13812345678; the next step relies on this length
                // when it masks the number.
                if(TextUtils.isDigitsOnly(phone) && phone.length == 11){
                    NavRouter.getInstance().toActivity(this,ForgetPwdStep2Activity::class.java).putBoolean("isModify",isModify).putString("phone",phone).setUp()
                    finish()
                }else{
                    ToastManager.getInstance(this).showToast("请输入正确的手机号")
                }

            }

        }
    }

}
