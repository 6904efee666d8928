// Part of the app server stand-in: voice rooms ("rooms" seed; live members, seats, queues, bans and
// kicks in "roomStates"), their IM/RTC signs and the room WebSocket's typed messages.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.imsdk.stub.ImSign;

import io.agora.rtc.stub.RtcToken;
import static kaihei.server.Store.str;

/**
 * Seats by room type: 150 game room 3 VIP seats (31) and their queue (13); 152 FM 2 guest seats
 * (32, queue 14) and the gold seat (33, queue 15); 151 dispatch and 153 relationship seat-1 seats
 * (32, queue 14) and the boss seat (34, queue 16); 154 fleet room: its members on the mic (10).
 * A free seat is taken at once, else the user queues; a freed seat goes to the head of its queue.
 */
public final class RoomActions {
    static final int GAME = 150, DISPATCH = 151, FM = 152, RELATIONSHIP = 153, FLEET = 154;

    private RoomActions() {
    }

    static void register(KaiheiServer s) {
        s.action("GetRoomInfo", req -> roomInfo(s, req));
        s.action("GetMemberList", RoomActions::memberList);
        s.action("RefreshUserRtcSign", RoomActions::rtcSign);
        s.socketAction("1", (session, data) -> enter(s, session));
        s.socketAction("QuitRoom", (session, data) -> leave(s, session.roomId, session.userCode));
        seat(s, "UpMicrophone", "seats", "wait", true);
        seat(s, "UpFMNormalSeat", "seats", "wait", true);
        seat(s, "UpFMGoldSeat", "gold", "goldWait", true);
        seat(s, "UpBossSeat", "boss", "bossWait", true);
        seat(s, "HonoredGuestQuit", "seats", null, false);
        seat(s, "QuitNormalSeat", "seats", null, false);
        seat(s, "QuitFMGoldSeat", "gold", null, false);
        seat(s, "QuitBossSeat", "boss", null, false);
        seat(s, "DownMicrophone", "wait", null, false);
        seat(s, "DownNormalWait", "wait", null, false);
        seat(s, "DownFMGoldWait", "goldWait", null, false);
        seat(s, "DownBossWait", "bossWait", null, false);
    }

    /** Hook for a room manager: mutes (42) or unmutes (43) a member. */
    public static void ban(KaiheiServer s, int rid, String userCode, boolean banned) {
        synchronized (s.store) {
            JsonArray list = state(s.store, rid).getAsJsonArray("banned");
            list.remove(new JsonPrimitive(userCode));
            if (banned) {
                list.add(userCode);
            }
            s.sockets().broadcast(rid, banned ? "42" : "43", member(s.store, rid, userCode));
        }
    }

    /** Hook for a room manager: puts a member out (97) and keeps them out for minutes. */
    public static void kick(KaiheiServer s, int rid, String userCode, int minutes) {
        synchronized (s.store) {
            state(s.store, rid).getAsJsonObject("kicked").addProperty(userCode, System.currentTimeMillis() + minutes * 60_000L);
            JsonObject kick = new JsonObject();
            kick.addProperty("userCode", userCode);
            kick.addProperty("time", String.valueOf(minutes));
            s.sockets().broadcast(rid, "97", kick);
            leave(s, rid, userCode);
        }
    }

    private static JsonObject roomInfo(KaiheiServer s, Req req) {
        int rid = req.num("roomId", 0);
        JsonObject room = room(req.store, rid);
        JsonObject user = req.userOrNull();
        String code = user == null ? null : user.get("userCode").getAsString();
        JsonObject state = state(req.store, rid);
        JsonElement until = state.getAsJsonObject("kicked").get(String.valueOf(code));
        long left = until == null ? 0 : until.getAsLong() - System.currentTimeMillis();
        if (left > 0) {
            throw new ActionError("ERR601", "您已被踢出房间，请" + (left + 59_999) / 60_000 + "分钟后重试");
        }
        JsonArray members = state.getAsJsonArray("members");
        if (code != null && !members.contains(new JsonPrimitive(code))) {
            members.add(code);
        }
        JsonObject info = room.deepCopy();
        for (String internal : new String[] {"rid", "ownerCode", "typeIds", "seats"}) {
            info.remove(internal);
        }
        info.addProperty("roomId", rid);
        info.addProperty("online", String.valueOf(members.size()));
        info.addProperty("channel", channel(rid));
        info.addProperty("socketHost", s.sockets().host());
        info.addProperty("socketToken", s.sockets().issueToken(code, rid));
        RoomFeatureActions.roomInfo(req.store, rid, code, info);
        if (code != null) {
            info.addProperty("userCode", code);
            info.addProperty("userSign", ImSign.sign(code));
            info.addProperty("channelKey", RtcToken.build(channel(rid), Integer.parseInt(code)));
        }
        return info;
    }

