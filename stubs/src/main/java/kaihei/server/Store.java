// Part of the app server stand-in: the in-memory data, seeded from resources/server/<name>.json.
package kaihei.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Collections of JSON objects by name. A collection is loaded from its seed file on first use
 * (none: it starts empty); "${base}" in a seed becomes the server's http://127.0.0.1:port and
 * "${month}" this month's yyyy-MM (GMT+8, as the app formats dates).
 * Handlers run while the server holds this object's lock.
 */
public final class Store {
    private final Map<String, JsonArray> collections = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String base = "";

    /** A login: the token the app sends and the AES key both sides use for it. */
    public static final class Session {
        public final String token;
        public final String key;
        public final String userCode;

        Session(String token, String key, String userCode) {
            this.token = token;
            this.key = key;
            this.userCode = userCode;
        }
    }

    public synchronized JsonArray all(String name) {
        JsonArray items = collections.get(name);
        if (items == null) {
            items = new JsonArray();
            InputStream in = Store.class.getResourceAsStream("/server/" + name + ".json");
            if (in != null) {
                try (Scanner text = new Scanner(new InputStreamReader(in, StandardCharsets.UTF_8)).useDelimiter("\\A")) {
                    items = JsonParser.parseString(text.next().replace("${base}", base).replace("${month}", thisMonth())).getAsJsonArray();
                }
            }
            collections.put(name, items);
        }
        return items;
    }

    /** The first object whose field, as text, equals value; else null. */
    public synchronized JsonObject find(String name, String field, String value) {
        for (JsonElement item : all(name)) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Issues a new token and key for the user (a login). */
    public synchronized Session issueSession(String userCode) {
        Session session = new Session(randomText(32), randomText(16), userCode);
        sessions.put(session.token, session);
        return session;
    }

    /** Ends a login: its token is answered ERR403 from now on. */
    public synchronized void endSession(String token) {
        sessions.remove(token);
    }

    public synchronized Session session(String token) {
        return sessions.get(token);
    }

    public static String thisMonth() {
        return YearMonth.now(ZoneId.of("GMT+8")).toString();
    }

    /** An uploaded object (OSS PUT), served at mediaUrl(key). */
    public synchronized void upload(String key, byte[] bytes) {
        uploads.put(key, bytes);
    }

    public synchronized byte[] uploaded(String key) {
        return uploads.get(key);
    }

    public String mediaUrl(String key) {
        return base + "/media/" + key;
    }

    /** Back to the seed: collections reload on next use, logins are forgotten. */
    synchronized void reset(String base) {
        this.base = base;
        collections.clear();
        sessions.clear();
        uploads.clear();
    }

    private String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    /** A field of a record as text; null when the record or the field is missing or null. */
    static String str(JsonObject o, String field) {
        JsonElement v = o == null ? null : o.get(field);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    /** A field of a record as text; "" when it is missing or null. */
    static String text(JsonObject o, String field) {
        String v = str(o, field);
        return v == null ? "" : v;
    }
}
