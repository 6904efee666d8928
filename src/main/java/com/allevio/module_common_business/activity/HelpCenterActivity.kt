/*
 * Help screen that sets its title, wires four rows to open agreement and rule pages through
 * NavRouter's URI routing, and puts a fixed version label on the update row.
 */
package com.allevio.module_common_business.activity

import com.dratavia.platform.router.NavRouter
import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.widget.DividerRelativeLayout

class HelpCenterActivity :BaseKaiheiActivity(){
    /**
     * Nothing to load; all setup happens in initView.
     */
    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_help_center
    }

    override fun initView() {
        setTitleText("帮助")
        // Each row opens its own web page; the four handlers differ only in the address they pass.
        findViewById<DividerRelativeLayout>(R.id.dl_society).setOnClickListener {
            NavRouter.getInstance().toUri(this,"https://app.example/agreement/communityRule.html")
        }
        findViewById<DividerRelativeLayout>(R.id.dl_user).setOnClickListener {
            NavRouter.getInstance().toUri(this,"https://app.example/agreement/userArgeement.html")
        }
        findViewById<DividerRelativeLayout>(R.id.dl_player).setOnClickListener {
            NavRouter.getInstance().toUri(this,"https://app.example/agreement/hostAgreement.html")
        }
        findViewById<DividerRelativeLayout>(R.id.dl_privacy).setOnClickListener {
            NavRouter.getInstance().toUri(this,"https://app.example/agreement/userRule.html")
        }

        // The version text is a fixed string, not read from the installed package at run time.
        findViewById<DividerRelativeLayout>(R.id.dl_check_update).setRightText("当前版本 " + "1.2.8:128")

    }
}
