/*
 * Registers the chat service under a fully qualified interface name instead of a path, so it can
 * be found by type. The RouteMeta repeats the path and group of the "/chat/service/person" entry
 * in ARouter$$Group$$chat.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.allevio.module_chat_room.ChatServiceImpl;

import java.util.Map;

public class ARouter$$Providers$$module_chat_room implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is an interface name, not a route path, and the path and group inside the meta must
    // match the chat group's entry.
    providers.put("com.allevio.module_component_service.ChatService", RouteMeta.build(RouteType.PROVIDER, ChatServiceImpl.class, "/chat/service/person", "chat", null, -1, -2147483648));
  }
}
