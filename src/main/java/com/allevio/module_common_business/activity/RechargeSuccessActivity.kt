/*
 * Confirms a finished recharge by showing the credited amount, worked out from the "type" and
 * "rechargeNum" extras that ReChargeActivity sends; the button just closes the page.
 */
package com.allevio.module_common_business.activity

import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R

import kotlinx.android.synthetic.main.common_activity_recharge_success.*

class RechargeSuccessActivity : BaseKaiheiActivity() {

    override fun initData() {
        val type = intentDelegate.getStringExtra("type")
        val rechargeNum = intentDelegate.getStringExtra("rechargeNum")
        when(type){
            "AndroidMasonryRecharge" -> {
                // rechargeNum is the amount paid, so diamonds are scaled by 100: "35.0" shows as
                // 3500.0, while beans show the string as passed.
                val num = (rechargeNum.toFloat() * 100)
                txt_num.text = num.toString() + " 钻石"
            }
            else -> {
                txt_num.text = rechargeNum + " 豆子"
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_recharge_success
    }

    override fun initView() {
        setTitleText("充值成功")
        btn_confirm.setOnClickListener { finish() }
    }
}
