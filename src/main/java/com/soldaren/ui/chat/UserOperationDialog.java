/*
 * Shows a group-chat member's profile in a bottom sheet, with the actions the current user may
 * take on that member: follow or unfollow, private chat, gift, report, mute for a chosen duration,
 * and release an admin role. The profile comes from an HTTP request started in onActivityCreated.
 * The roles of the current user and the target come from the chat runtime, queried in
 * onViewCreated. Those callbacks, and the follow, unfollow, mute and report callbacks, post
 * messages to a MessageHandler, which calls back into the dialog on the thread that created it.
 * Action buttons start hidden, and bindGroupMembers recomputes their visibility from the roles.
 */
package com.soldaren.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.tim.GroupMember;
import com.soldaren.ringtone.tim.ChatCallback;
import com.soldaren.ringtone.tim.AppRuntime;
import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.ringtone.tim.TimCallback;
import com.soldaren.ui.utils.SimpleTipDialogFragment;
import com.soldaren.util.ActivityUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.LevelUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UrlUtils;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊中用户头像预览页面，可以做的操作有
 * 1、查看用户信息
 * 2、关注
 * 3、禁言
 */
public class UserOperationDialog extends BottomSheetDialogFragment {

	/**
	 * Used as the fragment tag in show() and as the log tag.
	 */
	private static final String TAG_DIALOG = "user_operation_dialog";

	/**
	 * newInstance writes these argument keys and onCreate reads them back, so the two must use the
	 * same keys.
	 */
	private static final String ARG_GROUP_ID = "extra_group_id";
	private static final String ARG_USER_NAME = "extra_user_name";
	private static final String ARG_FACE_URL = "extra_face_url";
	private static final String ARG_USER_ID = "extra_user_id";
	private static final String ARG_TIM_ID = "extra_tim_id";

	private String userName;
	private String faceUrl;
	private String userId;
	private String timId;
	private String groupId;

	private View infoContainer, durationContainer;
	private View userHeadContainer;

	private View divider1, divider2;
	private View verifySign;
	private ImageView userSexImage;
	private TextView starText, birthdayText, descText;
	private TextView ddidText;
	private TextView fansNum, followNum;

	private RadioButton duration1Button, duration2Button, duration3Button, duration4Button;

	/**
	 * Starts from the locally cached following-id list and is flipped only by successful follow or
	 * unfollow results.
	 */
	private boolean followed;

	/**
	 * Read once in onCreate from the cached UserInfo. In onSureClick it adds the server mute
	 * request, and in bindGroupMembers it can show the mute button.
	 */
	private boolean superUser;

	private View forbiddenButton;
	private TextView adminButton;
	private View reportButton;

	private TextView nameText;
	private ImageView userHeadImage;
	private ImageView  signImage;

	private TextView followButton;

	private Handler handler;

	private UserData userData;

	private View releaseAdminButton;
	/**
	 * Set before a follow or unfollow request and cleared in the matching result handler, so
	 * onFollowClick ignores taps while a request is running.
	 */
	private boolean followPending;

	private View divider;

	/**
	 * Mute duration in seconds, handed to both the server request and the chat runtime.
	 * onDurationSelected overwrites it from the chosen button.
	 */
	private int shutUpSeconds;

	private ShutUpListener shutUpListener;

	private OperationListener operationListener;

	private boolean unusedFlag;

	/**
	 * These role flags are filled only by bindGroupMembers and stay false until the member lookup
	 * returns. Until then, onSureClick skips the runtime mute.
	 */
	private boolean selfIsOwner;
	private boolean targetIsAdmin;
	private boolean selfIsAdmin;

	private ImageView levelImage;

	/**
	 * The current user's uid encoded by IdEncoder in checkUserAdmin. bindGroupMembers uses it to
	 * find the user's own entry in the member list.
	 */
	private String selfTimId;
	/**
	 * Read only by the owner/super-user visibility rule for the mute button in bindGroupMembers.
	 */
	private boolean hideOperations;
	private GiftListener giftListener;

	public UserOperationDialog() {
		// Default of 300 seconds (5 minutes), used when Sure is pressed without picking a
		// duration.
		shutUpSeconds = 300;
	}

