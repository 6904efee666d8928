/*
 * Provides the user screen to other modules as a UserInfoService registered with ARouter under the
 * path on its annotation; init needs no setup and does nothing.
 */
package com.allevio.module_common_business;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.allevio.module_common_business.fragment.UserFragment;
import com.allevio.module_component_service.UserInfoService;

@Route(path = "/common/service/user/info")
public class UserInfoServiceImpl implements UserInfoService {
    @Override
    public void init(Context context) {

    }

    @Override
    public Fragment getUserFragment() {
        // Each call builds a new fragment, so nothing is cached and each caller owns the instance
        // it gets.
        return new UserFragment();
    }
}
