/*
 * Maps the group name "chat" to ARouter$$Group$$chat, linking a group name to the class whose
 * loadInto fills that group's routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$module_chat_room implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Map.put replaces any class already stored under "chat".
    routes.put("chat", ARouter$$Group$$chat.class);
  }
}
