/*
 * Maps two group names, "common" and "news", to the classes that fill their route tables. This
 * gives a single registration point for the module's groups.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$module_common_business implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("common", ARouter$$Group$$common.class);
    // The "news" group belongs to this module even though its name differs from the module name.
    routes.put("news", ARouter$$Group$$news.class);
  }
}
