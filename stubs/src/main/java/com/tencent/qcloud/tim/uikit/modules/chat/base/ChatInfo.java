// Stands in for TUIKit's ChatInfo: which conversation a ChatLayout shows.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.TIMConversationType;

public class ChatInfo {
    private String chatName, id;
    private TIMConversationType type = TIMConversationType.C2C;

    public String getChatName() { return chatName; }

    public void setChatName(String chatName) { this.chatName = chatName; }

    /** The peer's user id (C2C) or the group id. */
    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public TIMConversationType getType() { return type; }

    public void setType(TIMConversationType type) { this.type = type; }
}
