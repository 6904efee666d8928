/*
 * Shows the open-service layout under the title 我的服务; initData and initView load nothing else and
 * wire no listeners.
 */
package com.allevio.module_common_business.auth

import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R

class AddServiceSkillActivity : BaseKaiheiActivity() {
    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_open_service
    }

    override fun initView() {
        setTitleText("我的服务")

    }
}
