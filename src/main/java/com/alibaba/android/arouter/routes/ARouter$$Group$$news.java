/*
 * Fills the "news" group with two ACTIVITY routes for detail screens.
 * ARouter$$Root$$module_common_business registers it under "news".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.allevio.module_common_business.activity.OrderDetailActivity;
import com.allevio.module_common_business.activity.PersonDynamicDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$news implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // This is the only entry in the shown tables with a non-null parameter map, declaring
    // "dynamicId" with type code 8. The key keeps mixed case ("dynamicDetail") while the stored
    // path is lower case.
    atlas.put("/news/dynamicDetail", RouteMeta.build(RouteType.ACTIVITY, PersonDynamicDetailActivity.class, "/news/dynamicdetail", "news", new HashMap<String, Integer>() {{put("dynamicId", 8); }}, -1, -2147483648));
    atlas.put("/news/orderDetail", RouteMeta.build(RouteType.ACTIVITY, OrderDetailActivity.class, "/news/orderdetail", "news", null, -1, -2147483648));
  }
}
