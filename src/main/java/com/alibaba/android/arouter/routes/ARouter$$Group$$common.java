/*
 * Fills the route table for the "common" group, covering eight ACTIVITY screens and one PROVIDER
 * service. ARouter$$Root$$module_common_business registers this class under the name "common", and
 * every key here begins with "/common/". Each entry keeps the path as the key and passes "common"
 * as the group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.allevio.module_common_business.UserInfoServiceImpl;
import com.allevio.module_common_business.activity.BindPwdActivity;
import com.allevio.module_common_business.activity.KaiHeiActivity;
import com.allevio.module_common_business.activity.LoginPwdActivity;
import com.allevio.module_common_business.activity.MyNewServiceActivity;
import com.allevio.module_common_business.activity.MyWalletActivity;
import com.allevio.module_common_business.activity.OrderCenterActivity;
import com.allevio.module_common_business.activity.ReChargeActivity;
import com.allevio.module_common_business.activity.UploadStatusActivity;

import java.util.Map;

/**
 * Stateless; loadInto only adds entries to the map it receives.
 */
public class ARouter$$Group$$common implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The path "/common/browser" leads to KaiHeiActivity, so follow the class argument rather than
    // the path word.
    atlas.put("/common/browser", RouteMeta.build(RouteType.ACTIVITY, KaiHeiActivity.class, "/common/browser", "common", null, -1, -2147483648));
    atlas.put("/common/order/center", RouteMeta.build(RouteType.ACTIVITY, OrderCenterActivity.class, "/common/order/center", "common", null, -1, -2147483648));
    // This same UserInfoServiceImpl entry is also registered by interface name in
    // ARouter$$Providers$$module_common_business, so keep the two in step.
    atlas.put("/common/service/user/info", RouteMeta.build(RouteType.PROVIDER, UserInfoServiceImpl.class, "/common/service/user/info", "common", null, -1, -2147483648));
    // The key keeps the capital letter ("/common/user/bindPwd") while the path stored in the meta
    // is lower case ("/common/user/bindpwd"). Callers look up by the mixed-case key.
    atlas.put("/common/user/bindPwd", RouteMeta.build(RouteType.ACTIVITY, BindPwdActivity.class, "/common/user/bindpwd", "common", null, -1, -2147483648));
    atlas.put("/common/user/login", RouteMeta.build(RouteType.ACTIVITY, LoginPwdActivity.class, "/common/user/login", "common", null, -1, -2147483648));
    atlas.put("/common/user/mywallet", RouteMeta.build(RouteType.ACTIVITY, MyWalletActivity.class, "/common/user/mywallet", "common", null, -1, -2147483648));
    atlas.put("/common/user/recharge", RouteMeta.build(RouteType.ACTIVITY, ReChargeActivity.class, "/common/user/recharge", "common", null, -1, -2147483648));
    atlas.put("/common/user/service", RouteMeta.build(RouteType.ACTIVITY, MyNewServiceActivity.class, "/common/user/service", "common", null, -1, -2147483648));
    // This entry has the same case split as bindPwd: the key is "uploadStatus" and the stored path
    // is "uploadstatus".
    atlas.put("/common/user/uploadStatus", RouteMeta.build(RouteType.ACTIVITY, UploadStatusActivity.class, "/common/user/uploadstatus", "common", null, -1, -2147483648));
  }
}
