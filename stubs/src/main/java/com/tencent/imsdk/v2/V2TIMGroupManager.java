// Stand-in for Tencent IM (V2TIM, not served by any registry): a group's members; the store is
// V2TIMManager's.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupManager {
    private final V2TIMManager manager;

    V2TIMGroupManager(V2TIMManager manager) {
        this.manager = manager;
    }

    /** Mutes userID in groupID for seconds (0 lifts it); only the group's owner, or an admin a plain member, may. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        int code = manager.mute(groupID, userID, seconds);
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onError(code, V2TIMManager.describe(code));
        }
    }

    /** The group's members in the order they joined, the owner first; filter and nextSeq are not read. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq,
                                   V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        List<V2TIMGroupMemberFullInfo> members = manager.members(groupID);
        if (members == null) {
            callback.onError(V2TIMManager.ERR_GROUP_NOT_FOUND, V2TIMManager.describe(V2TIMManager.ERR_GROUP_NOT_FOUND));
        } else {
            callback.onSuccess(new V2TIMGroupMemberInfoResult(members));
        }
    }
}
