/*
 * Implements the member-manager hooks as an activity. Opening a chat or the muted list starts
 * another activity, and selecting a member or opening an admin request shows a dialog through the
 * support fragment manager.
 */
package com.soldaren.ui.chat;

import android.content.Intent;
import android.text.TextUtils;

import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.ringtone.tim.BaseMemberManageActivity;
import com.soldaren.ui.chat.v2.AdminRequestDialogFragment;

/**
 * The activity counterpart of GroupMemberFragment, with the same hooks and the same dialogs.
 */
public class MemberManageActivity extends BaseMemberManageActivity {

    @Override
    protected void openChat(String chatId, String groupName) {
        SimpleChatActivity.start(this, chatId, groupName, 1);
    }

    /**
     * The dialog gets both IdEncoder.decode(id) and id itself, and the mute callback below uses
     * the raw id.
     */
    @Override
    protected void onMemberSelected(String room, String id, String name, final String owner, final String ownerName) {
        // A member without a name or an id is ignored.
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            return;
        }
        // 用户详情弹窗
        UserOperationDialog.newInstance(getSupportFragmentManager(), room, name, null, IdEncoder.decode(id), id)
                .setOperationListener((operation, timId, userName) -> {
                    // Any operation picked in the dialog opens the admin-request dialog for the
                    // selected room. The operation, timId and userName values are not used.
                    AdminRequestDialogFragment.newInstance(room, owner, ownerName).show(getSupportFragmentManager());
                })
                .setShutUpListener((userName, forbid, duration) -> {  // 禁言
                    // The mute targets the selected member's id. The callback's userName is
                    // ignored.
                    sendMuteMessage(id, duration);
                });
    }

    @Override
    protected void openForbiddenList(String room) {
        Intent intent = new Intent(this, RoomForbiddenListActivity.class);
        // "roomid" is the extra key that RoomForbiddenListActivity reads.
        intent.putExtra("roomid", room);
        startActivity(intent);
    }

    @Override
    protected void openAdminRequest(String timId, String owner, String ownerName) {
        // Uses the roomId field and ignores the timId argument.
        AdminRequestDialogFragment.newInstance(roomId, owner, ownerName).show(getSupportFragmentManager());
    }
}