    private static JsonObject memberList(Req req) {
        int rid = req.num("roomId", 0);
        room(req.store, rid);
        JsonArray records = new JsonArray();
        for (JsonElement code : state(req.store, rid).getAsJsonArray("members")) {
            records.add(member(req.store, rid, code.getAsString()));
        }
        JsonObject answer = new JsonObject();
        answer.add("records", records);
        return answer;
    }

    private static JsonObject rtcSign(Req req) {
        String code = req.user().get("userCode").getAsString();
        int rid = req.num("roomId", 0);
        room(req.store, rid);
        return sign("channelKey", RtcToken.build(channel(rid), Integer.parseInt(code)));
    }

    /** A guest gets no signature (ERR403 would log out and reload the room, asking again). */
    private static JsonObject sign(String field, String value) {
        JsonObject answer = new JsonObject();
        answer.addProperty(field, value);
        return answer;
    }

    /** The client's {"action":"1"} on opening: its entry (1) to all, the owner and seats to it, 51 to all. */
    private static void enter(KaiheiServer s, RoomSockets.Session session) {
        if (session.userCode != null) {
            s.sockets().broadcast(session.roomId, "1", member(s.store, session.roomId, session.userCode));
        }
        JsonObject room = room(s.store, session.roomId);
        JsonArray owner = new JsonArray();
        String ownerCode = str(room, room.get("chatroomType").getAsInt() == FLEET ? "captainUserCode" : "ownerCode");
        if (ownerCode != null) {
            owner.add(member(s.store, session.roomId, ownerCode));
        }
        session.send("30", owner);
        JsonObject seats = seatMessages(s.store, session.roomId);
        for (String type : seats.keySet()) {
            session.send(type, seats.get(type));
        }
        s.sockets().broadcast(session.roomId, "51", new JsonPrimitive(""));
    }

    /** Takes (or queues for) a seat, or leaves a seat or queue: list is the state field it acts on. */
    private static void seat(KaiheiServer s, String action, String list, String queue, boolean up) {
        s.socketAction(action, (session, data) -> {
            String code = session.userCode;
            JsonObject state = state(s.store, session.roomId);
            if (code == null) {
                return;
            }
            String refusal = !up ? null : state.getAsJsonArray("banned").contains(new JsonPrimitive(code)) ? "您已被禁言"
                    : RoomFeatureActions.seatRefusal(s.store, session.roomId, code, list);
            if (refusal != null) {
                session.send("99", new JsonPrimitive(refusal));
                return;
            }
            JsonArray seats = state.getAsJsonArray(list);
            if (up) {
                int free = indexOf(seats, null);
                if (indexOf(seats, code) >= 0 || indexOf(state.getAsJsonArray(queue), code) >= 0) {
                    return;
                }
                if (free >= 0) {
                    seats.set(free, new JsonPrimitive(code));
                } else {
                    state.getAsJsonArray(queue).add(code);
                }
            } else {
                free(state, list, code);
            }
            pushSeats(s, session.roomId);
        });
    }

    private static void leave(KaiheiServer s, int rid, String code) {
        if (code == null) {
            return;
        }
        JsonObject state = state(s.store, rid);
        state.getAsJsonArray("members").remove(new JsonPrimitive(code));
        for (String list : new String[] {"seats", "gold", "boss", "wait", "goldWait", "bossWait"}) {
            free(state, list, code);
        }
        RoomFeatureActions.quitFleets(state, code);
        pushSeats(s, rid);
        s.sockets().broadcast(rid, "51", new JsonPrimitive(""));
    }

    /** Removes code from a seat list (the head of its queue moves up) or from a queue. */
    private static void free(JsonObject state, String list, String code) {
        JsonArray items = state.getAsJsonArray(list);
        int at = indexOf(items, code);
        if (at < 0) {
            return;
        }
        if (list.toLowerCase().endsWith("wait")) {
            items.remove(at);
            return;
        }
        JsonArray queue = state.getAsJsonArray(list.equals("seats") ? "wait" : list + "Wait");
        items.set(at, queue.size() > 0 ? queue.remove(0) : JsonNull.INSTANCE);
    }

    static void pushSeats(KaiheiServer s, int rid) {
        JsonObject seats = seatMessages(s.store, rid);
        for (String type : seats.keySet()) {
            s.sockets().broadcast(rid, type, seats.get(type));
        }
    }

