/*
 * Fills the route table for the "chat" group, mapping each path string to a RouteMeta that names
 * the class to open or create for that path. Each path appears twice per entry, as the map key and
 * inside the meta, and the group argument "chat" matches the first path segment in every entry.
 * ARouter$$Root$$module_chat_room registers this class under "chat", which links a path such as
 * "/chat/person/single" to these entries. Fifteen entries are ACTIVITY screens and one is a
 * PROVIDER service.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.allevio.module_chat_room.ChatComplainActivity;
import com.allevio.module_chat_room.ChatComplainProgressActivity;
import com.allevio.module_chat_room.ChatFastOrderActivity;
import com.allevio.module_chat_room.ChatFastOrderChooseActivity;
import com.allevio.module_chat_room.ChatOrderActivity;
import com.allevio.module_chat_room.ChatPersonActivity;
import com.allevio.module_chat_room.ChatPersonDataActivity;
import com.allevio.module_chat_room.ChatRichBoardListActivity;
import com.allevio.module_chat_room.ChatServiceImpl;
import com.allevio.module_chat_room.chatroom.ChatDispatchOrderActivity;
import com.allevio.module_chat_room.chatroom.ChatFMActivity;
import com.allevio.module_chat_room.chatroom.ChatFleetActivity;
import com.allevio.module_chat_room.chatroom.ChatRelationShipActivity;
import com.allevio.module_chat_room.chatroom.ChatReportActivity;
import com.allevio.module_chat_room.chatroom.ChatRoomActivity;
import com.allevio.module_chat_room.message.MessageChatActivity;

import java.util.Map;

/**
 * Holds no state; its only work is loadInto, which writes into the map it is handed and reads
 * nothing from it.
 */
public class ARouter$$Group$$chat implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Every entry here passes null for the parameter-type map and the same trailing numbers, -1
    // and Integer.MIN_VALUE. Map.put replaces any earlier value under the same key, so each path
    // must stay unique within the group.
    atlas.put("/chat/common/order", RouteMeta.build(RouteType.ACTIVITY, ChatOrderActivity.class, "/chat/common/order", "chat", null, -1, -2147483648));
    // The path words and the target class do not always line up: "/chat/common/plaza" opens
    // MessageChatActivity. Trace routes by the class argument.
    atlas.put("/chat/common/plaza", RouteMeta.build(RouteType.ACTIVITY, MessageChatActivity.class, "/chat/common/plaza", "chat", null, -1, -2147483648));
    atlas.put("/chat/fast/choose/senior", RouteMeta.build(RouteType.ACTIVITY, ChatFastOrderChooseActivity.class, "/chat/fast/choose/senior", "chat", null, -1, -2147483648));
    atlas.put("/chat/fast/order", RouteMeta.build(RouteType.ACTIVITY, ChatFastOrderActivity.class, "/chat/fast/order", "chat", null, -1, -2147483648));
    atlas.put("/chat/order/complain", RouteMeta.build(RouteType.ACTIVITY, ChatComplainActivity.class, "/chat/order/complain", "chat", null, -1, -2147483648));
    atlas.put("/chat/order/complain/detail", RouteMeta.build(RouteType.ACTIVITY, ChatComplainProgressActivity.class, "/chat/order/complain/detail", "chat", null, -1, -2147483648));
    // The key is spelled "/chat/peron/fleet/room", and callers must pass this exact string because
    // the map is keyed on it.
    atlas.put("/chat/peron/fleet/room", RouteMeta.build(RouteType.ACTIVITY, ChatFleetActivity.class, "/chat/peron/fleet/room", "chat", null, -1, -2147483648));
    atlas.put("/chat/person/page", RouteMeta.build(RouteType.ACTIVITY, ChatPersonDataActivity.class, "/chat/person/page", "chat", null, -1, -2147483648));
    atlas.put("/chat/person/report", RouteMeta.build(RouteType.ACTIVITY, ChatReportActivity.class, "/chat/person/report", "chat", null, -1, -2147483648));
    atlas.put("/chat/person/room/dispatcher", RouteMeta.build(RouteType.ACTIVITY, ChatDispatchOrderActivity.class, "/chat/person/room/dispatcher", "chat", null, -1, -2147483648));
    atlas.put("/chat/person/room/fm", RouteMeta.build(RouteType.ACTIVITY, ChatFMActivity.class, "/chat/person/room/fm", "chat", null, -1, -2147483648));
    // The "/chat/person/room/..." entries each lead to a different activity, and "game" is the one
    // that opens ChatRoomActivity.
    atlas.put("/chat/person/room/game", RouteMeta.build(RouteType.ACTIVITY, ChatRoomActivity.class, "/chat/person/room/game", "chat", null, -1, -2147483648));
    atlas.put("/chat/person/room/relationship", RouteMeta.build(RouteType.ACTIVITY, ChatRelationShipActivity.class, "/chat/person/room/relationship", "chat", null, -1, -2147483648));
    atlas.put("/chat/person/single", RouteMeta.build(RouteType.ACTIVITY, ChatPersonActivity.class, "/chat/person/single", "chat", null, -1, -2147483648));
    atlas.put("/chat/room/member", RouteMeta.build(RouteType.ACTIVITY, ChatRichBoardListActivity.class, "/chat/room/member", "chat", null, -1, -2147483648));
    // This is the only PROVIDER entry in the group. The same ChatServiceImpl and path are also
    // stored under an interface name in ARouter$$Providers$$module_chat_room, so change both
    // entries together.
    atlas.put("/chat/service/person", RouteMeta.build(RouteType.PROVIDER, ChatServiceImpl.class, "/chat/service/person", "chat", null, -1, -2147483648));
  }
}
