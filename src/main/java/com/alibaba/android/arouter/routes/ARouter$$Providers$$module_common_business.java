/*
 * Registers UserInfoServiceImpl under the interface name
 * com.allevio.module_component_service.UserInfoService, so it can be found by type. The meta
 * repeats the "/common/service/user/info" path and "common" group from ARouter$$Group$$common.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.allevio.module_common_business.UserInfoServiceImpl;

import java.util.Map;

public class ARouter$$Providers$$module_common_business implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.allevio.module_component_service.UserInfoService", RouteMeta.build(RouteType.PROVIDER, UserInfoServiceImpl.class, "/common/service/user/info", "common", null, -1, -2147483648));
  }
}
