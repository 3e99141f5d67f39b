/*
 * Supplies the navigation hooks of MemberManagerFragment for this chat UI: opening a chat, acting
 * on a selected member, listing muted members and requesting admin rights. Each hook opens a
 * screen or a dialog.
 */
package com.soldaren.ui.chat;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.ringtone.tim.MemberManagerFragment;
import com.soldaren.ui.chat.v2.AdminRequestDialogFragment;

public class GroupMemberFragment extends MemberManagerFragment {

    @Override
    protected void openChat(String chatId, String groupName) {
        FragmentActivity activity = getActivity();
        // When the fragment is detached, no chat is opened.
        if(activity != null) {
            SimpleChatActivity.start(activity, chatId, groupName, 1);
        }
    }

    @Override
    protected void onMemberSelected(final String room, String id, String name, final String owner, final String ownerName) {
        // The dialog needs both id and name, so a selection lacking either is ignored.
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            return;
        }

        // The dialog gets the decoded id and the raw id. Any operation it reports opens the admin
        // request dialog without using the operation's arguments. A mute choice is forwarded with
        // the raw id and the chosen duration.
        UserOperationDialog.newInstance(getFragmentManager(), room, name, null, IdEncoder.decode(id), id)
                .setOperationListener((operation, timId, userName) -> {
                    AdminRequestDialogFragment.newInstance(room, owner, ownerName).show(getFragmentManager());
                })
                .setShutUpListener((userName, forbid, duration) -> {  // 禁言
                    sendMuteMessage(id, duration);
                });
    }

    @Override
    protected void openForbiddenList(String room) {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            Intent intent = new Intent(activity, RoomForbiddenListActivity.class);
            // RoomForbiddenListActivity reads the room under this "roomid" key.
            intent.putExtra("roomid", room);
            startActivity(intent);
        }
    }

    @Override
    protected void openAdminRequest(String timId, String owner, String ownerName) {
        // Builds the dialog from the inherited roomId together with the owner details.
        AdminRequestDialogFragment.newInstance(roomId, owner, ownerName).show(getFragmentManager());
    }
}
