/*
 * Fills the "homepage" group with one PROVIDER entry, the service MainHomepageImpl at
 * "/homepage/service/main". The same entry is also reachable by interface name through
 * ARouter$$Providers$$module_main_home.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.allevio.module_main_home.fragment.MainHomepageImpl;

import java.util.Map;

public class ARouter$$Group$$homepage implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/homepage/service/main", RouteMeta.build(RouteType.PROVIDER, MainHomepageImpl.class, "/homepage/service/main", "homepage", null, -1, -2147483648));
  }
}
