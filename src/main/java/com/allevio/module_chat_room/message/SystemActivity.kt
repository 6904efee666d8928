/*
 * Opens one kind of message list. It reads the "type" extra, adds a MessageCenterFragment for that
 * type to fl_fake, and picks the title from the type.
 */
package com.allevio.module_chat_room.message

import android.support.v4.app.Fragment

import com.allevio.module_chat_room.R
import com.allevio.module_common_business.BaseKaiheiActivity

class SystemActivity : BaseKaiheiActivity() {

  val fragments = arrayListOf<Fragment>()

  override fun initData() {
    val ss = arrayOf("系统", "订单", "互动")
    val type = intentDelegate.getStringExtra("type")
    val fragment = MessageCenterFragment.newInstance(type)
    // The add still runs after the state is saved, but it can be lost on restore.
    supportFragmentManager.beginTransaction().add(R.id.fl_fake,fragment).commitAllowingStateLoss()
    // Any other type, null included, sets no title here.
    when (type) {
      "1" -> {
        setTitleText("系统消息")

      }
      "2" -> {
        setTitleText("订单消息")
      }
      "3" -> {
        setTitleText("互动消息")
      }
    }
  }


  override fun getLayoutId(): Int {
    return R.layout.chat_system_activity
  }

  override fun initView() {
    setTitleText("系统消息")
  }


}
