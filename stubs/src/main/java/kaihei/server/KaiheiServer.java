// Stands in for the app's backend (notes/api.md): the encrypted action endpoint, media files and
// the room WebSocket, on 127.0.0.1, answering from the in-memory Store.
package kaihei.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * POST {base}/app/action/ with the form (or JSON) fields data, token, action, sign. The answer is
 * {"respCode":"200","respMsg":"","data":AES(entity JSON),"sign":""}; an unknown token gets
 * respCode ERR403, a wrong sign or undecryptable data respCode 401/400.
 */
public final class KaiheiServer {
    static final String GUEST_TOKEN = "GUEST_TOKEN_PLACEHOLDER";
    static final String GUEST_REQUEST_KEY = "GUEST_AES_KEY_PLACEHOLDER";
    static final String GUEST_RESPONSE_KEY = "AES_KEY_PLACEHOLDER";
    private static final String ACTION_PATH = "/app/action";

    /** Each area registers its actions: add a class with a static register(KaiheiServer) here. */
    private static final List<Consumer<KaiheiServer>> AREAS = Arrays.asList(
            AdActions::register,
            AdolescentActions::register,
            HomeActions::register,
            GameListActions::register,
            RankingActions::register,
            SearchActions::register,
            AccountActions::register,
            WalletActions::register,
            RoomActions::register,
            ProfileActions::register,
            PerkActions::register,
            RoomFeatureActions::register,
            CompanionActions::register,
            OrderActions::register,
            QuickOrderActions::register,
            SocialActions::register,
            DynamicActions::register,
            MessageActions::register,
            SkillActions::register,
            GiftActions::register);

    public final Store store = new Store();
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, RoomSockets.Handler> socketActions = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private RoomSockets sockets;

    public KaiheiServer() {
        for (Consumer<KaiheiServer> area : AREAS) {
            area.accept(this);
        }
    }

    public void action(String name, Action action) {
        // Two areas answering one action would leave only the last one working.
        if (actions.put(name, action) != null) {
            throw new IllegalStateException("action registered twice: " + name);
        }
    }

    /** A room WebSocket message {"action":name,"data":{..}}. */
    public void socketAction(String name, RoomSockets.Handler handler) {
        socketActions.put(name, handler);
    }

    /** Starts on the given port (0: any free one) and resets the store to the seed. */
    public synchronized void start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(ACTION_PATH, this::serveAction);
        http.createContext("/media/", this::serveMedia);
        http.createContext("/", this::serveUpload);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        sockets = new RoomSockets(store, socketActions);
        sockets.startAndWait();
        reset();
    }

    public synchronized void stop() throws InterruptedException {
        http.stop(0);
        executor.shutdownNow();
        sockets.stop(1000);
    }

    /** What NetworkManager.init takes, e.g. http://127.0.0.1:40123/app/action/ */
    public String baseUrl() {
        return origin() + ACTION_PATH + "/";
    }

    /** The room WebSocket endpoint: host(), issueToken, broadcast. */
    public RoomSockets sockets() {
        return sockets;
    }

    public void reset() {
        store.reset(origin());
    }

    private String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serveAction(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body;
        try (Scanner text = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            body = text.hasNext() ? text.next() : "";
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = type != null && type.contains("json") ? jsonFields(body) : formFields(body);
        send(exchange, 200, "application/json; charset=utf-8", answer(fields).toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(Map<String, String> fields) {
        String token = fields.get("token");
        String action = fields.get("action");
        String data = fields.get("data");
        if (token == null || action == null || data == null) {
            return envelope("400", "缺少 token/action/data", null);
        }
        String requestKey = GUEST_REQUEST_KEY;
        String responseKey = GUEST_RESPONSE_KEY;
        String userCode = null;
        if (!GUEST_TOKEN.equals(token)) {
            Store.Session session = store.session(token);
            if (session == null) {
                return envelope("ERR403", "登录已失效，请重新登录", null);
            }
            requestKey = responseKey = session.key;
            userCode = session.userCode;
        }
        if (!Crypto.md5(action + token + data + requestKey).equalsIgnoreCase(fields.get("sign"))) {
            return envelope("401", "签名错误", null);
        }
        JsonObject params;
        try {
            params = JsonParser.parseString(Crypto.decrypt(data, requestKey)).getAsJsonObject();
        } catch (RuntimeException e) {
            return envelope("400", "数据无法解密", null);
        }
        JsonObject entity;
        try {
            Action handler = actions.get(action);
            if (handler == null) {
                throw new ActionError("ERR404", "未知的接口: " + action);
            }
            synchronized (store) {
                entity = handler.handle(new Req(action, params, store, userCode, token));
            }
        } catch (ActionError e) {
            entity = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            entity = error("ERR500", "服务器错误: " + e);
        }
        if (!entity.has("code")) {
            entity.addProperty("code", "000000");
        }
        if (!entity.has("msg")) {
            entity.addProperty("msg", "");
        }
        return envelope("200", "", Crypto.encrypt(entity.toString(), responseKey));
    }

    private static JsonObject error(String code, String msg) {
        JsonObject entity = new JsonObject();
        entity.addProperty("code", code);
        entity.addProperty("msg", msg);
        return entity;
    }

    private static JsonObject envelope(String respCode, String respMsg, String data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("respCode", respCode);
        envelope.addProperty("respMsg", respMsg);
        envelope.addProperty("data", data == null ? "" : data);
        envelope.addProperty("sign", "");
        return envelope;
    }

    private static Map<String, String> formFields(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static Map<String, String> jsonFields(String body) {
        Map<String, String> fields = new HashMap<>();
        try {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                fields.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (RuntimeException ignored) {
            // not a flat JSON object: answered as missing fields
        }
        return fields;
    }

    /**
     * PUT /<bucket>/<key>, as the OSS client uploads (path style for an IP endpoint): kept for /media/<key>
     * and for a GET of the object's public URL, /<bucket>/<key>.
     */
    private void serveUpload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // This stub keys each stored object only by the text after the last slash, so the bucket
        // and any folder part of the key are dropped, and two keys ending in the same name share
        // one object. OSS, by contrast, names an object by its bucket and its whole key, slashes
        // included.
        byte[] object = store.uploaded(path.substring(path.lastIndexOf('/') + 1));
        if ("GET".equals(exchange.getRequestMethod()) && object != null) {
            send(exchange, 200, "application/octet-stream", object);
            return;
        }
        if (!"PUT".equals(exchange.getRequestMethod()) || path.lastIndexOf('/') <= 0) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        store.upload(path.substring(path.lastIndexOf('/') + 1), body.toByteArray());
        send(exchange, 200, "text/plain", new byte[0]);
    }

    /** GET /media/<name>: an uploaded file, else a plain solid-colour PNG, its colour taken from the name. */
    private void serveMedia(HttpExchange exchange) throws IOException {
        byte[] uploaded = store.uploaded(exchange.getRequestURI().getPath().substring("/media/".length()));
        if (uploaded != null) {
            send(exchange, 200, "application/octet-stream", uploaded);
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (exchange.getRequestURI().getPath().hashCode() & 0xbfbfbf);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
