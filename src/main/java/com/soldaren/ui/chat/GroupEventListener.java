package com.soldaren.ui.chat;

/** The IM group's events that TimGroupEventReceiver hands on, each with the group's id. */
public interface GroupEventListener {
    void onMemberEnter(String groupId, String member);

    void onMemberLeave(String groupId, String member);

    void onGroupDismissed(String groupId, String opUser);

    void onGroupRecycled(String groupId, String opUser);

    void onGroupInfoChanged(String groupId, String changeInfos);

    void onReceiveRESTCustomData(String groupId, byte[] customData);

    void onGroupAttributeChanged(String groupId, String groupAttributeMap);
}
