// Stands in for the app's room WebSocket server (notes/api.md, WebSocket): wss on 127.0.0.1, the
// sToken check, sessions and framing; room actions come in through KaiheiServer.socketAction.
package kaihei.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.CustomSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app opens wss://{host()}/?sToken={token from issueToken}, sends {"action":..,"data":{..}}
 * and gets {"type":"<code>","data":..}. The certificate is self-signed for 127.0.0.1; start()
 * makes this JVM trust it unless javax.net.ssl.trustStore is already set.
 */
public final class RoomSockets extends WebSocketServer {
    private static final char[] PASSWORD = "kaihei-stand-in".toCharArray();

    public interface Handler {
        void handle(Session session, JsonObject data);
    }

    /** One member's connection to one room. */
    public static final class Session {
        public final String userCode;
        public final int roomId;
        private final WebSocket connection;

        Session(String userCode, int roomId, WebSocket connection) {
            this.userCode = userCode;
            this.roomId = roomId;
            this.connection = connection;
        }

        public void send(String type, JsonElement data) {
            JsonObject message = new JsonObject();
            message.addProperty("type", type);
            message.add("data", data);
            if (connection.isOpen()) {
                connection.send(message.toString());
            }
        }
    }

    private final Store store;
    private final Map<String, Handler> handlers;
    private final Map<String, Session> tickets = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    RoomSockets(Store store, Map<String, Handler> handlers) throws Exception {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.store = store;
        this.handlers = handlers;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = RoomSockets.class.getResourceAsStream("/server/room-socket.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // TLS 1.2: under 1.3 the client's upgrade request can come with its Finished message, and
        // this library's SSL channel drops it (the connection then hangs).
        setWebSocketFactory(new CustomSSLWebSocketServerFactory(tls, new String[] {"TLSv1.2"}, null));
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            trust(keys);
        }
    }

    /** The socketHost GetRoomInfo hands out. */
    public String host() {
        return "127.0.0.1:" + getPort();
    }

    /** A socketToken that lets userCode join roomId. */
    public String issueToken(String userCode, int roomId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tickets.put(token, new Session(userCode, roomId, null));
        return token;
    }

    public void broadcast(int roomId, String type, JsonElement data) {
        for (WebSocket connection : getConnections()) {
            Session session = connection.getAttachment();
            if (session != null && session.roomId == roomId) {
                session.send(type, data);
            }
        }
    }

    void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        String query = URI.create(handshake.getResourceDescriptor()).getQuery();
        Session ticket = query != null && query.startsWith("sToken=") ? tickets.get(query.substring(7)) : null;
        if (ticket == null) {
            connection.close(CloseFrame.POLICY_VALIDATION, "unknown sToken");
            return;
        }
        connection.setAttachment(new Session(ticket.userCode, ticket.roomId, connection));
    }

    /** Messages without a registered action (the {"ping":"pong"} heartbeat) are dropped. */
    @Override
    public void onMessage(WebSocket connection, String text) {
        Session session = connection.getAttachment();
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        Handler handler = message.has("action") ? handlers.get(message.get("action").getAsString()) : null;
        if (session != null && handler != null) {
            JsonElement data = message.get("data");
            synchronized (store) {
                handler.handle(session, data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
            }
        }
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        e.printStackTrace();
    }

    /** This JVM's default trust store becomes the stand-in's certificate alone. */
    private static void trust(KeyStore keys) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("room", keys.getCertificate("room"));
        File file = File.createTempFile("kaihei-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
