package com.soldaren.ringtone.tim;

import android.os.Bundle;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;

/**
 * The room's member management as a screen (extra "groupInfo", a GroupInfo): it shows a
 * MemberManagerFragment whose hooks are the screen's.
 */
public abstract class BaseMemberManageActivity extends SwipeBackActivity {
    protected String roomId;
    private Hooks hooks;

    protected abstract void openChat(String chatId, String groupName);

    protected abstract void onMemberSelected(String room, String id, String name, String owner, String ownerName);

    protected abstract void openForbiddenList(String room);

    protected abstract void openAdminRequest(String timId, String owner, String ownerName);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            hooks = new Hooks();
            hooks.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, hooks).commitNow();
        } else {
            hooks = (Hooks) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        roomId = hooks.roomId;
    }

    protected void sendMuteMessage(String id, int duration) {
        hooks.sendMuteMessage(id, duration);
    }

    /** The member list, handing its hooks to the screen. */
    public static class Hooks extends MemberManagerFragment {
        private BaseMemberManageActivity host() {
            return (BaseMemberManageActivity) getActivity();
        }

        @Override
        protected void openChat(String chatId, String groupName) {
            host().openChat(chatId, groupName);
        }

        @Override
        protected void onMemberSelected(String room, String id, String name, String owner, String ownerName) {
            host().onMemberSelected(room, id, name, owner, ownerName);
        }

        @Override
        protected void openForbiddenList(String room) {
            host().openForbiddenList(room);
        }

        @Override
        protected void openAdminRequest(String timId, String owner, String ownerName) {
            host().openAdminRequest(timId, owner, ownerName);
        }
    }
}
