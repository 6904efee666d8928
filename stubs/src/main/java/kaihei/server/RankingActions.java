// Part of the app server stand-in: the leaderboards, summed from "giftLog" {fromUserCode,
// toUserCode, value} and "orderLog" {playerCode}; an entry's age is its time (ms) or daysAgo.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RankingActions {
    private static final long DAY = 24L * 3600 * 1000;

    private RankingActions() {
    }

    static void register(KaiheiServer server) {
        server.action("RichRanking", req -> rank(req, "giftLog", "fromUserCode"));
        server.action("GiftRanking", req -> rank(req, "giftLog", "toUserCode"));
        server.action("HotRanking", req -> rank(req, "orderLog", "playerCode"));
    }

    /** type "1": the last 7 days, "2": all time; the top size users by summed value (orders count 1 each). */
    private static JsonObject rank(Req req, String log, String userField) {
        boolean week = "1".equals(req.required("type"));
        long now = System.currentTimeMillis();
        Map<String, Long> totals = new LinkedHashMap<>();
        for (JsonElement item : req.store.all(log)) {
            JsonObject entry = item.getAsJsonObject();
            long age = entry.has("time") ? now - entry.get("time").getAsLong() : entry.get("daysAgo").getAsLong() * DAY;
            if (!week || age < 7 * DAY) {
                totals.merge(entry.get(userField).getAsString(), entry.has("value") ? entry.get("value").getAsLong() : 1, Long::sum);
            }
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(totals.entrySet());
        ranked.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        JsonArray records = new JsonArray();
        for (Map.Entry<String, Long> rank : ranked.subList(0, Math.min(ranked.size(), req.num("size", 15)))) {
            JsonObject user = req.store.find("users", "userCode", rank.getKey());
            JsonObject entity = new JsonObject();
            for (String field : new String[]{"userId", "userCode", "userName", "userHeaderPic", "userLevelIcon"}) {
                entity.add(field, user.get(field));
            }
            entity.addProperty("value", String.valueOf(rank.getValue()));
            records.add(entity);
        }
        JsonObject answer = new JsonObject();
        answer.add("records", records);
        return answer;
    }
}
