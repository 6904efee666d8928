// The in-process IM service behind the Tencent IM SDK stand-ins (TIMManager, TIMGroupManager, ...):
// sessions, groups, stored messages and profiles. Its public statics are hooks for the backend stand-in
// and tests; callbacks and deliveries run on the main thread, as the SDK's do.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.stub.ImSign;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImServer {
    public static final int ERR_NOT_LOGGED_IN = 6014, ERR_INVALID_PARAMETERS = 6017, ERR_NO_LOGIN_CACHE = 6026,
            ERR_NOT_MEMBER = 10007, ERR_OWNER_QUIT = 10009, ERR_GROUP_NOT_FOUND = 10010,
            ERR_ALREADY_MEMBER = 10013, ERR_GROUP_ID_USED = 10021;
    private static final List<String> GROUP_TYPES = Arrays.asList("Private", "Public", "ChatRoom", "AVChatRoom");
    private static final Map<String, Group> groups = new HashMap<>();
    private static final Map<String, LinkedHashMap<TIMConversation, List<TIMMessage>>> inboxes = new HashMap<>();
    private static final Map<String, String> savedSigs = new HashMap<>();
    private static final Map<String, Map<String, Object>> profiles = new HashMap<>();
    private static final List<Runnable> resetHooks = new ArrayList<>();
    private static int groupSeq;
    private static boolean sigExpiryTold;
    static volatile String user;
    private static String sig;

    private static final class Group {
        final String id, name, owner;
        final Set<String> members = new LinkedHashSet<>();

        Group(String id, String name, String owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
            members.add(owner);
        }
    }

    private ImServer() {}

    /** Hook: a message from sender (any id, e.g. a server account) to a group's members (type Group,
     *  target = group id) or to one user (C2C or System, target = user id). False for an unknown group. */
    public static synchronized boolean deliver(TIMConversationType type, String target, String sender, TIMMessage msg) {
        Collection<String> to;
        if (type == TIMConversationType.Group) {
            Group g = groups.get(target);
            if (g == null) return false;
            to = new ArrayList<>(g.members);
        } else {
            to = Collections.singletonList(target);
        }
        for (String u : to) {
            if (u.equals(sender)) continue;
            TIMConversation c = new TIMConversation(type, type == TIMConversationType.Group ? target
                    : type == TIMConversationType.C2C ? sender : "");
            // The copies share element objects with the sent message, while messages received
            // through the SDK are separate objects.
            TIMMessage copy = msg.copy(sender, c);
            store(u, c, copy);
            post(() -> dispatch(u, copy));
        }
        return true;
    }

    /** Hook: userId logs in elsewhere; its session here ends and is told onForceOffline. */
    public static synchronized boolean forceOffline(String userId) {
        savedSigs.remove(userId);
        if (userId == null || !userId.equals(user)) return false;
        user = null;
        TIMUserStatusListener l = TIMManager.getInstance().statusListener;
        if (l != null) post(l::onForceOffline);
        return true;
    }

    /** Hook: the profile userId set with modifySelfProfile (empty if none). */
    public static synchronized Map<String, Object> profile(String userId) {
        Map<String, Object> p = profiles.get(userId);
        return p == null ? Collections.emptyMap() : new HashMap<>(p);
    }

    /** Hook for tests: forgets every session, group, message, profile and listener. */
    public static void reset() {
        synchronized (ImServer.class) {
            groups.clear();
            inboxes.clear();
            savedSigs.clear();
            profiles.clear();
            groupSeq = 0;
            user = null;
            TIMManager.getInstance().listeners.clear();
            TIMManager.getInstance().statusListener = null;
        }
        for (Runnable r : resetHooks) r.run();
    }

    /** Lets a stand-in on top of this one (TUIKit) clear its own state on reset(). */
    public static synchronized void onReset(Runnable r) { resetHooks.add(r); }

    static synchronized void login(String id, String userSig, TIMCallBack cb) {
        int code = empty(id) || empty(userSig) ? ERR_INVALID_PARAMETERS : ImSign.check(id, userSig);
        if (code == 0) {
            user = id;
            sig = userSig;
            sigExpiryTold = false;
            savedSigs.put(id, userSig);
        }
        done(cb, code);
    }

    static synchronized void autoLogin(String id, TIMCallBack cb) {
        String saved = savedSigs.get(id);
        if (saved == null) done(cb, ERR_NO_LOGIN_CACHE);
        else login(id, saved, cb);
    }

    static synchronized void logout(TIMCallBack cb) {
        if (user != null) savedSigs.remove(user);
        user = null;
        done(cb, 0);
    }

    static synchronized void createGroup(TIMGroupManager.CreateGroupParam p, TIMValueCallBack<String> cb) {
        int code = session();
        String id = empty(p.groupId) ? null : p.groupId;
        if (code == 0 && (!GROUP_TYPES.contains(p.type) || empty(p.name))) code = ERR_INVALID_PARAMETERS;
        if (code == 0 && id != null && groups.containsKey(id)) code = ERR_GROUP_ID_USED;
        if (code == 0) {
            while (id == null || groups.containsKey(id)) id = "@TGS#" + (++groupSeq);
            groups.put(id, new Group(id, p.name, user));
        }
        done(cb, code, id);
    }

    static synchronized void joinGroup(String groupId, TIMCallBack cb) {
        int code = memberCheck(groupId, false);
        // Joins at once for every group type, with no approval step; in the real service joining
        // may need approval or be closed, depending on the group's type and settings.
        if (code == 0) groups.get(groupId).members.add(user);
        done(cb, code);
    }

    static synchronized void quitGroup(String groupId, TIMCallBack cb) {
        int code = memberCheck(groupId, true);
        if (code == 0 && user.equals(groups.get(groupId).owner)) code = ERR_OWNER_QUIT;
        if (code == 0) groups.get(groupId).members.remove(user);
        done(cb, code);
    }

    static synchronized void groupInfo(List<String> ids, TIMValueCallBack<List<TIMGroupDetailInfoResult>> cb) {
        int code = session();
        List<TIMGroupDetailInfoResult> out = new ArrayList<>();
        if (code == 0 && ids != null) {
            for (String id : ids) {
                Group g = groups.get(id);
                if (g != null) out.add(new TIMGroupDetailInfoResult(g.id, g.name, g.members.size()));
            }
        }
        done(cb, code, out);
    }

    static synchronized void send(TIMConversation c, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        int code = session();
        if (code == 0 && (msg == null || msg.getElementCount() == 0 || empty(c.getPeer())
                || c.getType() == TIMConversationType.System)) code = ERR_INVALID_PARAMETERS;
        if (code == 0 && c.getType() == TIMConversationType.Group) code = memberCheck(c.getPeer(), true);
        if (code == 0) {
            msg.sender = user;
            msg.conversation = c;
            store(user, c, msg);
            deliver(c.getType(), c.getPeer(), user, msg);
        }
        done(cb, code, msg);
    }

    static synchronized void history(TIMConversation c, int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        int code = session();
        List<TIMMessage> out = new ArrayList<>();
        List<TIMMessage> all = code == 0 ? inbox(user).get(c) : null;
        if (all != null) {
            int end = last == null ? all.size() : Math.max(all.indexOf(last), 0);
            for (int i = end - 1; i >= 0 && out.size() < count; i--) out.add(all.get(i));
        }
        done(cb, code, out);
    }

    static synchronized List<TIMConversation> conversations() {
        List<TIMConversation> out = user == null ? new ArrayList<>() : new ArrayList<>(inbox(user).keySet());
        Collections.reverse(out);
        return out;
    }

    static synchronized void modifyProfile(Map<String, Object> fields, TIMCallBack cb) {
        int code = session();
        for (String k : fields.keySet()) {
            if (code == 0 && !k.startsWith("Tag_Profile_IM_") && !k.startsWith("Tag_Profile_Custom_")) code = ERR_INVALID_PARAMETERS;
        }
        if (code == 0) profiles.computeIfAbsent(user, k -> new HashMap<>()).putAll(fields);
        done(cb, code);
    }

    /** 0 for a live session; a session whose signature has expired is told so once. */
    private static int session() {
        if (user == null) return ERR_NOT_LOGGED_IN;
        if (ImSign.check(user, sig) == 0) return 0;
        TIMUserStatusListener l = TIMManager.getInstance().statusListener;
        if (!sigExpiryTold && l != null) post(l::onUserSigExpired);
        sigExpiryTold = true;
        return ImSign.EXPIRED;
    }

    private static int memberCheck(String groupId, boolean mustBeMember) {
        int code = session();
        Group g = groupId == null ? null : groups.get(groupId);
        if (code != 0) return code;
        if (g == null) return ERR_GROUP_NOT_FOUND;
        if (g.members.contains(user) != mustBeMember) return mustBeMember ? ERR_NOT_MEMBER : ERR_ALREADY_MEMBER;
        return 0;
    }

    private static LinkedHashMap<TIMConversation, List<TIMMessage>> inbox(String u) {
        return inboxes.computeIfAbsent(u, k -> new LinkedHashMap<>());
    }

    private static void store(String u, TIMConversation c, TIMMessage m) {
        List<TIMMessage> list = inbox(u).remove(c);
        if (list == null) list = new ArrayList<>();
        list.add(m);
        inbox(u).put(c, list);
    }

    private static void dispatch(String to, TIMMessage m) {
        // Only the user logged in within this process hears the message through its listeners;
        // every other recipient only finds it in stored history, whereas the real service pushes
        // it to each online client.
        if (!to.equals(user)) return;
        // Each message reaches the listeners alone in a list of one; the SDK may pass several new
        // messages in one call.
        List<TIMMessage> batch = new ArrayList<>(Collections.singletonList(m));
        for (TIMMessageListener l : TIMManager.getInstance().listeners) {
            if (l.onNewMessages(batch)) break;
        }
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static void done(TIMCallBack cb, int code) {
        if (cb != null) post(() -> { if (code == 0) cb.onSuccess(); else cb.onError(code, describe(code)); });
    }

    private static <T> void done(TIMValueCallBack<T> cb, int code, T value) {
        if (cb != null) post(() -> { if (code == 0) cb.onSuccess(value); else cb.onError(code, describe(code)); });
    }

    private static String describe(int code) {
        switch (code) {
            case ERR_NOT_LOGGED_IN: return "not logged in";
            case ERR_INVALID_PARAMETERS: return "invalid parameters";
            case ERR_NO_LOGIN_CACHE: return "no saved login for auto login";
            case ERR_NOT_MEMBER: return "not a group member";
            case ERR_OWNER_QUIT: return "the owner cannot quit the group";
            case ERR_GROUP_NOT_FOUND: return "group not found";
            case ERR_ALREADY_MEMBER: return "already a group member";
            case ERR_GROUP_ID_USED: return "group id in use";
            case ImSign.EXPIRED: return "UserSig expired";
            default: return "UserSig invalid";
        }
    }
}
