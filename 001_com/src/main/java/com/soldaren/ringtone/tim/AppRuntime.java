package com.soldaren.ringtone.tim;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

/** The rooms' IM calls on members: mutes and member profiles. */
public class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    /** Mutes the member (IM id) in the room for seconds; 0 lifts the mute. */
    public void muteMember(String roomId, String imId, int seconds, ShutUpCallback callback) {
        V2TIMManager.getGroupManager().muteGroupMember(roomId, imId, seconds, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** The room's members among the IM ids, in the room's order. */
    public void getMembersInfo(String roomId, List<String> imIds, TimCallback<List<GroupMember>> callback) {
        V2TIMManager.getGroupManager().getGroupMemberList(roomId, 0, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult result) {
                List<GroupMember> members = new ArrayList<>();
                for (V2TIMGroupMemberFullInfo info : result.getMemberInfoList()) {
                    if (imIds.contains(info.getUserID())) {
                        GroupMember member = new GroupMember();
                        member.setId(info.getUserID());
                        member.setName(info.getNickName());
                        member.setHeadUrl(info.getFaceUrl());
                        member.setRole(info.getRole());
                        members.add(member);
                    }
                }
                callback.onSuccess(members);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** Sends text to the user imId in a private chat. */
    public void sendTextMessage(String imId, String text) {
        V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage(text),
                imId, null, 0, false, null, null);
    }
}
