/*
 * Chat homepage screen whose only behaviour here is giving chat_activity_homepage to
 * BaseKaiheiActivity as its layout.
 */
package com.allevio.module_main_home

import com.allevio.module_common_business.BaseKaiheiActivity

class ChatHomepageActivity:BaseKaiheiActivity(){
    override fun getLayoutId(): Int = R.layout.chat_activity_homepage

    override fun initView() {

    }

    override fun initData() {

    }
}
