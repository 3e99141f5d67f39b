// Stand-in for Tencent IM (V2TIM, not served by any registry): a group's members; the store is
// V2TIMManager's.
package com.tencent.imsdk.v2;

public class V2TIMGroupManager {
    private final V2TIMManager manager;

    V2TIMGroupManager(V2TIMManager manager) {
        this.manager = manager;
    }

    /** Mutes userID in groupID for seconds (0 lifts it); only the group's owner may. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        int code = manager.mute(groupID, userID, seconds);
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onError(code, V2TIMManager.describe(code));
        }
    }
}
