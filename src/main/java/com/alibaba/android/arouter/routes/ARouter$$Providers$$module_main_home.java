/*
 * Registers MainHomepageImpl under the interface name MainHomepageService, so it can be found by
 * type. The meta repeats the "/homepage/service/main" path and "homepage" group, which match the
 * single entry in ARouter$$Group$$homepage.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.allevio.module_main_home.fragment.MainHomepageImpl;

import java.util.Map;

public class ARouter$$Providers$$module_main_home implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.allevio.module_component_service.MainHomepageService", RouteMeta.build(RouteType.PROVIDER, MainHomepageImpl.class, "/homepage/service/main", "homepage", null, -1, -2147483648));
  }
}
