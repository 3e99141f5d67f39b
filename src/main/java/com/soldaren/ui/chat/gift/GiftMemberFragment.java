/*
 * Member list that, on selection, hands a GroupMember built from the chosen id, name and avatar
 * URL to the registered listener.
 */
package com.soldaren.ui.chat.gift;

import com.soldaren.ringtone.tim.GroupMember;
import com.soldaren.ringtone.tim.MemberListFragment;

public class GiftMemberFragment extends MemberListFragment {
	private OnMemberSelectedListener listener;

	@Override
	protected void onMemberSelected(String groupId, String id, String role, String headUrl, String name) {
		// Group id and role are dropped; with no listener set, selections are ignored.
		if (listener != null) {
			GroupMember member = new GroupMember();
			member.setId(id);
			member.setName(name);
			member.setHeadUrl(headUrl);
			listener.onMemberSelected(member);
		}
	}

	public void setOnMemberSelectedListener(OnMemberSelectedListener listener) {
		this.listener = listener;
	}

	public interface OnMemberSelectedListener {
		void onMemberSelected(GroupMember member);
	}
}
