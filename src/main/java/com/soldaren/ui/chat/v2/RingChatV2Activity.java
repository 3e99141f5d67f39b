package com.soldaren.ui.chat.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.TimChatLayout;
import com.soldaren.ringtone.tim.TimInputLayout;
import com.soldaren.ringtone.tim.AppRuntime;
import com.soldaren.ringtone.tim.ChatMessageBean;
import com.soldaren.ringtone.tim.ChatMessageListener;
import com.soldaren.ringtone.tim.ChatTextRenderer;
import com.soldaren.ringtone.tim.GroupMember;
import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.ui.ad.AdHelper;
import com.soldaren.ui.chat.ConversationActivity;
import com.soldaren.ui.chat.UserOperationDialog;
import com.soldaren.ui.chat.LiveSheetManager;
import com.soldaren.ui.chat.gift.GiftGivingFragment;
import com.soldaren.ui.chat.gift.GiftRankListActivity;
import com.soldaren.ui.chat.VoteInfo;
import com.soldaren.ui.comment.ChatLayoutManager;
import com.soldaren.ui.settings.SettingActivity;
import com.soldaren.ui.sheet.addring.AddRingActivity;
import com.soldaren.ui.sheet.detail.SheetDetailEditActivity;
import com.soldaren.ui.sheet.RingSheetListUtil;
import com.soldaren.ui.sheet.square.SheetSquareUtil;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.UrlUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.TextSwitcherView;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.RingTransfer;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RingChatV2Activity extends SwipeBackActivity {
	private static final String TAG = "RingChatV2Activity";

	private static final String EXTRA_RING_SHEET_INFO = "ring_sheet_info";

	private static final int REQUEST_CHOOSE_RING = 101;

	/**
	 * 遮罩层
	 */
	private View maskView;

	/**
	 * "新消息"悬浮提示布局
	 */
	private View newMessageTipLayout;

	/**
	 * "新消息"悬浮提示框
	 */
	private ImageView newMessageTip;

	/**
	 * 新消息数量
	 */
	private TextView msgCount;

	/**
	 * 聊天输入布局
	 */
	private TimInputLayout inputLayout;

	/**
	 * 公告区
	 */
	private TextSwitcherView textSwitcher;
	private LoadMoreHelper refreshHelper;

	/**
	 * 歌单信息
	 */
	private RingSheetInfo sheetInfo;
	private int unreadCount;
	private boolean leavingRoom;
	private ChatRoomManager chatManager;
	private final RingChatAdapter chatAdapter = new RingChatAdapter();
	private RoomMessageHandler messageHandler;
	private final ChatMessageListener imMessageListener = new ChatMessageListener() {
		@Override
		public void onNewMessage(ChatMessageBean message) {
			if (!message.isSelf() && TextUtils.isEmpty(message.getData())) {
				//只显示来自普通用户的消息
				unreadCount++;
				if (unreadCount < 100) {
					msgCount.setText(String.valueOf(unreadCount));
				} else {
					msgCount.setText("99+");
				}
				msgCount.setVisibility(View.VISIBLE);
				Animation animation = newMessageTip.getAnimation();
				if (animation == null) {
					animation = new AlphaAnimation(1.0f, 0.5f);
					animation.setRepeatMode(Animation.REVERSE);
					animation.setDuration(1000);
					animation.setRepeatCount(Animation.INFINITE);
					newMessageTip.setAnimation(animation);
				}
				animation.start();
				ImageLoader.loadImage(RingChatV2Activity.this, message.getFaceUrl(), newMessageTip);
			}
		}
	};

	static class RoomMessageHandler extends Handler {
		private static final int MSG_BASE = 1;
		static final int MSG_CHAT_MESSAGE = 2;
		static final int MSG_ROOM_STATE = 3;
		static final int MSG_USER_LIST = 4;
		static final int MSG_MEMBER_CHANGE = 5;
		static final int MSG_PLAY_STATE = 6;
		static final int MSG_QUEUE_UPDATE = 7;
		static final int MSG_NOTICE_TEXT = 8;
		static final int MSG_SEEK = 9;
		public static final int MSG_SCROLL_BOTTOM = 10;
		public static final int MSG_ROOM_NOTICE = 11;

		static final int FLAG_FALSE = 0;
		static final int FLAG_TRUE = 1;

		private final WeakReference<RingChatV2Activity> activityRef;

		public RoomMessageHandler(RingChatV2Activity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			RingChatV2Activity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (msg.what == MSG_BASE) {
				boolean hasMore = msg.arg1 == FLAG_TRUE;
				List<RingSheetInfo> ringSheetInfo = null;
				if (msg.obj instanceof List) {
					ringSheetInfo = (List<RingSheetInfo>) msg.obj;
				}
				activity.onRingsLoaded(hasMore, ringSheetInfo);
			} else if (msg.what == MSG_CHAT_MESSAGE) {
				String json = (String) msg.obj;
				boolean isMelnodex = msg.arg1 == FLAG_TRUE;
				boolean isGift = msg.arg2 == FLAG_TRUE;
				activity.chatManager.onChatMessage(json, isMelnodex, isGift);
			} else if (msg.what == MSG_ROOM_STATE) {
				activity.chatManager.onRoomState(msg.obj);
			} else if (msg.what == MSG_USER_LIST) {
				activity.chatManager.onUserList(msg.obj);
			} else if (msg.what == MSG_MEMBER_CHANGE) {
				activity.chatManager.onMemberChange(msg.obj);
			} else if (msg.what == MSG_PLAY_STATE) {
				activity.chatManager.onPlayState(msg.obj);
			} else if (msg.what == MSG_QUEUE_UPDATE) {
				activity.chatManager.onQueueUpdate(msg.obj);
			} else if (msg.what == MSG_NOTICE_TEXT) {
				activity.updateNoticeText(msg.arg1, msg.obj instanceof String ? (String) msg.obj : "");
			} else if (msg.what == MSG_SEEK) {
				if (msg.obj instanceof String) {
					activity.chatManager.onSeek((String) msg.obj, msg.arg1);
				}
			} else if (msg.what == MSG_SCROLL_BOTTOM) {
				activity.chatManager.onScrollBottom(msg.obj);
			} else if (msg.what == MSG_ROOM_NOTICE) {
				activity.chatManager.onRoomNotice(msg.obj);
			}
		}
	}

	private void sendMuteNotice(RingSheetInfo sheetInfo, String targetId, boolean isAdmin, int seconds) {
		UserInfo userInfo = DataManager.getUserCenter().getUserInfo();
		String ddid = userInfo == null ? "" : userInfo.getDDid();
		String content = "被" + (isAdmin ? "管理\"" + ddid + "\"" : "铃主") + "禁言" + seconds / 60 + "分钟";
		chatManager.sendSystemNotice(sheetInfo, targetId, content);
	}

	/**
	 * 获取房间公告文案
	 */
	private void fetchRoomNotice() {
		String params = "&scene=notice";
		HttpUtils.request("getRoomCopywriting", params, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject result = new JSONObject(content);
					int resCode = result.optInt("resCode", -1);
					if (resCode == 0) {
						String data = result.optString("data");
						if (!StringUtils.isEmpty(data)) {
							Message message = messageHandler.obtainMessage(RoomMessageHandler.MSG_ROOM_NOTICE);
							message.obj = data;
							messageHandler.sendMessage(message);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String statusCode, String content) {
			}
		});
	}

	/**
	 * 分页加载歌单列表
	 *
	 * @param page 拉取列表的页号
	 */
	private void loadSheetRings(int page) {
		SheetSquareUtil.loadSheetList(77, page, new SheetSquareUtil.SheetListCallback() {
			@Override
			public void onSheetsLoaded(boolean hasMore, List<RingSheetInfo> list) {
				if (messageHandler != null) {
					Message message = messageHandler.obtainMessage(RoomMessageHandler.MSG_BASE);
					message.arg1 = hasMore ? RoomMessageHandler.FLAG_TRUE : RoomMessageHandler.FLAG_FALSE;
					message.obj = list;
					messageHandler.sendMessage(message);
				}
			}

			@Override
			public void onLoadFailed(String errorMsg) {
				if (messageHandler != null) {
					messageHandler.sendEmptyMessage(RoomMessageHandler.MSG_BASE);
				}
			}
		});
	}

	/**
	 * 加载数据回调处理
	 *
	 * @param hasMore 是否还有更多数据
	 */
	private void onRingsLoaded(boolean hasMore, List<RingSheetInfo> list) {
		if (!hasMore) {
			refreshHelper.noMore();
		} else {
			refreshHelper.loadComplete();
		}
		if (list != null) {
			chatAdapter.addSheets(list);
		}
	}

	private void updateNoticeText(int type, String content) {
		if (type == 1) {
			textSwitcher.setText("");
		} else if (type == 0) {
			textSwitcher.setText(content);
		}
	}

	public static void start(Context context, RingSheetInfo ringSheetInfo) {
		Intent intent = new Intent(context, RingChatV2Activity.class);
		intent.putExtra(EXTRA_RING_SHEET_INFO, ringSheetInfo);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
		}
	}

	private void showAtMention(TimChatLayout timChatLayout, String atUserName, String atUserId) {
		if (!timChatLayout.isChatReady()) {
			return;
		}
		chatManager.setControlsEnabled(false);
		maskView.setVisibility(View.VISIBLE);
		newMessageTipLayout.setVisibility(View.GONE);
		textSwitcher.setVisibility(View.GONE);
		inputLayout.showReplyTo(timChatLayout, "@" + atUserName, atUserId);
	}

	private void setChatInputVisible(TimChatLayout timChatLayout, boolean isVisible) {
		if (!timChatLayout.isChatReady()) {
			return;
		}
		chatManager.setControlsEnabled(false);
		maskView.setVisibility(View.VISIBLE);
		newMessageTipLayout.setVisibility(View.GONE);
		textSwitcher.setVisibility(View.GONE);
		inputLayout.showInput(timChatLayout, isVisible);
	}

	private void showRoomOptions() {
		new RoomOptionsMenu().setOptionsListener(new RoomOptionsMenu.OptionsListener() {
			@Override
			public void onSettingClick() {
				showRoomSettings();
			}

			@Override
			public void onShareClick() {
				if (chatManager != null) {
					RingSheetInfo chatRingSheetInfo = chatManager.getCurrentSheet();
					shareSheet(chatRingSheetInfo);
				}
			}

			@Override
			public void onCloseClick() {
				leavingRoom = true;
				finish();
			}
		}).show(getSupportFragmentManager());
	}

	private void openSheetChooser(RingSheetInfo ringSheetInfo) {
		RingSheetListUtil.addFavoriteSheet(ringSheetInfo, "chat_room");
	}

	private void showRoomSettings() {
		new RoomSettingDialog().setListener(new RoomSettingDialog.SettingChangeListener() {
			@Override
			public void onVideoEnabledChanged(boolean isVideoEnabled) {
				SettingActivity.saveVideoSetting(isVideoEnabled);
				chatManager.setVideoEnabled(isVideoEnabled);
			}

			@Override
			public void onLyricEnabledChanged(boolean isLyricEnabled) {
				AppRuntime.getInstance().setLyricEnabled(isLyricEnabled);
				chatManager.refresh();
			}
		}).show(getSupportFragmentManager());
	}


	private void confirmCancelFollow(RingSheetInfo ringSheetInfo) {
		SimpleTipDialogFragment dialogFragment = SimpleTipDialogFragment.newInstanceWithMessage("确定取消关注‘一起听’吗？");
		dialogFragment.setOkButton("确定", fragment -> {
			List<RingSheetInfo> list = new ArrayList<>(1);
			list.add(ringSheetInfo);
			RingSheetListUtil.deleteRingSheets("favorite", list);
		}).show(getSupportFragmentManager());
	}

	/**
	 * 分享歌单
	 */
	private void shareSheet(RingSheetInfo ringSheetInfo) {
		if (ringSheetInfo != null) {
			RingTransfer.getInstance().shareSheet(RingChatV2Activity.this, ringSheetInfo);
		}
	}

	private void hideInputLayout() {
		inputLayout.hideKeyboard();
		inputLayout.setVisibility(View.GONE);
		maskView.setVisibility(View.GONE);
		newMessageTipLayout.setVisibility(View.VISIBLE);
		textSwitcher.setVisibility(View.VISIBLE);
		chatManager.setControlsEnabled(true);
	}

	private void startLogin() {
		startActivity(new Intent(RingChatV2Activity.this, UserLoginActivity.class));
	}

	private void voteRing(VoteInfo voteInfo, boolean thumbUp) {
		if (voteInfo == null) {
			return;
		}
		String userName = "";
		String txid = "";
		UserInfo userInfo = DataManager.getUserCenter().getUserInfo();
		if (userInfo != null && !StringUtils.isEmpty(userInfo.getUid())) {
			userName = userInfo.getUserName();
			txid = IdEncoder.encode(userInfo.getUid());
		}
		String params = "&rid=" + voteInfo.getRid() + "&id=" + voteInfo.getId()
				+ "&username=" + UrlUtils.encode(userName) + "&txid=" + txid + "&roomId=" + voteInfo.getRoomId()
				+ "&vote=" + (thumbUp ? 1 : 0);
		HttpUtils.request("voteRing", params, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "voteRing onSuccess: " + content);
				try {
					JSONObject result = new JSONObject(content);
					int resCode = result.optInt("resCode", -1);
					if (resCode != 0) {
						String resMsg = result.optString("resMsg");
						if (!StringUtils.isEmpty(resMsg)) {
							ToastUtils.show(resMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String statusCode, String content) {
				Logger.d(TAG, "voteRing onFailure: code = " + statusCode + " , msg = " + content);
			}
		});
	}

	private void initiateVoteRing(RingData ringData, String roomId) {
		if (ringData == null) {
			return;
		}
		String userName = "";
		String txid = "";
		UserInfo userInfo = DataManager.getUserCenter().getUserInfo();
		if (userInfo != null && !StringUtils.isEmpty(userInfo.getUid())) {
			userName = userInfo.getUserName();
			txid = IdEncoder.encode(userInfo.getUid());
		}
		String params = "&rid=" + ringData.rid + "&username=" + UrlUtils.encode(userName) + "&txid=" + txid + "&roomId=" + roomId;
		HttpUtils.request("initiateVoteRing", params, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String content) {
				Logger.d(TAG, "initiateVoteRing onSuccess: " + content);
				try {
					JSONObject result = new JSONObject(content);
					int resCode = result.optInt("resCode", -1);
					if (resCode != 0) {
						String resMsg = result.optString("resMsg");
						if (!StringUtils.isEmpty(resMsg)) {
							ToastUtils.show(resMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String statusCode, String content) {
				Logger.d(TAG, "initiateVoteRing onFailure: code = " + statusCode + " , msg = " + content);
			}
		});
	}

	private boolean isAuthor(RingSheetInfo ringSheetInfo, String userId) {
		return !TextUtils.isEmpty(userId) && ringSheetInfo != null && userId.equals(ringSheetInfo.getAuthorId());
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		textSwitcher = findViewById(R.id.textSwitcher);
		newMessageTip = findViewById(R.id.newMessageTip);
		msgCount = findViewById(R.id.msgCount);
		newMessageTipLayout = findViewById(R.id.newMessageTipLayout);
		maskView = findViewById(R.id.maskView);
		maskView.setOnTouchListener((v, event) -> {
			hideInputLayout();
			return true;
		});
		inputLayout = findViewById(R.id.timInputLayout);

		messageHandler = new RoomMessageHandler(this);
		chatManager = new ChatRoomManager(messageHandler, this);

		chatAdapter.setSheetInfo(sheetInfo);
		chatAdapter.setOnMoreClickListener(() -> {
			showRoomOptions();
		});
		chatAdapter.setOnBackClickListener(this::goBack);
		chatAdapter.setOnSheetClickListener(sheetInfo -> {
			openSheetDetail(sheetInfo);
		});
		chatAdapter.setOnNewMessageTipListener(tip -> {
			setNewMessageTipVisible(tip);
		});
		chatAdapter.setOnFavoriteClickListener(sheetInfo -> {
			onFavoriteClick(sheetInfo);
		});
		chatAdapter.setOnUserClickListener((sheet, userId, userName, face, colorUserId) -> {
			onUserAction(sheet, userId, userName, face, colorUserId);
		});
		chatAdapter.setOnMentionListener((tim, userName, userId) -> {
			showAtMention(tim, userName, userId);
		});
		chatAdapter.setOnHideInputListener(this::onHideInput);
		chatAdapter.setOnVoteListener(this::voteRing);
		chatAdapter.setOnShowInputListener(this::onShowInput);
		chatAdapter.setOnGiftRankClickListener(this::openGiftRank);
		chatAdapter.setOnGiftGivingClickListener(this::openGiftGiving);
		chatAdapter.setOnAddRingClickListener(this::addRing);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new ChatLayoutManager(RingChatV2Activity.this,
				LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(chatAdapter);
		//添加监听
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				//当滚动停止，RecyclerView是否展示有数据的item，有，则隐藏
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					RingChatView ringChatView = chatManager.getCurrentChatView();
					if (ringChatView == null || ringChatView.isEmpty()) {
						newMessageTipLayout.setVisibility(View.VISIBLE);
						return;
					}
					newMessageTipLayout.setVisibility(View.GONE);
				} else {
					newMessageTipLayout.setVisibility(View.GONE);
				}
			}
		});
		PagerSnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);
		chatManager.attachRecyclerView(recyclerView);
		newMessageTipLayout.setOnClickListener(this::openConversation);

		refreshHelper = new LoadMoreHelper();
		refreshHelper.setOnLoadMoreListener(page -> {
			loadSheetRings(page);
		});
		refreshHelper.attach(true, recyclerView);
	}

	private void addRing(RingSheetInfo sheetInfo) {
		if (!AppRuntime.getInstance().isLoggedIn()) {
			ToastUtils.show("进入房间失败，请退出重试");
			return;
		}
		if (sheetInfo.getOrderMode() == 1) {
			ToastUtils.show("铃主还没有开启点歌功能哦");
			return;
		}
		AddRingActivity.startForResult(this, sheetInfo, REQUEST_CHOOSE_RING);
	}

	private void openConversation(View newTipView) {
		if (!DataManager.getUserCenter().isLogin()) {
			startLogin();
			return;
		}
		if (!AppRuntime.getInstance().isLoggedIn()) {
			return;
		}
		unreadCount = 0;
		Animation animation = newMessageTip.getAnimation();
		if (animation != null) {
			animation.cancel();
		}
		newMessageTip.setImageResource(R.drawable.ic_ring_chat_msg);
		msgCount.setText("0");
		msgCount.setVisibility(View.GONE);
		startActivity(new Intent(RingChatV2Activity.this, ConversationActivity.class));
	}

	private void openSheetDetail(RingSheetInfo sheetInfo) {
		SheetDetailEditActivity.start2(RingChatV2Activity.this, sheetInfo);
	}

	private void setNewMessageTipVisible(boolean tip) {
		newMessageTipLayout.setVisibility(tip ? View.VISIBLE : View.GONE);
	}

	private void onFavoriteClick(RingSheetInfo sheetInfo) {
		if (DataManager.getUserCenter().isLogin()) {
			if (DataManager.getSheetData().isFavorited(sheetInfo)) {
				confirmCancelFollow(sheetInfo);
			} else {
				openSheetChooser(sheetInfo);
			}
		} else {
			startLogin();
		}
	}

	private void onUserAction(RingSheetInfo sheetInfo, String userId, String userName, String useLogo, String txId) {
		if (!DataManager.getUserCenter().isLogin()) {
			startActivity(new Intent(RingChatV2Activity.this, UserLoginActivity.class));
			return;
		}
		if (TextUtils.isEmpty(txId) || TextUtils.isEmpty(useLogo)) {
			return;
		}
		UserOperationDialog.newInstance(getSupportFragmentManager(), sheetInfo.getRoomId(), userName, useLogo, userId, txId)
				.setOperationListener((isAdmin, targetId, targetName) -> requestAdmin(sheetInfo, isAdmin, targetId, targetName))
				.setGiftListener((targetId, data) -> openGiftToUser(targetId, data))
				.setShutUpListener((targetId, isAdmin, seconds) -> sendMuteNotice(sheetInfo, targetId, isAdmin, seconds));
	}

	private void onHideInput(TimChatLayout layout) {
		setChatInputVisible(layout, false);
	}

	private void requestAdmin(RingSheetInfo sheetInfo, boolean isAdmin, String adminId, String adminName) {
		AdminRequestDialogFragment.newInstance(sheetInfo.getRoomId(), IdEncoder.encode(sheetInfo.getAuthorId()), sheetInfo.getAuthorName())
				.show(getSupportFragmentManager());
	}

	private void openGiftToUser(String txId, UserData userData) {
		GiftGivingFragment.newInstanceForUser(userData, txId).show(getSupportFragmentManager());
	}

	private void openGiftRank(String roomId) {
		Intent intent = new Intent(RingChatV2Activity.this, GiftRankListActivity.class);
		intent.putExtra("room_id", roomId);
		startActivity(intent);
	}

	private void openGiftGiving(List<GroupMember> members, String roomId) {
		if (DataManager.getUserCenter().isLogin()) {
			GiftGivingFragment.newInstanceForMembers(members, roomId).show(getSupportFragmentManager());
		} else {
			startLogin();
		}
	}

	private void goBack() {
		leavingRoom = false;
		onBackPressed();
	}

	private void onShowInput(TimChatLayout layout) {
		setChatInputVisible(layout, true);
	}

	@Override
	public void finish() {
		if (leavingRoom) {
			// 从菜单选择退出房间
			LiveSheetManager.getInstance().quit();
		} else {
			// 返回等其他方式关闭页面
			LiveSheetManager.getInstance().suspend();
		}
		super.finish();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_RING) {
			if (resultCode == RESULT_OK && data != null) {
				RingData ringData = data.getParcelableExtra("choose_ring");
				String roomId = data.getStringExtra("room_id");
				initiateVoteRing(ringData, roomId);
			}
		} else {
			if (chatManager != null) {
				chatManager.onActivityResult(requestCode, resultCode, data);
			}
			if (inputLayout != null) {
				inputLayout.handleMemberSelectResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (maskView.getVisibility() == View.VISIBLE) {
			hideInputLayout();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.bkg_black), 0);
		setContentView(R.layout.activity_ring_chat_v2);
		setSwipeBackEnable(false);
		Intent intent = getIntent();
		if (intent != null) {
			sheetInfo = intent.getParcelableExtra(EXTRA_RING_SHEET_INFO);
		}
		if (sheetInfo == null) {
			finish();
			return;
		}
		LiveSheetManager.getInstance().enter(sheetInfo);

		initViews();
		ChatTextRenderer.getInstance().addMessageListener(imMessageListener);
		fetchRoomNotice();
		AdHelper.loadAd("12");
	}

	@Override
	protected void onDestroy() {
		ChatTextRenderer.getInstance().removeMessageListener(imMessageListener);
		// 未带歌单信息启动时页面直接关闭，chatManager 尚未创建
		if (chatManager != null) {
			chatManager.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		chatManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		chatManager.refresh();
	}
}
