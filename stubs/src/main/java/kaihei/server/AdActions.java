// Part of the app server stand-in: ads ("ads" collection).
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AdActions {
    private AdActions() {
    }

    static void register(KaiheiServer server) {
        server.action("AdInfo", AdActions::adInfo);
    }

    /** adArea L1001 splash, A1001 home banners, B1001 companions banner; at most adSize of them. */
    private static JsonObject adInfo(Req req) {
        String area = req.required("adArea");
        int size = req.num("adSize", Integer.MAX_VALUE);
        JsonArray list = new JsonArray();
        for (JsonElement item : req.store.all("ads")) {
            JsonObject ad = item.getAsJsonObject();
            if (list.size() < size && area.equals(ad.get("adArea").getAsString())) {
                JsonObject entity = ad.deepCopy();
                entity.remove("adArea");
                list.add(entity);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("adInfoList", list);
        return answer;
    }
}
