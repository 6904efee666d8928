/*
 * ARouter provider through which other modules get the chat module's dynamic, message and
 * gift-board fragments.
 */
package com.allevio.module_component_service

import android.support.v4.app.Fragment

import com.alibaba.android.arouter.facade.template.IProvider

interface ChatService : IProvider {

    fun getDynamicFragment(uid: Int): Fragment

    fun getMessageFragment(): Fragment

    fun getGiftBoardFragment(uid: String): Fragment
}
