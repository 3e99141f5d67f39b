// Stand-in for Tencent IM (V2TIM, not served by any registry): a page of a group's members; the
// stand-in answers every member in one page.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupMemberInfoResult {
    private final List<V2TIMGroupMemberFullInfo> members;

    V2TIMGroupMemberInfoResult(List<V2TIMGroupMemberFullInfo> members) {
        this.members = members;
    }

    public long getNextSeq() {
        return 0;
    }

    public List<V2TIMGroupMemberFullInfo> getMemberInfoList() {
        return members;
    }
}
