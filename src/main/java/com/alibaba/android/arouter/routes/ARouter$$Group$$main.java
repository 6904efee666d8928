/*
 * Fills the "main" group with two ACTIVITY routes, one for search results and one for the rich
 * list. ARouter$$Root$$module_main_home registers this class under "main", and both keys start
 * with "/main/" to match.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.allevio.module_main_home.RichListActivity;
import com.allevio.module_main_home.SearchResultActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/main/chat/search", RouteMeta.build(RouteType.ACTIVITY, SearchResultActivity.class, "/main/chat/search", "main", null, -1, -2147483648));
    atlas.put("/main/rich/list", RouteMeta.build(RouteType.ACTIVITY, RichListActivity.class, "/main/rich/list", "main", null, -1, -2147483648));
  }
}
