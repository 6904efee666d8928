/*
 * Shows one order list for this month's accepted orders. initData adds an
 * OrderSingleStatusFragment, created with "3" and STATUS_FINISHED, into fl_container, and initView
 * sets the title.
 */
package com.allevio.module_common_business.activity

import com.allevio.module_common_business.BaseKaiheiActivity
import com.allevio.module_common_business.R
import com.allevio.module_common_business.fragment.OrderSingleStatusFragment

class MonthOrderActivity : BaseKaiheiActivity() {
    override fun initData() {
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, OrderSingleStatusFragment.newInstance("3", OrderSingleStatusFragment.STATUS_FINISHED))
            .commitAllowingStateLoss()
    }

    override fun getLayoutId() = R.layout.common_activity_month_order

    override fun initView() {
        setTitleText("本月接单")
    }

}
