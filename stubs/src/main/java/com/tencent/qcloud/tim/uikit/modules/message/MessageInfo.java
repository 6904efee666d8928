// Stands in for TUIKit's MessageInfo: a message as the chat views show it.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMMessage;

public class MessageInfo {
    private final TIMMessage timMessage;

    public MessageInfo(TIMMessage timMessage) { this.timMessage = timMessage; }

    public TIMMessage getTIMMessage() { return timMessage; }

    public boolean isSelf() { return timMessage.isSelf(); }
}
