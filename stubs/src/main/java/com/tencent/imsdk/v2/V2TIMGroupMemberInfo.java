// Stand-in for Tencent IM (V2TIM, not served by any registry): a group member's public profile.
package com.tencent.imsdk.v2;

public abstract class V2TIMGroupMemberInfo {
    public abstract String getFaceUrl();
}
