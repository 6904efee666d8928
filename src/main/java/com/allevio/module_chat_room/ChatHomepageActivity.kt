/*
 * Screen that supplies only its layout; initData and initView do nothing.
 */
package com.allevio.module_chat_room

import com.allevio.module_common_business.BaseKaiheiActivity

/**
 * 用户主页活动
 */
class ChatHomepageActivity : BaseKaiheiActivity() {

    override fun getLayoutId() = R.layout.chat_activity_homepage

    override fun initData() {
    }

    override fun initView() {

    }

}
