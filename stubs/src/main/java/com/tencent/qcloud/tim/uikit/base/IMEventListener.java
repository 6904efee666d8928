// Stands in for TUIKit's IMEventListener: session and new-message events of the IM stand-in.
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.TIMMessage;
import java.util.List;

public abstract class IMEventListener {
    public void onForceOffline() {}

    public void onUserSigExpired() {}

    public void onNewMessages(List<TIMMessage> msgs) {}
}
