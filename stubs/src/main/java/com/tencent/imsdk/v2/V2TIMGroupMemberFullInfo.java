// Stand-in for Tencent IM (V2TIM, not served by any registry): a group member, with its profile and
// role in the group.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    public static final int V2TIM_GROUP_MEMBER_ROLE_MEMBER = 200;
    public static final int V2TIM_GROUP_MEMBER_ROLE_ADMIN = 300;
    public static final int V2TIM_GROUP_MEMBER_ROLE_OWNER = 400;

    private final V2TIMUserFullInfo profile;
    private final int role;

    V2TIMGroupMemberFullInfo(V2TIMUserFullInfo profile, int role) {
        this.profile = profile;
        this.role = role;
    }

    public String getUserID() {
        return profile.getUserID();
    }

    public String getNickName() {
        return profile.getNickName();
    }

    public String getFaceUrl() {
        return profile.getFaceUrl();
    }

    public int getRole() {
        return role;
    }
}
