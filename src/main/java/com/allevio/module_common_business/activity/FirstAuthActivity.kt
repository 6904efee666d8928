package com.allevio.module_common_business.activity

import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.NetworkManager
import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.UserInfoApiService
import com.allevio.module_common_business.auth.AuthFillInfoActivity
import com.allevio.module_common_business.config.EventConfig
import com.allevio.module_common_business.utils.RequestUtil

import kotlinx.android.synthetic.main.common_activity_first_auth.*
import kotlinx.coroutines.launch

class FirstAuthActivity : BaseKaiheiActivity() {

    var allowConfirm = true

    override fun getLayoutId(): Int {
        return R.layout.common_activity_first_auth
    }

    override fun initView() {
        setTitleText("入驻申请")
        cb_agreement.isChecked = true
        cb_agreement.setOnCheckedChangeListener { _, isChecked ->
            allowConfirm = isChecked
        }
        btn_confirm.setOnClickListener {
            if (allowConfirm) {
                commonScope.launch {
                    val call =
                        NetworkManager.getInstance().create(UserInfoApiService::class.java)
                            .callRequest(
                                RequestUtil("PlayerEntering").buildAuth()
                            )
                    doRequest(call)
                    RxBusHelper.post(BaseEvent.withType(EventConfig.COMMON_UPDATE_AUTH))
                    NavRouter.getInstance().toActivity(this@FirstAuthActivity,AuthFillInfoActivity::class.java).setUp()
                    finish()
                }

            } else {

                ToastManager.getInstance(this).showToast("请勾选协议")
            }
        }
        initSpan()
    }

    private fun initSpan() {
        // Characters 7..11 hold the clickable agreement title
        val spanStart = 7
        val spanEnd = 11
        val agreeString = "我已阅读并同意服务协议"
        val ss = SpannableString(agreeString)
        val onSpanListener = object : ClickableSpan() {
            override fun onClick(view: View) {
                NavRouter.getInstance().toUri(this@FirstAuthActivity,"https://app.example/agreement/hostAgreement.html")
            }
        }
        ss.setSpan(onSpanListener, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val underline = UnderlineSpan()
        ss.setSpan(underline, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_main_font))
        ss.setSpan(colorSpan, 0, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val txtAgreement = `$`(R.id.txt_agreement) as TextView
        txtAgreement.text = ss
        txtAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initData() {
    }
}