	/**
	 * Builds the arguments and shows the dialog in one call. show commits the fragment transaction
	 * asynchronously, so setters chained on the returned dialog still run before onViewCreated
	 * reads giftListener.
	 */
	public static UserOperationDialog newInstance(FragmentManager manager, String groupId, String userName, String faceUrl,
			String userId, String timId) {
		UserOperationDialog dialog = new UserOperationDialog();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_USER_ID, userId);
		bundle.putString(ARG_GROUP_ID, groupId);
		bundle.putString(ARG_USER_NAME, userName);
		bundle.putString(ARG_FACE_URL, faceUrl);
		bundle.putString(ARG_TIM_ID, timId);
		dialog.setArguments(bundle);
		dialog.show(manager);
		return dialog;
	}

	public void show(FragmentManager manager) {
		show(manager, TAG_DIALOG);
	}

	public void setShutUpListener(ShutUpListener shutUpListener) {
		this.shutUpListener = shutUpListener;
	}

	public UserOperationDialog setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
		return this;
	}

	public UserOperationDialog setGiftListener(GiftListener giftListener) {
		this.giftListener = giftListener;
		return this;
	}

	public UserOperationDialog setHideOperations(boolean hideOperations) {
		this.hideOperations = hideOperations;
		return this;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated has created the handler, so the profile callback finds a
		// handler to post its result to.
		loadUserInfo(userId);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments(); // 从参数获取用户信息
		if (args != null) {
			groupId = args.getString(ARG_GROUP_ID);
			userName = args.getString(ARG_USER_NAME);
			faceUrl = args.getString(ARG_FACE_URL);
			userId = args.getString(ARG_USER_ID);
			timId = args.getString(ARG_TIM_ID);
		}
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		superUser = userInfo != null && userInfo.isSuperUser();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Replaces the default dialog with a themed BottomSheetDialog built on the hosting
		// activity.
		return new BottomSheetDialog(requireActivity(), R.style.melnodex_bottom_sheet_dialog_theme);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_user_operation, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops already queued result messages so they are not bound to a destroyed view
		// hierarchy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 解除管理
		releaseAdminButton = view.findViewById(R.id.releaseAdminButton);
		// Stays hidden unless bindGroupMembers finds that the current user is owner and the target
		// is an admin.
		releaseAdminButton.setVisibility(View.GONE);

		// 信息
		divider1 = view.findViewById(R.id.divider1);
		divider2 = view.findViewById(R.id.divider2);
		verifySign = view.findViewById(R.id.verifySign);
		userSexImage = view.findViewById(R.id.userSex);
		starText = view.findViewById(R.id.star);
		birthdayText = view.findViewById(R.id.birthday);
		descText = view.findViewById(R.id.desc);
		ddidText = view.findViewById(R.id.ddid);
		fansNum = view.findViewById(R.id.fansNum);
		followButton = view.findViewById(R.id.followButton);
		signImage = view.findViewById(R.id.signImg);

		adminButton = view.findViewById(R.id.adminButton);

		// 关注状态
		String followUserIds = DataManager.getInstance().getFollowingIds();
		// Both strings must be non-empty. containsId then matches only the whole id inside the
		// cached list, not part of a longer id.
		followed = !TextUtils.isEmpty(followUserIds) && !TextUtils.isEmpty(userId) && containsId(followUserIds, userId);

		followNum = view.findViewById(R.id.followNum);

		// 容器
		infoContainer = view.findViewById(R.id.infoContain);
		durationContainer = view.findViewById(R.id.durationContain);
		userHeadContainer = view.findViewById(R.id.userHeadContainer);

		// 禁言时长按钮
		duration1Button = view.findViewById(R.id.duration1);
		duration2Button = view.findViewById(R.id.duration2);
		duration3Button = view.findViewById(R.id.duration3);
		duration4Button = view.findViewById(R.id.duration4);

		levelImage = view.findViewById(R.id.levelImg);
		// The level and role badges stay hidden until the profile data and the member roles
		// arrive.
		levelImage.setVisibility(View.GONE);
		signImage.setVisibility(View.GONE);

		// The four duration buttons share one listener, and onDurationSelected unchecks all of
		// them itself before checking the tapped one.
		View.OnClickListener listener = v -> onDurationSelected(v);

		duration1Button.setOnClickListener(listener);
		duration2Button.setOnClickListener(listener);
		duration3Button.setOnClickListener(listener);
		duration4Button.setOnClickListener(listener);

		// 操作按钮
		forbiddenButton = view.findViewById(R.id.forbiddenButton);
		reportButton = view.findViewById(R.id.reportButton);

		// On the user's own profile the follow, chat and gift buttons are hidden.
		boolean self = isSelf();
		followButton.setVisibility(self ? View.GONE : View.VISIBLE);

		View chatButton = view.findViewById(R.id.chatButton);
		chatButton.setVisibility(self ? View.GONE : View.VISIBLE);

		// 没有权限
		adminButton.setVisibility(View.GONE);
		forbiddenButton.setVisibility(View.GONE);
		reportButton.setVisibility(View.GONE);

		divider = view.findViewById(R.id.divider);
		divider.setVisibility(View.GONE);

		View sureButton = view.findViewById(R.id.sureButton);
		sureButton.setOnClickListener(v -> onSureClick(v));

		View giftButton = view.findViewById(R.id.giftButton);
		// The gift button appears only if a GiftListener was set before the view was created.
		if (giftListener == null) {
			giftButton.setVisibility(View.GONE);
		}
		else {
			giftButton.setVisibility(self ? View.GONE : View.VISIBLE);
			giftButton.setOnClickListener(v -> onGiftClick(v));
		}

		View cancelButton = view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(v -> onCancelClick(v));

		forbiddenButton.setOnClickListener(v -> onForbiddenClick(v));

		adminButton.setOnClickListener(v -> onAdminClick(v));
		reportButton.setOnClickListener(v -> onReportClick(v));
		chatButton.setOnClickListener(v -> onChatClick(v));

		followButton.setOnClickListener(v -> onFollowClick(v));
		releaseAdminButton.setOnClickListener(v -> onReleaseAdminClick(v));

		nameText = view.findViewById(R.id.userName);
		nameText.setText(userName);
		userHeadImage = view.findViewById(R.id.userHead);
		// Shows the avatar passed in the arguments first; bindGroupMembers may later replace it
		// with the member's own head URL.
		if (!StringUtils.isEmpty(faceUrl)) {
			Context context = getContext();
			if (context != null) {
				ImageLoader.loadImage(context, faceUrl, userHeadImage);
			}
		}

		// Created on the main thread during view setup, so messages posted from network callbacks
		// are handled on that thread.
		handler = new MessageHandler(this);

		// userData is still null here, so the label depends only on the cached followed flag.
		updateFollowButton();

		checkUserAdmin();
	}

	private void onReleaseAdminClick(View view) {
		confirmReleaseAdmin();
	}

	private void onGiftClick(View view) {
		// The listener receives userData, which is still null if the profile request has not
		// returned or failed.
		dismiss();
		giftListener.onGift(groupId, userData);
	}

	private void onCancelClick(View view) {
		// Cancel on the duration panel goes back to the info panel without muting.
		showInfoPanel();
	}

	private void onSureClick(View view) {
		// Super users mute through the server endpoint and admins or owners through the chat
		// runtime; both can run for one tap. Only the runtime path posts MSG_SHUT_UP, so only that
		// path reaches onShutUpResult and dismisses the dialog.
		if (superUser) {
			shutUpUser();
		}

		if (selfIsAdmin || selfIsOwner) {
			ChatCallback callback = new ChatCallback() {
				@Override
				public void onError(int errorCode, String errorMsg) {
					if (handler != null) {
						Message mes = handler.obtainMessage(MessageHandler.MSG_SHUT_UP);
						mes.arg1 = 0;
						// Error code 10004 gets the message that the user has left the room. Any
						// other error posts no text, so onShutUpResult shows no toast.
						if (errorCode == 10004) {
							mes.obj = "禁言失败:该用户已离开房间";
						}
						handler.sendMessage(mes);
					}
				}

				@Override
				public void onSuccess() {
					if (handler != null) {
						Message mes = handler.obtainMessage(MessageHandler.MSG_SHUT_UP);
						mes.arg1 = 1;
						mes.obj = "禁言成功";
						handler.sendMessage(mes);
					}
				}
			};
			AppRuntime.getInstance().muteMember(groupId, timId, shutUpSeconds, callback);
		}
		// The panel switches back at once, before any mute result arrives.
		showInfoPanel();
	}

	private void onForbiddenClick(View view) {
		showDurationPanel();
	}

	private void onAdminClick(View view) {
		notifyConfirm();
	}

	private void onReportClick(View view) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		SimpleTipDialogFragment.newInstance("若该用户存在‘刷屏’、‘不文明发言’、‘违法违规’等行为，您可以选择举报或联系官方紧急处理", true)
                .setOkButton("举报", this::onReportConfirmed)
                .setCancelButton("联系官方", this::onContactConfirmed)
                .show(activity.getSupportFragmentManager());
	}

	private void removeAdminRole() {
		// Sends a role change for the target to the server with role value 200. The outcome is
		// shown only as a toast, because confirmReleaseAdmin has already dismissed this sheet.
		JSONObject data = new JSONObject();
		try {
			data.put("txid", timId)
					.put("roomId", groupId)
					.put("role", 200)
					.put("method", "post")
					.put("name", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.post("setRoomMemberRole",
				"&method=post", data, new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						Logger.d(TAG_DIALOG, "onSuccess: setRoomMemberRole " + response);
						try {
							JSONObject obj = new JSONObject(response);
							// A resCode of 0 means success. A missing resCode defaults to -1 and
							// takes the failure branch, which prefers the server's resMsg over the
							// generic text.
							int resCode = obj.optInt("resCode", -1);
							if (resCode == 0) {
								ToastUtils.show("解除管理成功");
							}
							else {
								String resMsg = obj.optString("resMsg");
								if (!StringUtils.isEmpty(resMsg)) {
									ToastUtils.show(resMsg);
								}
								else {
									ToastUtils.show("解除管理失败");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String code, String msg) {
						ToastUtils.show("解除管理失败");
					}
				}, true);
	}

	private void onChatClick(View view) {
		openChat();
		dismiss();
	}

	private void onFollowClick(View view) {
		if (followPending) {
			return;
		}
		// Unfollowing asks for confirmation first, and followPending is set only once the user
		// confirms. Following starts at once.
		if (followed) {
			SimpleTipDialogFragment.newInstanceWithMessage( "确定要取消关注TA 吗？")
                    .setOkButton( "确定", this::onUnfollowConfirmed)
                    .show(getFragmentManager());
		}
		else {
			followPending = true;
			followUser();
		}
	}

	private void onDurationSelected(View view) {
		duration1Button.setChecked(false);
		duration2Button.setChecked(false);
		duration3Button.setChecked(false);
		duration4Button.setChecked(false);
		if (view instanceof RadioButton) {
			((RadioButton) view).setChecked(true);

			// 按钮的 tag 为禁言分钟数
			String tag = (String) view.getTag();
			try {
				int seconds = Integer.parseInt(tag);
				shutUpSeconds = seconds * 60;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private void onReportConfirmed(DialogFragment dialog) {
		reportUser();
		dialog.dismiss();
	}

	private void onContactConfirmed(DialogFragment dialog) {
		dialog.dismiss();
		openSettingsPage();
	}

	private void onReleaseAdminConfirmed(DialogFragment dialog) {
		removeAdminRole();
	}

	private void onUnfollowConfirmed(DialogFragment dialog) {
		followPending = true;
		unfollowUser();
	}

	private void showInfoPanel() {
		infoContainer.setVisibility(View.VISIBLE);
		userHeadContainer.setVisibility(View.VISIBLE);
		durationContainer.setVisibility(View.GONE);

	}

	private void showDurationPanel() {
		// INVISIBLE, unlike GONE, keeps the info container's layout space while the duration panel
		// is shown.
		infoContainer.setVisibility(View.INVISIBLE);
		userHeadContainer.setVisibility(View.GONE);
		durationContainer.setVisibility(View.VISIBLE);
	}

	private void notifyConfirm() {
		// Dismisses first, then hands the target's admin flag and ids to the listener, if one is
		// set.
		dismiss();
		if (operationListener != null) {
			operationListener.onConfirm(targetIsAdmin, groupId, timId);
		}
	}

	private void confirmReleaseAdmin() {
		// This sheet is dismissed before the confirmation dialog is shown, so the later result is
		// reported only by toast.
		dismiss();
		SimpleTipDialogFragment.newInstanceWithMessage( "确定取消TA的管理权限吗？")
                .setOkButton( "确定", this::onReleaseAdminConfirmed)
                .show(getFragmentManager());
	}

	private void updateFollowButton() {
		// When both userData.followed and userData.following are true, the button shows the
		// mutual-follow label. Otherwise the label follows the followed field.
		if (userData != null && userData.followed && userData.following) {
			Context context = getContext();
			Drawable drawable = null;
			if (context != null) {
				drawable = ContextCompat.getDrawable(context, R.drawable.ic_follow_eachother);
			}
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				SpannableStringBuilder spannable = new SpannableStringBuilder();
				spannable.append("+ 好友");
				// The ImageSpan covers only index 0, so the icon replaces the "+" character and
				// the visible text becomes the icon followed by "好友".
				spannable.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				followButton.setText(spannable);
			}
			else {
				followButton.setText("好友");
			}

			followButton.setBackgroundResource(R.drawable.shape_radius_20_stroke_fa3a70_bkg);
			followButton.setTextColor(Color.parseColor("#fa3a70"));
		}
		else {
			followButton.setText(followed ? "已关注" : "关注TA");
			followButton.setBackgroundResource(
					followed ? R.drawable.shape_radius_20_stroke_fa3a70_bkg : R.drawable.shape_radius_20_fa3a70_bkg);
			followButton.setTextColor(followed ? Color.parseColor("#fa3a70") : Color.parseColor("#FFFFFF"));
		}
	}

	/**
	 * A null result only clears userData. The views keep whatever onViewCreated set.
	 */
	private void bindUserData(@Nullable UserData data) {
		userData = data;
		if (data != null) {
			updateFollowButton();
			// 认证
			if ((data.verify & 1) != 0) {
				verifySign.setVisibility(View.VISIBLE);
			}
			else {
				verifySign.setVisibility(View.GONE);
			}
			// 粉丝
			fansNum.setText(data.followerNum + "粉丝");
			followNum.setText(data.followingNum + "关注");
			// ddid
			ddidText.setText("多多ID: " + data.ddid);
			// 性别
			String sex = data.sex;
			if ("男".equals(sex)) {
				userSexImage.setVisibility(View.VISIBLE);
				userSexImage.setImageResource(R.drawable.ic_user_sex_man);
			}
			else if ("女".equals(sex)) {
				userSexImage.setVisibility(View.VISIBLE);
				userSexImage.setImageResource(R.drawable.ic_user_sex_woman);
			}
			else {
				userSexImage.setVisibility(View.GONE);
			}
			// 星座
			if (!StringUtils.isEmpty(data.horoscope)) {
				starText.setVisibility(View.VISIBLE);
				divider1.setVisibility(View.VISIBLE);
				starText.setText(data.horoscope);
			}
			// 地区
			if (!StringUtils.isEmpty(data.area)) {
				birthdayText.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.VISIBLE);
				birthdayText.setText(data.area);
			}
			// 描述
			if (!StringUtils.isEmpty(data.mood)) {
				descText.setText(data.mood);
			}
			// A positive resource id means LevelUtils has an icon for this level; otherwise the
			// level image stays hidden.
			int resId = LevelUtils.getLevelIconRes(data.level);
			if (resId > 0) {
				levelImage.setVisibility(View.VISIBLE);
				levelImage.setImageResource(resId);
			}
			else {
				levelImage.setVisibility(View.GONE);
			}
		}
	}

	private boolean isSelf() {
		String myUid = DataManager.getInstance().getUid();
		// An empty local uid counts as "not self".
		return !TextUtils.isEmpty(myUid) && myUid.equals(this.userId);
	}

	/**
	 * Matches id only where the characters on both sides are not letters or digits. For "12,345",
	 * the id "34" is rejected because '5' follows it, while "345" is accepted because it ends the
	 * string.
	 */
	private static boolean containsId(String ids, String id) {
		int index = ids.indexOf(id);
		while (index >= 0) {
			int end = index + id.length();
			boolean startOk = index == 0 || !Character.isLetterOrDigit(ids.charAt(index - 1));
			boolean endOk = end == ids.length() || !Character.isLetterOrDigit(ids.charAt(end));
			if (startOk && endOk) {
				return true;
			}
			// Searching again from index + 1 also finds later and overlapping occurrences after a
			// rejected match.
			index = ids.indexOf(id, index + 1);
		}
		return false;
	}

	private void closeDialog() {
		dismiss();
	}

	private void checkUserAdmin() {
		String myUid = DataManager.getInstance().getUid();
		// Without a local uid no member lookup is made, so the role flags stay false and every
		// permission button stays hidden.
		if (StringUtils.isEmpty(myUid)) {
			return;
		}
		selfTimId = IdEncoder.encode(myUid);

		// Looks up the current user and the target in one call; the ids are matched again in
		// bindGroupMembers.
		List<String> uid = new ArrayList<>(2);
		uid.add(selfTimId);
		uid.add(timId);

		AppRuntime.getInstance()
				.getMembersInfo(groupId, uid, new TimCallback<List<GroupMember>>() {
					@Override
					public void onSuccess(List<GroupMember> data) {
						if (handler != null) {
							Message msg = handler.obtainMessage(MessageHandler.MSG_GROUP_MEMBERS);
							msg.obj = data;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						Logger.d(TAG_DIALOG, "checkUserAdmin onError: code = " + errorCode + " , msg = " + errorMsg);
					}
				});
	}

	/**
	 * Takes an Object because it receives msg.obj unchanged. It returns early if the fragment has
	 * no context.
	 */
	private void bindGroupMembers(Object members) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		if (members instanceof List) {
			GroupMember selfGroupMember = null;
			GroupMember targetGroupMember = null;
			// Matches entries by id. When a user views their own profile, one entry fills both the
			// self and the target slot.
			for (GroupMember memberInfo : (List<GroupMember>) members) {
				String identifier = memberInfo.getId();
				if (timId != null && timId.equals(identifier)) {
					targetGroupMember = memberInfo;
				}
				if (selfTimId != null && selfTimId.equals(identifier)) {
					selfGroupMember = memberInfo;
				}
			}
			// Only selfIsOwner is reset here. selfIsAdmin and targetIsAdmin change only when the
			// matching member entry is found.
			selfIsOwner = false;
			boolean self = isSelf();
			boolean targetOwner = false;
			// 角色：300 管理员，400 群主
			if (targetGroupMember != null) {
				targetIsAdmin = targetGroupMember.getRole() == 300;
				targetOwner = targetGroupMember.getRole() == 400;
				nameText.setText(targetGroupMember.getName());
				ImageLoader.loadImage(context, targetGroupMember.getHeadUrl(), userHeadImage);
			}
			if (selfGroupMember != null) {
				selfIsOwner = selfGroupMember.getRole() == 400;
				selfIsAdmin = selfGroupMember.getRole() == 300;
			}


			// The role badge shows for an admin or owner target, but its image is set here only
			// for admins.
			signImage.setVisibility(!targetIsAdmin && !targetOwner ? View.GONE : View.VISIBLE);

			// The admin button is shown only when the current user is neither admin nor owner.
			adminButton.setVisibility(!selfIsAdmin && !selfIsOwner ? View.VISIBLE : View.GONE);

			// 群主或超管可以禁言他人
			forbiddenButton.setVisibility((selfIsOwner || superUser) && !self && !hideOperations ? View.VISIBLE : View.GONE);

			// Report is offered unless the current user is the owner, the target is the user
			// themselves, or the target is the owner.
			reportButton.setVisibility(!selfIsOwner && !self && !targetOwner ? View.VISIBLE : View.GONE);

			// 只有群主才能管理管理员，管理员不能管理管理员
			releaseAdminButton.setVisibility(selfIsOwner && targetIsAdmin ? View.VISIBLE : View.GONE);

			if (targetIsAdmin) {
				signImage.setImageResource(R.drawable.tim_ic_group_admin_sig);
			}

			// For an admin viewing an ordinary member, this replaces the visibility chosen at the
			// owner/super-user rule above.
			if (selfIsAdmin && !targetOwner && !targetIsAdmin) {
				// 管理员可以禁言普通成员
				forbiddenButton.setVisibility(!self ? View.VISIBLE : View.GONE);
			}

			// The divider is shown only when the mute button or the release-admin button ended up
			// visible.
			if (forbiddenButton.getVisibility() == View.VISIBLE
					|| releaseAdminButton.getVisibility() == View.VISIBLE) {
				divider.setVisibility(View.VISIBLE);
			}
			else {
				divider.setVisibility(View.GONE);
			}
		}
	}

	private void openSettingsPage() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			ActivityUtils.contactOfficial(activity);
		}
	}

	/**
	 * 关注该用户，相互关注的就是好友。
	 */
	private void followUser() {
		// The id is copied into a local so the callback updates the cache for the user who was
		// actually requested.
		String requestUserId = userId;
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		String params = "&tuid=" + requestUserId + "&username=" + UrlUtils.encode(userInfo.getUserName()) + "&headurl="
				+ UrlUtils.encode(userInfo.getHeadPic());

		HttpUtils.request("follow", params, new HttpUtils.HttpCallback() {
			private void sendResult(boolean success) {
				if (handler != null) {
					Message msg = handler.obtainMessage(MessageHandler.MSG_FOLLOW);
					msg.obj = success;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onSuccess(String response) {
				try {
					HttpJsonRes res = new Gson().fromJson(response, HttpJsonRes.class);
					// Only a result of "success" counts. Any other result toasts the server's
					// message and reports failure, and malformed JSON also falls through to
					// failure.
					if (res.getResult().equals("success")) {
						sendResult(true);
						// Updating the cached following list lets the next dialog for this user
						// start as followed.
						DataManager.getInstance().addFollowing(requestUserId);
						return;
					}
					else {
							ToastUtils.show(res.getMsg());
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				sendResult(false);
			}

			@Override
			public void onFailure(String code, String msg) {
				sendResult(false);
				// 关注异常
				ToastUtils.show("关注失败");
			}
		});
	}

	private void onFollowResult(boolean success) {
		// On failure only the pending flag is cleared. On success, if the target also follows
		// back, a toast appears and a text message is sent to the target through the chat runtime.
		followPending = false;
		if (success) {
			followed = true;

			if (userData != null) {
				userData.followed = true;
			}
			updateFollowButton();
			if (userData != null && userData.following && userData.followed) {
				ToastUtils.show("你们已经成为好友啦，快去一起聊天吧！");
				AppRuntime.getInstance()
						.sendTextMessage(timId, "我们已经是好友啦，一起来聊天吧！");
			}
		}
	}

	private void unfollowUser() {
		String requestUserId = userId;
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		String params = "&tuid=" + requestUserId + "&username=" + UrlUtils.encode(userInfo.getUserName()) + "&headurl="
				+ UrlUtils.encode(userInfo.getHeadPic());

		HttpUtils.request("unfollow", params, new HttpUtils.HttpCallback() {

			private void sendResult(boolean success) {
				if (handler != null) {
					Message msg = handler.obtainMessage(MessageHandler.MSG_UNFOLLOW);
					msg.obj = success;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onSuccess(String response) {
				// Any HTTP success counts as unfollowed; the response body is not read.
				sendResult(true);

				// 解除关注
				DataManager.getInstance().removeFollowing(requestUserId);
			}

			@Override
			public void onFailure(String code, String msg) {
				sendResult(false);
				ToastUtils.show("取消失败");
			}
		});
	}

	private void onUnfollowResult(boolean success) {
		followPending = false;
		if (success) {
			followed = false;
			if (userData != null) {
				userData.followed = false;
			}
			updateFollowButton();
		}
	}

	// 超管禁言用户
	private void shutUpUser() {
		// The current user's uid goes in the request as the operator.
		String request = DataManager.getInstance().getUid();
		JSONObject data = new JSONObject();
		try {
			data.put("txid", timId)
					.put("roomid", groupId)
					.put("method", "post")
					.put("shutuptime", shutUpSeconds)
					.put("uid", request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.post("chatshutup",
				"&method=post", data, new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						Logger.d(TAG_DIALOG, "apiForbidden onSuccess: " + response);
					}

					@Override
					public void onFailure(String code, String msg) {
						ToastUtils.show("禁言失败：" + msg);
					}
				}, true);
	}

	// 禁言结果
	private void onShutUpResult(boolean success, String errorMsg) {
		// The mute outcome ends here. The error text, if any, is toasted, and the dialog is always
		// dismissed.
		if (!TextUtils.isEmpty(errorMsg)) {
			ToastUtils.show(errorMsg);
		}
		if (success) { // 只有禁言成功的情况下才通知
			if (shutUpListener != null) {
				// selfIsAdmin is passed as the operation flag, which the interface documents as
				// whether the operator is an admin.
				shutUpListener.onShutUp(userName, selfIsAdmin, shutUpSeconds);
			}
		}
		dismiss();
	}

	private void reportUser() {
		String myUserId = DataManager.getInstance().getUid();
		// Without a local uid no report is sent and the dialog stays open.
		if (TextUtils.isEmpty(myUserId)) {
			return;
		}
		String params = "&txid=" + timId + "&tuid=" + userId + "&roomid=" + groupId + "&uid=" + myUserId;

		HttpUtils.request("chatReportUser", params, new HttpUtils.HttpCallback() {
			private void sendDone() {
				if (handler != null) {
					// Both success and failure close the dialog through MSG_REPORT_DONE, but only
					// success shows a toast.
					handler.sendEmptyMessage(MessageHandler.MSG_REPORT_DONE);
				}
			}

			@Override
			public void onSuccess(String response) {
				ToastUtils.show("举报成功");
				sendDone();
			}

			@Override
			public void onFailure(String code, String msg) {
				sendDone();
			}
		});
	}

	private void openChat() {
		Context context = getContext();
		if (context != null) {
			SimpleChatActivity.start(context, timId, userName, 1);
		}
	}

	private void loadUserInfo(String userId) {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		// When the current user is a super user, "&superuser=1" is added to the profile request.
		HttpUtils.request("getuserinfo", "&tuid=" + userId + (userInfo != null && userInfo.isSuperUser() ? "&superuser=1" : ""),
				new HttpUtils.HttpCallback() {

					private void notifyUserData(UserData userData) {
						if (handler != null) {
							Message msg = handler.obtainMessage(MessageHandler.MSG_USER_INFO);
							msg.obj = userData;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onSuccess(String response) {
						// The parser's result is posted as is; a null result is bound as missing
						// data.
						UserData userData = UserDataParser.parseUserData(response);
						notifyUserData(userData);
					}

					@Override
					public void onFailure(String code, String msg) {
						// 获取时异常
						Logger.d(TAG_DIALOG, "user 信息获取失败");
						notifyUserData(null);
					}
				});
	}

	public interface ShutUpListener {
		/**
		 * 禁言成功
		 * @param userName  禁言对象
		 * @param operation 禁言操作者是否为管理员
		 * @param shutTime 禁言时长
		 */
		void onShutUp(String userName, boolean operation, int shutTime);
	}

	public interface GiftListener {
		void onGift(String groupId, UserData userData);
	}

	public interface OperationListener {
		void onConfirm(boolean targetIsAdmin, String groupId, String timId);
	}

	/**
	 * Holds the dialog weakly so queued messages do not keep a closed dialog alive. Each message
	 * is dispatched by its what code to one dialog method.
	 */
	private static class MessageHandler extends Handler {
		private static final int MSG_USER_INFO = 1;
		private static final int MSG_FOLLOW = 2;
		private static final int MSG_UNFOLLOW = 3;
		private static final int MSG_SHUT_UP = 4;
		private static final int MSG_REPORT_DONE = 5;
		private static final int MSG_GROUP_MEMBERS = 6;

		private final WeakReference<UserOperationDialog> dialogRef;

		private MessageHandler(UserOperationDialog dialog) {
			dialogRef = new WeakReference<>(dialog);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			UserOperationDialog dialog = dialogRef.get();
			if (dialog != null) {
				if (msg.what == MSG_USER_INFO) {
					if (msg.obj instanceof UserData) {
						dialog.bindUserData((UserData) msg.obj);
					}
					else {
						dialog.bindUserData(null);
					}
				}
				else if (msg.what == MSG_FOLLOW) {
					// For follow and unfollow messages, msg.obj is always the Boolean posted by
					// sendResult.
					dialog.onFollowResult((Boolean) msg.obj);
				}
				else if (msg.what == MSG_UNFOLLOW) {
					dialog.onUnfollowResult((Boolean) msg.obj);
				}
				else if (msg.what == MSG_SHUT_UP) {
					// arg1 of 1 means the mute succeeded; obj carries optional text to show.
					boolean success = msg.arg1 == 1;
					String errorMsg = null;
					if (msg.obj instanceof String) {
						errorMsg = (String) msg.obj;
					}
					dialog.onShutUpResult(success, errorMsg);
				}
				else if (msg.what == MSG_REPORT_DONE) {
					dialog.closeDialog();
				}
				else if (msg.what == MSG_GROUP_MEMBERS) {
					dialog.bindGroupMembers(msg.obj);
				}
			}
		}
	}
}
