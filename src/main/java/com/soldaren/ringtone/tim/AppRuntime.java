package com.soldaren.ringtone.tim;

import android.content.Context;

import com.soldaren.ringtone.RingDDApp;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.FaceUrlUtils;

import java.util.ArrayList;
import java.util.List;

/** The rooms' IM calls on members: mutes and member profiles. */
public class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    private boolean lyricEnabled = true;

    public Context getContext() {
        return RingDDApp.getContext();
    }

    /** Whether the app's user is signed in to the IM. */
    public boolean isLoggedIn() {
        return V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    /** Whether the rooms show the playing ring's lyric. */
    public boolean isLyricEnabled() {
        return lyricEnabled;
    }

    public void setLyricEnabled(boolean lyricEnabled) {
        this.lyricEnabled = lyricEnabled;
    }

    /** Mutes the member (IM id) in the room for seconds; 0 lifts the mute. */
    public void muteMember(String roomId, String imId, int seconds, ChatCallback callback) {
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

    /** The room's members among the IM ids (all of them for null), in the room's order. */
    public void getMembersInfo(String roomId, List<String> imIds, TimCallback<List<GroupMember>> callback) {
        V2TIMManager.getGroupManager().getGroupMemberList(roomId, 0, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            private final List<GroupMember> members = new ArrayList<>();

            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult result) {
                for (V2TIMGroupMemberFullInfo info : result.getMemberInfoList()) {
                    if (imIds == null || imIds.contains(info.getUserID())) {
                        GroupMember member = new GroupMember();
                        member.setId(info.getUserID());
                        member.setName(info.getNickName());
                        member.setHeadUrl(FaceUrlUtils.getTimFaceUrl(info));
                        member.setRole(info.getRole());
                        members.add(member);
                    }
                }
                if (result.getNextSeq() != 0) {
                    V2TIMManager.getGroupManager().getGroupMemberList(roomId, 0, result.getNextSeq(), this);
                    return;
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
