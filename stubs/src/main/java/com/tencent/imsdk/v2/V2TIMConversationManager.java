// Stand-in for Tencent IM (V2TIM, not served by any registry): the signed-in user's conversation
// list; the store is V2TIMManager's.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversationManager {
    private final V2TIMManager manager;

    V2TIMConversationManager(V2TIMManager manager) {
        this.manager = manager;
    }

    /** A page of conversations, latest first: count of them from the index nextSeq (0 for the first page). */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        List<V2TIMConversation> all = manager.conversations();
        if (all == null) {
            callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, V2TIMManager.describe(V2TIMManager.ERR_SDK_NOT_LOGGED_IN));
            return;
        }
        int from = (int) Math.min(Math.max(nextSeq, 0), all.size());
        int to = Math.min(from + Math.max(count, 0), all.size());
        callback.onSuccess(new V2TIMConversationResult(all.subList(from, to), to, to >= all.size()));
    }
}
