package com.soldaren.ui.chat.v2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.data.list.DataList;
import com.soldaren.ringtone.tim.AppRuntime;
import com.soldaren.ringtone.tim.ChatCallback;
import com.soldaren.ringtone.tim.ChatMessageBean;
import com.soldaren.ringtone.tim.ChatMessageListener;
import com.soldaren.ringtone.tim.ChatTextRenderer;
import com.soldaren.ringtone.tim.GroupData;
import com.soldaren.ringtone.tim.GroupMember;
import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.ringtone.tim.TimCallback;
import com.soldaren.ui.chat.VoteInfo;
import com.soldaren.ui.player.PlayerContract;
import com.soldaren.util.RoomInfoManager;
import com.soldaren.ringtone.kernel.Logger;

import com.soldaren.core.data.DataManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The room on the page in view: joins its IM group (a visitor who is not signed in gets the
 * visitor's chat), shows its members, rings, online count, notice and vote, and leaves it when
 * another page comes into view. Room events reach the screen's handler, which hands them back here
 * on the main thread.
 */
public class ChatRoomManager implements PlayerContract.RingChangeListener {
	private static final String TAG = "ChatRoomManager";

	private final Handler handler;
	private final FragmentActivity activity;
	private final PlayerContract playerContract = new PlayerContract(true);
	private RecyclerView recyclerView;
	private int currentPosition = RecyclerView.NO_POSITION;
	private RingSheetInfo currentSheet;
	private String joinedRoom;
	private boolean isHost;
	private String notice;
	private VoteInfo currentVote;

	private final ChatMessageListener imListener = this::onImMessage;

	public ChatRoomManager(Handler handler, FragmentActivity activity) {
		this.handler = handler;
		this.activity = activity;
		ChatTextRenderer.getInstance().addMessageListener(imListener);
		playerContract.init();
		playerContract.addRingChangeListener(this);
	}

	public void attachRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					onPageShown();
				}
			}
		});
		recyclerView.post(this::onPageShown);
	}

	private RingChatAdapter adapter() {
		return (RingChatAdapter) recyclerView.getAdapter();
	}

	private void onPageShown() {
		if (recyclerView == null || activity.isFinishing()) {
			return;
		}
		int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
		if (position == RecyclerView.NO_POSITION || position == currentPosition) {
			return;
		}
		leaveRoom();
		currentPosition = position;
		currentSheet = adapter().getSheet(position);
		enterRoom();
	}

	private void enterRoom() {
		RingChatView view = getCurrentChatView();
		if (currentSheet == null || view == null) {
			return;
		}
		UserInfo user = DataManager.getUserCenter().getUserInfo();
		boolean login = DataManager.getUserCenter().isLogin() && user != null;
		isHost = login && user.getUid().equals(currentSheet.getAuthorId());
		view.setIsOwner(isHost);
		view.setFollowState(DataManager.getSheetData().isFavorited(currentSheet));
		view.setOnLineNum(1 + currentSheet.getOnline());
		view.getTouristChatView().setVisibility(login ? View.GONE : View.VISIBLE);
		view.getChatRingListView().setVisibility(login ? View.VISIBLE : View.GONE);
		RoomInfoManager.getInstance().setListener(new RoomInfoManager.RoomInfoListener() {
			@Override
			public void onRoomInfo(int count, long code, long total, ArrayList<RingData> list) {
				if (currentSheet != null && code == currentSheet.getSheetId()) {
					DataList ringList = new DataList(ListType.LIST_TYPE.list_ring_normal, "sheet_" + code, true, "");
					ringList.addRings(list);
					Message message = handler.obtainMessage(RingChatV2Activity.RoomMessageHandler.MSG_QUEUE_UPDATE, count, 0, ringList);
					handler.sendMessage(message);
				}
			}

			@Override
			public void onBackgroundChanged(String bg) {
			}
		});
		RoomInfoManager.getInstance().enterRoom(String.valueOf(currentSheet.getSheetId()));
		if (!login || TextUtils.isEmpty(currentSheet.getRoomId())) {
			return;
		}
		String roomId = currentSheet.getRoomId();
		ChatTextRenderer.getInstance().joinRoom(user.getUid(), user.getUserName(), user.getHeadPic(), roomId, new ChatCallback() {
			@Override
			public void onSuccess() {
				onJoined(roomId);
			}

			@Override
			public void onError(int code, String desc) {
				Logger.d(TAG, "join room " + roomId + " failed: " + code + " " + desc);
				// 10013: already in the room
				if (code == 10013) {
					onJoined(roomId);
				}
			}
		});
	}

	private void onJoined(String roomId) {
		RingChatView view = getCurrentChatView();
		if (view == null || currentSheet == null || !roomId.equals(currentSheet.getRoomId())) {
			return;
		}
		joinedRoom = roomId;
		view.getChatRingListView().bindChatInfo(new GroupData(roomId, currentSheet.getSheetTitle(),
				IdEncoder.encode(currentSheet.getAuthorId()), currentSheet.getAuthorName(), notice));
		view.getChatRingListView().setRingListVisible(true);
		view.setOnline(true);
		loadMembers();
	}

	private void loadMembers() {
		if (joinedRoom == null) {
			return;
		}
		String roomId = joinedRoom;
		AppRuntime.getInstance().getMembersInfo(roomId, null, new TimCallback<List<GroupMember>>() {
			@Override
			public void onSuccess(List<GroupMember> members) {
				if (roomId.equals(joinedRoom)) {
					handler.sendMessage(handler.obtainMessage(RingChatV2Activity.RoomMessageHandler.MSG_USER_LIST, members));
				}
			}

			@Override
			public void onError(int code, String desc) {
			}
		});
	}

	private void leaveRoom() {
		RingChatView view = getCurrentChatView();
		if (view != null) {
			view.getChatRingListView().resetState();
			view.getTouristChatView().clearMessages();
			view.resetView();
		}
		if (joinedRoom != null) {
			ChatTextRenderer.getInstance().quitRoom(joinedRoom, isHost);
		}
		joinedRoom = null;
		currentVote = null;
		RoomInfoManager.getInstance().release();
	}

	/** A room's IM message: a command (custom data) of the room in view becomes a room event. */
	private void onImMessage(ChatMessageBean message) {
		if (joinedRoom == null || !joinedRoom.equals(message.getGroupId())) {
			return;
		}
		if (TextUtils.isEmpty(message.getData())) {
			handler.sendMessage(handler.obtainMessage(RingChatV2Activity.RoomMessageHandler.MSG_MEMBER_CHANGE, message.getSender()));
			return;
		}
		try {
			JSONObject data = new JSONObject(message.getData());
			String type = data.optString("type");
			if ("vote".equals(type)) {
				handler.sendMessage(handler.obtainMessage(RingChatV2Activity.RoomMessageHandler.MSG_ROOM_STATE, VoteInfo.fromJson(data)));
			} else {
				Message msg = handler.obtainMessage(RingChatV2Activity.RoomMessageHandler.MSG_CHAT_MESSAGE, message.getData());
				msg.arg2 = "gift".equals(type) ? RingChatV2Activity.RoomMessageHandler.FLAG_TRUE : RingChatV2Activity.RoomMessageHandler.FLAG_FALSE;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			Logger.d(TAG, "room data: " + message.getData());
		}
	}

	@Override
	public void onRingChanged(RingData ring) {
		handler.sendMessage(handler.obtainMessage(RingChatV2Activity.RoomMessageHandler.MSG_PLAY_STATE, ring));
	}

	public RingChatView getCurrentChatView() {
		if (recyclerView == null || currentPosition == RecyclerView.NO_POSITION) {
			return null;
		}
		RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
		return holder == null ? null : (RingChatView) holder.itemView;
	}

	public RingSheetInfo getCurrentSheet() {
		return currentSheet;
	}

	/** While the input is up, the pages don't turn. */
	public void setControlsEnabled(boolean enabled) {
		if (recyclerView != null) {
			recyclerView.setLayoutFrozen(!enabled);
		}
	}

	public void setVideoEnabled(boolean enabled) {
		RingChatView view = getCurrentChatView();
		if (view != null) {
			view.getVideoContainer().setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows the room in view again (after a setting changed or the screen came back). */
	public void refresh() {
		RingChatView view = getCurrentChatView();
		if (view != null) {
			view.getChatRingListView().getTimChatLayout().refreshChat();
		}
		loadMembers();
	}

	public void pause() {
		setControlsEnabled(true);
	}

	public void release() {
		leaveRoom();
		ChatTextRenderer.getInstance().removeMessageListener(imListener);
		playerContract.release();
		handler.removeCallbacksAndMessages(null);
	}

	/** The member list (request 1 of TimChatLayout) may have changed roles or mutes. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			loadMembers();
		}
	}

	/** A tip to the room about a member (a mute), with the member's IM id as its data. */
	public void sendSystemNotice(RingSheetInfo sheetInfo, String targetId, String content) {
		RingChatView view = getCurrentChatView();
		if (view == null || sheetInfo == null || !sheetInfo.getRoomId().equals(joinedRoom)) {
			return;
		}
		JSONObject data = new JSONObject();
		try {
			data.put("type", "notice");
			data.put("target", targetId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		view.getChatRingListView().getTimChatLayout().sendGroupTip(content, data.toString());
	}

	public void onChatMessage(String json, boolean isMelnodex, boolean isGift) {
		if (isGift) {
			loadMembers();
		}
	}

	public void onRoomState(Object state) {
		RingChatView view = getCurrentChatView();
		if (!(state instanceof VoteInfo) || view == null) {
			return;
		}
		VoteInfo vote = (VoteInfo) state;
		if (currentVote != null && currentVote.getId().equals(vote.getId())) {
			view.getVoteView().updateCounts(vote);
		} else {
			view.getVoteView().bindVote(vote);
		}
		currentVote = vote;
	}

	public void onUserList(Object members) {
		RingChatView view = getCurrentChatView();
		if (view != null && members instanceof List) {
			view.getChatRingListView().getTimChatLayout().setTopMemberList((List<GroupMember>) members);
		}
	}

	/** Someone spoke in the room: the top members may have changed. */
	public void onMemberChange(Object sender) {
		loadMembers();
	}

	public void onPlayState(Object ring) {
		RingChatView view = getCurrentChatView();
		if (view != null && ring instanceof RingData) {
			view.getRingNameTextView().setText(((RingData) ring).name);
			view.getChatRingListView().onRingChanged((RingData) ring);
		}
	}

	public void onQueueUpdate(Object ringList) {
		RingChatView view = getCurrentChatView();
		if (view != null && ringList instanceof DataList) {
			view.getChatRingListView().setRingList((DataList) ringList);
		}
	}

	/** No room command here asks for a seek: the rooms' rings play on each member's own player. */
	public void onSeek(String rid, int position) {
	}

	public void onScrollBottom(Object obj) {
		RingChatView view = getCurrentChatView();
		if (view != null) {
			RecyclerView messages = view.getChatRingListView().getTimChatLayout().getChatLayout().getMessageLayout();
			if (messages.getAdapter() != null && messages.getAdapter().getItemCount() > 0) {
				messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
			}
		}
	}

	/** The rooms' notice: shown above the pages and as the chats' first tip. */
	public void onRoomNotice(Object text) {
		notice = String.valueOf(text);
		handler.sendMessage(handler.obtainMessage(RingChatV2Activity.RoomMessageHandler.MSG_NOTICE_TEXT, 0, 0, notice));
		RingChatView view = getCurrentChatView();
		if (view != null && joinedRoom != null) {
			onJoined(joinedRoom);
		}
	}
}
