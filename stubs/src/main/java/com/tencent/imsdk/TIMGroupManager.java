// Stands in for the Tencent IM SDK's TIMGroupManager (group calls on the in-process ImServer).
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() { return INSTANCE; }

    /** Answers the new group's id; a null group id lets the service choose one. */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) { ImServer.createGroup(param, cb); }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) { ImServer.joinGroup(groupId, cb); }

    public void quitGroup(String groupId, TIMCallBack cb) { ImServer.quitGroup(groupId, cb); }

    /** Answers one result per existing group; unknown ids are left out. */
    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> cb) {
        ImServer.groupInfo(groupIds, cb);
    }

    public static class CreateGroupParam {
        final String type, name;
        String groupId;

        /** type: Private, Public, ChatRoom or AVChatRoom. */
        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public void setGroupId(String groupId) { this.groupId = groupId; }
    }
}
