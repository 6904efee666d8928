package com.allevio.kaihei;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.allevio.module_component_service.ChatService;
import com.allevio.module_component_service.MainHomepageService;
import com.allevio.module_component_service.UserInfoService;

/**
 * Written by hand in the form ARouter's annotation processor gives: fills the @Autowired providers
 * of MainHomepageActivity, found by interface.
 */
public class MainHomepageActivity$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    MainHomepageActivity substitute = (MainHomepageActivity)target;
    substitute.mainHomepageService = ARouter.getInstance().navigation(MainHomepageService.class);
    substitute.chatService = ARouter.getInstance().navigation(ChatService.class);
    substitute.userInfoService = ARouter.getInstance().navigation(UserInfoService.class);
  }
}
