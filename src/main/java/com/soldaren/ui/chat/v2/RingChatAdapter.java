package com.soldaren.ui.chat.v2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.tim.GroupMember;
import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.ringtone.tim.TimChatLayout;
import com.soldaren.ui.chat.VoteInfo;

import java.util.ArrayList;
import java.util.List;

/** The listening rooms as pages: the room the screen opened with first, then more rooms. */
public class RingChatAdapter extends RecyclerView.Adapter<RingChatAdapter.RoomHolder> {

	public interface OnClickListener {
		void onClick();
	}

	public interface OnSheetListener {
		void onSheet(RingSheetInfo sheetInfo);
	}

	public interface OnTipListener {
		void onTip(boolean visible);
	}

	public interface OnUserClickListener {
		void onUserClick(RingSheetInfo sheetInfo, String userId, String userName, String face, String imId);
	}

	public interface OnMentionListener {
		void onMention(TimChatLayout layout, String userName, String userId);
	}

	public interface OnInputListener {
		void onInput(TimChatLayout layout);
	}

	public interface OnVoteListener {
		void onVote(VoteInfo voteInfo, boolean agree);
	}

	public interface OnGiftRankClickListener {
		void onGiftRankClick(String roomId);
	}

	public interface OnGiftGivingClickListener {
		void onGiftGivingClick(List<GroupMember> members, String roomId);
	}

	static class RoomHolder extends RecyclerView.ViewHolder {
		final RingChatView chatView;

		RoomHolder(RingChatView chatView) {
			super(chatView);
			this.chatView = chatView;
		}
	}

	private final List<RingSheetInfo> sheets = new ArrayList<>();
	private OnClickListener moreClickListener, backClickListener;
	private OnSheetListener sheetClickListener, favoriteClickListener, addRingClickListener;
	private OnTipListener newMessageTipListener;
	private OnUserClickListener userClickListener;
	private OnMentionListener mentionListener;
	private OnInputListener hideInputListener, showInputListener;
	private OnVoteListener voteListener;
	private OnGiftRankClickListener giftRankClickListener;
	private OnGiftGivingClickListener giftGivingClickListener;

	public void setSheetInfo(RingSheetInfo sheetInfo) {
		sheets.clear();
		sheets.add(sheetInfo);
		notifyDataSetChanged();
	}

	/** Adds rooms, leaving out the ones already shown. */
	public void addSheets(List<RingSheetInfo> list) {
		int start = sheets.size();
		for (RingSheetInfo sheet : list) {
			if (indexOf(sheet) < 0) {
				sheets.add(sheet);
			}
		}
		notifyItemRangeInserted(start, sheets.size() - start);
	}

	private int indexOf(RingSheetInfo sheet) {
		for (int i = 0; i < sheets.size(); i++) {
			if (sheets.get(i).getSheetId() == sheet.getSheetId()) {
				return i;
			}
		}
		return -1;
	}

	public RingSheetInfo getSheet(int position) {
		return position >= 0 && position < sheets.size() ? sheets.get(position) : null;
	}

	@Override
	public int getItemCount() {
		return sheets.size();
	}

	@NonNull
	@Override
	public RoomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RingChatView view = new RingChatView(parent.getContext());
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return new RoomHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RoomHolder holder, int position) {
		RingSheetInfo sheet = sheets.get(position);
		RingChatView view = holder.chatView;
		view.resetView();
		view.setTitleView(sheet.getSheetTitle());
		view.getBackButton().setOnClickListener(v -> call(backClickListener));
		view.getMoreButton().setOnClickListener(v -> call(moreClickListener));
		view.getEditButton().setOnClickListener(v -> call(sheetClickListener, sheet));
		view.getFollowButton().setOnClickListener(v -> call(favoriteClickListener, sheet));
		view.setContentVisibleChangeListener(visible -> {
			if (newMessageTipListener != null) {
				newMessageTipListener.onTip(visible);
			}
		});
		view.getVoteView().setVoteEventListener((vote, agree) -> {
			if (voteListener != null) {
				voteListener.onVote(vote, agree);
			}
		});
		view.getChatRingListView().setAddButtonClickListener(v -> call(addRingClickListener, sheet));
		TimChatLayout chat = view.getChatRingListView().getTimChatLayout();
		chat.getOrdeButton().setOnClickListener(v -> call(addRingClickListener, sheet));
		chat.setInputClickListener(layout -> {
			if (hideInputListener != null) {
				hideInputListener.onInput(layout);
			}
		});
		chat.setEmojiClickListener(layout -> {
			if (showInputListener != null) {
				showInputListener.onInput(layout);
			}
		});
		chat.setOnReplyUserListener((layout, nickName, userId) -> {
			if (mentionListener != null) {
				mentionListener.onMention(layout, nickName, userId);
			}
		});
		chat.setUserHeadClickListener((nickName, headImg, imId, userId) -> {
			if (userClickListener != null) {
				userClickListener.onUserClick(sheet, IdEncoder.decode(userId), nickName, headImg, imId);
			}
		});
		chat.setOnGiftClickListener((members, groupId) -> {
			if (giftGivingClickListener != null) {
				giftGivingClickListener.onGiftGivingClick(members, groupId);
			}
		});
		chat.setOnGiftRankClickListener(groupId -> {
			if (giftRankClickListener != null) {
				giftRankClickListener.onGiftRankClick(groupId);
			}
		});
	}

	private static void call(OnClickListener listener) {
		if (listener != null) {
			listener.onClick();
		}
	}

	private static void call(OnSheetListener listener, RingSheetInfo sheet) {
		if (listener != null) {
			listener.onSheet(sheet);
		}
	}

	public void setOnMoreClickListener(OnClickListener listener) {
		moreClickListener = listener;
	}

	public void setOnBackClickListener(OnClickListener listener) {
		backClickListener = listener;
	}

	public void setOnSheetClickListener(OnSheetListener listener) {
		sheetClickListener = listener;
	}

	public void setOnNewMessageTipListener(OnTipListener listener) {
		newMessageTipListener = listener;
	}

	public void setOnFavoriteClickListener(OnSheetListener listener) {
		favoriteClickListener = listener;
	}

	public void setOnUserClickListener(OnUserClickListener listener) {
		userClickListener = listener;
	}

	public void setOnMentionListener(OnMentionListener listener) {
		mentionListener = listener;
	}

	public void setOnHideInputListener(OnInputListener listener) {
		hideInputListener = listener;
	}

	public void setOnShowInputListener(OnInputListener listener) {
		showInputListener = listener;
	}

	public void setOnVoteListener(OnVoteListener listener) {
		voteListener = listener;
	}

	public void setOnGiftRankClickListener(OnGiftRankClickListener listener) {
		giftRankClickListener = listener;
	}

	public void setOnGiftGivingClickListener(OnGiftGivingClickListener listener) {
		giftGivingClickListener = listener;
	}

	public void setOnAddRingClickListener(OnSheetListener listener) {
		addRingClickListener = listener;
	}
}
