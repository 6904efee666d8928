// Stands in for the Tencent IM SDK's TIMGroupDetailInfoResult (one group of a getGroupInfo answer).
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfoResult {
    private final String groupId, groupName;
    private final long memberNum;

    public TIMGroupDetailInfoResult(String groupId, String groupName, long memberNum) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.memberNum = memberNum;
    }

    public String getGroupId() { return groupId; }

    public String getGroupName() { return groupName; }

    public long getMemberNum() { return memberNum; }
}
