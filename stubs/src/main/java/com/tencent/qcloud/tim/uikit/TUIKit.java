// Stands in for TUIKit's entry point: init, login through the Tencent IM stand-in, IM event listeners.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import com.tencent.imsdk.ImServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIKit {
    private static Context appContext;
    private static final List<IMEventListener> listeners = new CopyOnWriteArrayList<>();
    private static final TIMMessageListener MESSAGES = msgs -> {
        for (IMEventListener l : listeners) l.onNewMessages(msgs);
        return false;
    };
    private static final TIMUserStatusListener STATUS = new TIMUserStatusListener() {
        @Override
        public void onForceOffline() {
            for (IMEventListener l : listeners) l.onForceOffline();
        }

        @Override
        public void onUserSigExpired() {
            for (IMEventListener l : listeners) l.onUserSigExpired();
        }
    };

    static {
        ImServer.onReset(listeners::clear);
    }

    /**
     * The sdkAppID argument is ignored in this stub, unlike TUIKit, which uses it to initialize
     * the IM SDK.
     */
    public static void init(Context context, int sdkAppID) {
        appContext = context.getApplicationContext();
        attach();
    }

    public static Context getAppContext() { return appContext; }

    public static void login(String userid, String usersig, IUIKitCallBack callback) {
        attach();
        TIMManager.getInstance().login(userid, usersig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) { callback.onError("TUIKit", code, desc); }

            @Override
            public void onSuccess() { callback.onSuccess(null); }
        });
    }

    public static void addIMEventListener(IMEventListener listener) {
        attach();
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeIMEventListener(IMEventListener listener) { listeners.remove(listener); }

    private static void attach() {
        TIMManager.getInstance().addMessageListener(MESSAGES);
        TIMManager.getInstance().setUserStatusListener(STATUS);
    }
}
