// Stands in for Umeng push's PushAgent: registration, aliases kept per type, and the click handler a
// delivered notification goes to (clickNotification, the hook for a push tapped by the user).
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.umeng.message.entity.UMessage;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final Map<String, Set<String>> aliases = new HashMap<>();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) { this.context = context; }

    /** One agent per application (a new application, as in a new test, starts afresh). */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new PushAgent(app);
        return instance;
    }

    /** Answers this install's device token. */
    public void register(IUmengRegisterCallback callback) {
        String token = UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        post(() -> callback.onSuccess(token));
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) { clickHandler = handler; }

    public synchronized void addAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean ok = alias != null && !alias.isEmpty() && type != null && !type.isEmpty();
        if (ok) aliases.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(alias);
        post(() -> callback.onMessage(ok, ok ? "" : "alias or type is empty"));
    }

    public synchronized void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        Set<String> set = aliases.get(type);
        boolean ok = set != null && set.remove(alias);
        post(() -> callback.onMessage(ok, ok ? "" : "no such alias"));
    }

    /** Hook: the aliases of a type now registered. */
    public synchronized Set<String> getAliases(String type) {
        Set<String> set = aliases.get(type);
        return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
    }

    /** Hook: a notification carrying msg was tapped; the click handler gets it on the main thread. */
    public void clickNotification(UMessage msg) { post(() -> clickHandler.handleMessage(context, msg)); }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
