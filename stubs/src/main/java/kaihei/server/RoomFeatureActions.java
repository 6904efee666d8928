// Part of the app server stand-in: what a voice room offers beyond its seats. Fleets of a game room
// (the room seed's "fleet" columns; live seats in roomStates' "fleets"), fleet rooms started from
// them, gold guards ("goldGuards") and host guards ("compereGuards") of FM rooms, favourite rooms
// ("collects") and room reports ("roomReports").
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import static kaihei.server.Store.str;

/**
 * A fleet's seat 0 is its captain; a fleet's first member takes it. The captain starts the fleet
 * (two members at least): its members get a new fleet room (type 154) and are told to switch (21).
 */
public final class RoomFeatureActions {
    private RoomFeatureActions() {
    }

    static void register(KaiheiServer s) {
        s.socketAction("JoinFleet", (session, data) -> joinFleet(s, session, data));
        s.socketAction("QuitFleet", (session, data) -> {
            quitFleets(RoomActions.state(s.store, session.roomId), session.userCode);
            RoomActions.pushSeats(s, session.roomId);
        });
        s.socketAction("StartFleet", (session, data) -> startFleet(s, session, data));
        s.action("RoomFleetList", RoomFeatureActions::fleetList);
        s.action("OpenGoldGuard", req -> openGoldGuard(s, req));
        s.action("JoinCompereGuard", RoomFeatureActions::joinCompereGuard);
        s.action("UserCollectRoom", req -> collect(req, true));
        s.action("UserCollectRoomCancel", req -> collect(req, false));
        s.action("RoomReport", RoomFeatureActions::roomReport);
    }

    /** Hook for another member boarding a fleet at a seat. */
    public static void board(KaiheiServer s, int rid, int fleetId, int position, String userCode) {
        synchronized (s.store) {
            fleets(s.store, rid).getAsJsonArray(String.valueOf(fleetId)).set(position, new JsonPrimitive(userCode));
            RoomActions.pushSeats(s, rid);
        }
    }

    /** GetRoomInfo's live parts: the user's isCollect and each fleet's captain. */
    static void roomInfo(Store store, int rid, String code, JsonObject info) {
        info.addProperty("isCollect", code != null && link(store, "collects", code, "roomId", String.valueOf(rid)) != null ? 1 : 0);
        JsonObject fleets = fleets(store, rid);
        for (JsonElement column : info.has("fleet") ? info.getAsJsonArray("fleet") : new JsonArray()) {
            JsonElement captain = fleets.getAsJsonArray(str(column.getAsJsonObject(), "id")).get(0);
            if (!captain.isJsonNull()) {
                column.getAsJsonObject().add("captain", seat(store, rid, str(column.getAsJsonObject(), "id"), 0, captain.getAsString()));
            }
        }
    }

    /** A member's guard state in the room: isGold (gold guard here) and normalGuardStatus (2: guards its host). */
    static void guard(Store store, int rid, String code, JsonObject member) {
        JsonObject room = RoomActions.room(store, rid);
        member.addProperty("isGold", link(store, "goldGuards", code, "roomId", String.valueOf(rid)) != null ? 1 : 0);
        member.addProperty("normalGuardStatus", link(store, "compereGuards", code, "compereUserCode", str(room, "ownerCode")) != null ? 2 : 0);
    }

    /** Why an FM room refuses code the seat list, or null: the gold seat is for gold guards, the others for host guards. */
    static String seatRefusal(Store store, int rid, String code, String list) {
        if (RoomActions.room(store, rid).get("chatroomType").getAsInt() != RoomActions.FM) {
            return null;
        }
        JsonObject member = new JsonObject();
        guard(store, rid, code, member);
        if (list.equals("gold")) {
            return member.get("isGold").getAsInt() == 1 ? null : "开通黄金守护后才能上金麦";
        }
        return member.get("normalGuardStatus").getAsInt() == 2 ? null : "加入守护团后才能上麦";
    }

    /** Type 20: the occupied fleet seats as {fleetId, position, member}. */
    static JsonArray fleetSeats(Store store, int rid) {
        JsonArray out = new JsonArray();
        JsonObject fleets = fleets(store, rid);
        for (String id : fleets.keySet()) {
            JsonArray seats = fleets.getAsJsonArray(id);
            for (int i = 0; i < seats.size(); i++) {
                if (!seats.get(i).isJsonNull()) {
                    out.add(seat(store, rid, id, i, seats.get(i).getAsString()));
                }
            }
        }
        return out;
    }

