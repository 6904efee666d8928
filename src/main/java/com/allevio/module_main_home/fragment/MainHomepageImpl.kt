/*
 * Registered at a route path as the main home page service, it returns a new MainHomepageFragment
 * or SeniorListFragment on each call, and its init does nothing.
 */
package com.allevio.module_main_home.fragment

import android.content.Context
import android.support.v4.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.allevio.module_component_service.MainHomepageService

@Route(path = "/homepage/service/main")
class MainHomepageImpl : MainHomepageService {
    override fun init(context: Context?) {

    }

    override fun getMainHomepageFragment(): Fragment {
        return MainHomepageFragment()
    }

    override fun getSeniorHomepageFragment(): Fragment {
        return SeniorListFragment()
    }
}
