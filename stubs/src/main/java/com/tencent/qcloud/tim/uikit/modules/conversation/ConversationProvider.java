// Stands in for TUIKit's ConversationProvider: the data behind a conversation list.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import java.util.ArrayList;
import java.util.List;

public class ConversationProvider {
    private final List<ConversationInfo> data = new ArrayList<>();

    public List<ConversationInfo> getDataSource() { return data; }

    public void setDataSource(List<ConversationInfo> dataSource) {
        data.clear();
        if (dataSource != null) data.addAll(dataSource);
    }

    public boolean addConversations(List<ConversationInfo> conversations) { return data.addAll(conversations); }

    public void clear() { data.clear(); }

    /** Passes the logged-in user's C2C and group conversations, most recent first, to setDataSource. */
    public void loadConversations() {
        List<ConversationInfo> list = new ArrayList<>();
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            if (c.getType() != TIMConversationType.System) list.add(new ConversationInfo(c.getPeer(), c.getType() == TIMConversationType.Group));
        }
        setDataSource(list);
    }
}