    /** Takes code out of every fleet of the room; the next member moves up to a captain's empty seat. */
    static void quitFleets(JsonObject state, String code) {
        if (code == null || !state.has("fleets")) {
            return;
        }
        for (String id : state.getAsJsonObject("fleets").keySet()) {
            JsonArray seats = state.getAsJsonObject("fleets").getAsJsonArray(id);
            for (int i = 0; i < seats.size(); i++) {
                if (!seats.get(i).isJsonNull() && seats.get(i).getAsString().equals(code)) {
                    seats.set(i, JsonNull.INSTANCE);
                }
            }
            for (int i = 1; i < seats.size() && seats.get(0).isJsonNull(); i++) {
                seats.set(0, seats.get(i));
                seats.set(i, JsonNull.INSTANCE);
            }
        }
    }

    private static void joinFleet(KaiheiServer s, RoomSockets.Session session, JsonObject data) {
        String code = session.userCode;
        JsonObject state = RoomActions.state(s.store, session.roomId);
        String id = str(data, "fleetId");
        JsonArray seats = code == null || id == null ? null : fleets(s.store, session.roomId).getAsJsonArray(id);
        int position = data.has("position") ? data.get("position").getAsInt() : -1;
        String refusal = seats == null || position < 0 || position >= seats.size() ? "车队不存在"
                : state.getAsJsonArray("banned").contains(new JsonPrimitive(code)) ? "您已被禁言"
                : fleetOf(s.store, session.roomId, code) != null ? "您已在车队中"
                : !seats.get(position).isJsonNull() ? "该位置已有人" : null;
        if (refusal != null) {
            session.send("99", new JsonPrimitive(refusal));
            return;
        }
        seats.set(seats.get(0).isJsonNull() ? 0 : position, new JsonPrimitive(code));
        RoomActions.pushSeats(s, session.roomId);
    }

    private static void startFleet(KaiheiServer s, RoomSockets.Session session, JsonObject data) {
        String id = str(data, "fleetId");
        JsonArray seats = id == null ? null : fleets(s.store, session.roomId).getAsJsonArray(id);
        JsonArray members = new JsonArray();
        for (JsonElement seat : seats == null ? new JsonArray() : seats) {
            if (!seat.isJsonNull()) {
                members.add(seat);
            }
        }
        if (members.size() == 0 || !members.get(0).getAsString().equals(session.userCode)) {
            session.send("99", new JsonPrimitive("只有队长才能发车"));
            return;
        }
        if (members.size() < 2) {
            session.send("99", new JsonPrimitive("至少两人才能发车"));
            return;
        }
        JsonObject origin = RoomActions.room(s.store, session.roomId);
        JsonObject column = null;
        for (JsonElement c : origin.getAsJsonArray("fleet")) {
            column = id.equals(str(c.getAsJsonObject(), "id")) ? c.getAsJsonObject() : column;
        }
        int rid = 0;
        for (JsonElement room : s.store.all("rooms")) {
            rid = Math.max(rid, room.getAsJsonObject().get("rid").getAsInt() + 1);
        }
        String captain = members.remove(0).getAsString();
        JsonObject room = new JsonObject();
        room.addProperty("rid", rid);
        room.addProperty("chatroomType", RoomActions.FLEET);
        room.addProperty("title", str(column, "fleetTitle"));
        room.add("coverImg", origin.get("coverImg"));
        room.add("ruleDesc", origin.get("ruleDesc"));
        room.addProperty("ownerCode", captain);
        room.addProperty("captainUserCode", captain);
        room.addProperty("origId", session.roomId);
        room.add("seats", members.deepCopy());
        s.store.all("rooms").add(room);
        members.add(captain);
        for (int i = 0; i < seats.size(); i++) {
            seats.set(i, JsonNull.INSTANCE);
        }
        for (WebSocket connection : s.sockets().getConnections()) {
            RoomSockets.Session member = connection.getAttachment();
            if (member != null && member.roomId == session.roomId && member.userCode != null && members.contains(new JsonPrimitive(member.userCode))) {
                member.send("21", new JsonPrimitive(rid));
            }
        }
        RoomActions.pushSeats(s, session.roomId);
    }

