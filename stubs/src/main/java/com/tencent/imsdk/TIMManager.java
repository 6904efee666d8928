// Stands in for the Tencent IM SDK's TIMManager: the session of this process on the in-process ImServer.
package com.tencent.imsdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    TIMUserStatusListener statusListener;

    public static TIMManager getInstance() { return INSTANCE; }

    public void login(String identifier, String userSig, TIMCallBack cb) { ImServer.login(identifier, userSig, cb); }

    /** Logs in again with the signature of identifier's last login on this device. */
    public void autoLogin(String identifier, TIMCallBack cb) { ImServer.autoLogin(identifier, cb); }

    public void logout(TIMCallBack cb) { ImServer.logout(cb); }

    public String getLoginUser() { return ImServer.user; }

    public void addMessageListener(TIMMessageListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void removeMessageListener(TIMMessageListener l) { listeners.remove(l); }

    public void setUserStatusListener(TIMUserStatusListener l) { statusListener = l; }

    public TIMConversation getConversation(TIMConversationType type, String peer) { return new TIMConversation(type, peer); }

    /** The logged-in user's conversations, most recent first. */
    public List<TIMConversation> getConversationList() { return ImServer.conversations(); }
}
