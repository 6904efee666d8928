package com.allevio.module_common_business.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Written by hand in the form ARouter's annotation processor gives: fills the @Autowired fields
 * of PersonDynamicDetailActivity from its intent's extras.
 */
public class PersonDynamicDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PersonDynamicDetailActivity substitute = (PersonDynamicDetailActivity)target;
    substitute.dynamicId = substitute.getIntent().getExtras() == null ? substitute.dynamicId : substitute.getIntent().getExtras().getString("dynamicId", substitute.dynamicId);
  }
}
