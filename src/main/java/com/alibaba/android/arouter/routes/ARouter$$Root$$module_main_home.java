/*
 * Maps the group names "homepage" and "main" to their group classes. Both groups hold classes from
 * the same main-home package, so both are registered here.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$module_main_home implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("homepage", ARouter$$Group$$homepage.class);
    // A group name already present is overwritten by this put.
    routes.put("main", ARouter$$Group$$main.class);
  }
}