    /** The fleet rooms started from the room, by their captains. */
    private static JsonObject fleetList(Req req) {
        String rid = String.valueOf(req.num("roomId", 0));
        RoomActions.room(req.store, req.num("roomId", 0));
        JsonArray records = new JsonArray();
        for (JsonElement item : req.store.all("rooms")) {
            JsonObject room = item.getAsJsonObject();
            if (rid.equals(str(room, "origId"))) {
                JsonObject captain = req.store.find("users", "userCode", str(room, "captainUserCode"));
                JsonObject record = new JsonObject();
                record.add("captainUserName", captain.get("userName"));
                record.add("captainUserHeaderPic", captain.get("userHeaderPic"));
                records.add(record);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("records", records);
        return answer;
    }

    /** Paid in diamonds (the room's goldGuardPrice); the room hears its member list changed (51). */
    private static JsonObject openGoldGuard(KaiheiServer s, Req req) {
        JsonObject user = req.user();
        int rid = req.num("roomId", 0);
        JsonObject room = RoomActions.room(req.store, rid);
        if (!room.has("goldGuardPrice")) {
            throw new ActionError("ERR400", "该房间没有黄金守护");
        }
        if (link(req.store, "goldGuards", req.userCode, "roomId", String.valueOf(rid)) != null) {
            throw new ActionError("ERR400", "您已是黄金守护");
        }
        WalletActions.move(req.store, user, 2, -room.get("goldGuardPrice").getAsDouble(), "11", "开通黄金守护");
        req.store.all("goldGuards").add(pair(req.userCode, "roomId", String.valueOf(rid)));
        s.sockets().broadcast(rid, "51", new JsonPrimitive(""));
        return new JsonObject();
    }

    /** A user who has given the host a gift (any, free ones too) joins the host's guard. */
    private static JsonObject joinCompereGuard(Req req) {
        req.user();
        String compere = req.required("compereUserCode");
        boolean gave = false;
        for (JsonElement item : req.store.all("giftLog")) {
            JsonObject gift = item.getAsJsonObject();
            gave |= req.userCode.equals(str(gift, "fromUserCode")) && compere.equals(str(gift, "toUserCode"));
        }
        if (!gave) {
            throw new ActionError("ERR400", "打赏任意礼物（含免费）即可加入守护团");
        }
        if (link(req.store, "compereGuards", req.userCode, "compereUserCode", compere) == null) {
            req.store.all("compereGuards").add(pair(req.userCode, "compereUserCode", compere));
        }
        return new JsonObject();
    }

    private static JsonObject collect(Req req, boolean on) {
        req.user();
        String rid = String.valueOf(req.num("roomId", 0));
        RoomActions.room(req.store, req.num("roomId", 0));
        JsonObject held = link(req.store, "collects", req.userCode, "roomId", rid);
        if (on == (held != null)) {
            throw new ActionError("ERR400", on ? "已收藏该房间" : "尚未收藏该房间");
        }
        if (on) {
            req.store.all("collects").add(pair(req.userCode, "roomId", rid));
        } else {
            req.store.all("collects").remove(held);
        }
        return new JsonObject();
    }

    private static JsonObject roomReport(Req req) {
        req.user();
        int rid = req.num("roomId", 0);
        RoomActions.room(req.store, rid);
        String reason = req.required("reportReason");
        if (req.store.find("reportReasons", "key", reason) == null) {
            throw new ActionError("ERR400", "举报原因无效");
        }
        JsonObject report = pair(req.userCode, "roomId", String.valueOf(rid));
        report.addProperty("reportReason", reason);
        report.addProperty("remark", req.str("remark"));
        req.store.all("roomReports").add(report);
        return new JsonObject();
    }

    /** The room's fleets by id, each its seats (fleetSeats of them), made on first use. */
    private static JsonObject fleets(Store store, int rid) {
        JsonObject state = RoomActions.state(store, rid);
        if (!state.has("fleets")) {
            JsonObject fleets = new JsonObject();
            JsonObject room = RoomActions.room(store, rid);
            for (JsonElement column : room.has("fleet") ? room.getAsJsonArray("fleet") : new JsonArray()) {
                JsonArray seats = new JsonArray();
                for (int i = 0; i < column.getAsJsonObject().get("fleetSeats").getAsInt(); i++) {
                    seats.add(JsonNull.INSTANCE);
                }
                fleets.add(str(column.getAsJsonObject(), "id"), seats);
            }
            state.add("fleets", fleets);
        }
        return state.getAsJsonObject("fleets");
    }

    private static String fleetOf(Store store, int rid, String code) {
        JsonObject fleets = fleets(store, rid);
        for (String id : fleets.keySet()) {
            if (fleets.getAsJsonArray(id).contains(new JsonPrimitive(code))) {
                return id;
            }
        }
        return null;
    }

    private static JsonObject seat(Store store, int rid, String fleetId, int position, String code) {
        JsonObject seat = new JsonObject();
        seat.addProperty("fleetId", Integer.parseInt(fleetId));
        seat.addProperty("position", position);
        seat.add("member", RoomActions.member(store, rid, code));
        return seat;
    }

    private static JsonObject pair(String userCode, String field, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("userCode", userCode);
        o.addProperty(field, value);
        return o;
    }

    /** The {userCode, field: value} entry of a collection, or null. */
    private static JsonObject link(Store store, String name, String userCode, String field, String value) {
        for (JsonElement item : store.all(name)) {
            JsonObject o = item.getAsJsonObject();
            if (userCode.equals(str(o, "userCode")) && String.valueOf(value).equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }
}
