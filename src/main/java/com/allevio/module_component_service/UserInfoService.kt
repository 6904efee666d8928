package com.allevio.module_component_service

import android.support.v4.app.Fragment

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * An ARouter provider for the "mine" tab fragment.
 */
interface UserInfoService : IProvider {

    fun getUserFragment(): Fragment
}
