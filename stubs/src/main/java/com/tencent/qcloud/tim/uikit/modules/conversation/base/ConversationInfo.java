// Stands in for TUIKit's ConversationInfo: one row of the conversation list.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

public class ConversationInfo {
    private final String id;
    private final boolean group;

    public ConversationInfo(String id, boolean group) {
        this.id = id;
        this.group = group;
    }

    public String getId() { return id; }

    public boolean isGroup() { return group; }
}
