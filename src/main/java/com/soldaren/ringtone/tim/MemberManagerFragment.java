package com.soldaren.ringtone.tim;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.ringtone.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;

import com.soldaren.core.data.DataManager;

/**
 * The members of the room in the "groupInfo" argument (a GroupInfo), with the room's management:
 * the owner opens the muted list, the others may ask to become an admin. A tap on a member and
 * these actions go to the subclass's hooks.
 */
public abstract class MemberManagerFragment extends Fragment {
    protected String roomId;
    protected String roomName;
    private String owner;
    private String ownerName;

    protected abstract void openChat(String chatId, String groupName);

    protected abstract void onMemberSelected(String room, String id, String name, String owner, String ownerName);

    protected abstract void openForbiddenList(String room);

    protected abstract void openAdminRequest(String timId, String owner, String ownerName);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        GroupInfo group = getArguments() == null ? null : (GroupInfo) getArguments().getSerializable("groupInfo");
        if (group != null) {
            roomId = group.getId();
            roomName = group.getChatName();
            owner = group.getOwner();
            ownerName = group.getOwnerName();
        }
        View view = inflater.inflate(R.layout.tim_fragment_member_manager, container, false);
        String uid = DataManager.getInstance().getUid();
        String self = uid == null || uid.isEmpty() ? null : IdEncoder.encode(uid);
        boolean isOwner = self != null && self.equals(owner);
        View forbidden = view.findViewById(R.id.timForbiddenListButton);
        forbidden.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        forbidden.setOnClickListener(v -> openForbiddenList(roomId));
        View admin = view.findViewById(R.id.timAdminRequestButton);
        admin.setVisibility(self != null && !isOwner ? View.VISIBLE : View.GONE);
        admin.setOnClickListener(v -> openAdminRequest(self, owner, ownerName));
        if (savedInstanceState == null) {
            Fragment members = new Members();
            Bundle args = new Bundle();
            args.putString("group_id", roomId);
            members.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.timMemberContainer, members).commit();
        }
        return view;
    }

    /** Tells the room that the member (IM id) was muted for duration seconds. */
    protected void sendMuteMessage(String id, int duration) {
        V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager()
                        .createTextMessage(IdEncoder.decode(id) + "被禁言" + duration / 60 + "分钟"),
                null, roomId, 0, false, null, null);
    }

    /** The room's member list; a tap goes to the host's onMemberSelected. */
    public static class Members extends MemberListFragment {
        @Override
        protected void onMemberSelected(String groupId, String id, String role, String headUrl, String name) {
            MemberManagerFragment host = (MemberManagerFragment) getParentFragment();
            host.onMemberSelected(groupId, id, name, host.owner, host.ownerName);
        }
    }
}