    /** The seat and queue messages of the room's type, by message type. */
    private static JsonObject seatMessages(Store store, int rid) {
        JsonObject state = state(store, rid);
        int type = room(store, rid).get("chatroomType").getAsInt();
        JsonObject out = new JsonObject();
        if (type == FLEET) {
            JsonArray mic = users(store, rid, state.getAsJsonArray("seats"));
            String captain = str(room(store, rid), "captainUserCode");
            if (captain != null) {
                mic.add(member(store, rid, captain));
            }
            out.add("10", mic);
            return out;
        }
        if (type == GAME) {
            out.add("20", RoomFeatureActions.fleetSeats(store, rid));
        }
        out.add(type == GAME ? "31" : "32", positions(store, rid, state.getAsJsonArray("seats"), type == GAME || type == FM));
        out.add(type == GAME ? "13" : "14", users(store, rid, state.getAsJsonArray("wait")));
        if (type == FM) {
            out.add("33", single(store, rid, state.getAsJsonArray("gold").get(0)));
            out.add("15", users(store, rid, state.getAsJsonArray("goldWait")));
        } else if (type == DISPATCH || type == RELATIONSHIP) {
            out.add("34", single(store, rid, state.getAsJsonArray("boss").get(0)));
            out.add("16", users(store, rid, state.getAsJsonArray("bossWait")));
        }
        return out;
    }

    /**
     * Seats as {position, fleetId, member}: every seat, member null where nobody sits, or (the dispatch
     * and relationship rooms, which take each listed seat's member as there) the occupied ones only.
     */
    private static JsonArray positions(Store store, int rid, JsonArray seats, boolean every) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < seats.size(); i++) {
            boolean empty = seats.get(i).isJsonNull();
            if (every || !empty) {
                JsonObject seat = new JsonObject();
                seat.addProperty("position", i);
                seat.addProperty("fleetId", 0);
                seat.add("member", empty ? JsonNull.INSTANCE : member(store, rid, seats.get(i).getAsString()));
                out.add(seat);
            }
        }
        return out;
    }

    private static JsonArray users(Store store, int rid, JsonArray codes) {
        JsonArray out = new JsonArray();
        for (JsonElement code : codes) {
            if (!code.isJsonNull()) {
                out.add(member(store, rid, code.getAsString()));
            }
        }
        return out;
    }

    /** A single seat's holder; an empty seat is an entity without a userCode. */
    private static JsonObject single(Store store, int rid, JsonElement code) {
        return code.isJsonNull() ? new JsonObject() : member(store, rid, code.getAsString());
    }

    /** The user as other members see them (no password or phone), with the room's isBanned. */
    static JsonObject member(Store store, int rid, String code) {
        JsonObject user = store.find("users", "userCode", code);
        JsonObject out = user == null ? new JsonObject() : user.deepCopy();
        out.remove("userPass");
        out.remove("userPhone");
        out.addProperty("userCode", code);
        out.addProperty("isBanned", state(store, rid).getAsJsonArray("banned").contains(new JsonPrimitive(code)) ? 1 : 0);
        out.add("id", out.get("uid"));
        RoomFeatureActions.guard(store, rid, code, out);
        return out;
    }

    static JsonObject room(Store store, int rid) {
        JsonObject room = store.find("rooms", "rid", String.valueOf(rid));
        if (room == null) {
            throw new ActionError("ERR404", "房间不存在");
        }
        return room;
    }

    /** The room's live state, made from its seed on first use. */
    static JsonObject state(Store store, int rid) {
        JsonObject state = store.find("roomStates", "rid", String.valueOf(rid));
        if (state == null) {
            JsonObject room = room(store, rid);
            int type = room.get("chatroomType").getAsInt();
            int count = type == GAME ? 3 : type == FM ? 2 : type == FLEET ? 0 : Integer.parseInt(str(room, "seat")) - 1;
            JsonArray seats = new JsonArray();
            JsonArray seeded = room.has("seats") ? room.getAsJsonArray("seats") : new JsonArray();
            for (int i = 0; i < Math.max(count, seeded.size()); i++) {
                seats.add(i < seeded.size() ? seeded.get(i) : JsonNull.INSTANCE);
            }
            state = new JsonObject();
            state.addProperty("rid", rid);
            state.add("members", new JsonArray());
            state.add("banned", new JsonArray());
            state.add("kicked", new JsonObject());
            state.add("seats", seats);
            for (String single : new String[] {"gold", "boss"}) {
                JsonArray one = new JsonArray();
                one.add(JsonNull.INSTANCE);
                state.add(single, one);
            }
            for (String queue : new String[] {"wait", "goldWait", "bossWait"}) {
                state.add(queue, new JsonArray());
            }
            store.all("roomStates").add(state);
        }
        return state;
    }

    private static int indexOf(JsonArray items, String code) {
        for (int i = 0; i < items.size(); i++) {
            JsonElement item = items.get(i);
            if (code == null ? item.isJsonNull() : !item.isJsonNull() && item.getAsString().equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /** The IM group and RTC channel of a room. */
    private static String channel(int rid) {
        return "room_" + rid;
    }
}
