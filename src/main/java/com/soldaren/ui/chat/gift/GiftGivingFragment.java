/*
 * Bottom-sheet dialog that lets the signed-in user spend 20 points to send a gift to one given
 * user or to a member picked from a group list, and earn points by watching a reward video.
 * Ad-loader and ad callbacks are turned into messages for RewardHandler, which calls back into the
 * fragment on the thread that created it in onCreate. The ad flow runs load, cache, show, verify,
 * close; a verified reward posts to addUserScore and edits the cached UserInfo, and
 * balanceObserver redraws the balance when user info changes. Picking a member outside the list
 * goes through GiftMemberSelectActivity and returns through onActivityResult.
 */
package com.soldaren.ui.chat.gift;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity;
import com.melnodex.duonewslib.image.ImageLoader;
import com.qq.e.ads.RewardvideoPortraitADActivity;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.tim.GroupMember;
import com.soldaren.ringtone.tim.IdEncoder;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.AdActivityHelper;
import com.soldaren.util.widget.ToastUtils;

import core.common.ad.sdk.reward.RewardAd;
import core.common.ad.sdk.reward.RewardAdListener;
import core.common.ad.sdk.reward.RewardAdLoadListener;
import lib.common.base.adapter.CommonViewHolder;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.RewardAdObserver;
import framework.ringtone.core.observer.adapter.UserCenterObserverAdapter;
import com.soldaren.core.data.DataManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GiftGivingFragment extends BottomSheetDialogFragment {
	private static final String USER_DATA_KEY = "user_data";
	private static final String GROUP_INFO_KEY = "group_info";
	private static final String TAG = "GiftGivingFragment";

	private TextView balanceView;
	private RecyclerView memberRecyclerView;
	private MemberAdapter memberAdapter;
	private UserData targetUser;
	private List<GroupMember> members;
	private String groupId;

	private RewardAdLoader rewardAdLoader;
	/**
	 * True from loadRewardAd until onAdLoaded or onAdLoadFailed clears it; while set, further
	 * watch clicks are ignored.
	 */
	private boolean adLoading;
	private ProgressDialog progressDialog;
	private RewardAd rewardAd;
	private RewardHandler handler;
	/**
	 * Play state captured in onAdShow before pausing; pausePlayerIfPlaying resumes only when this
	 * is not 3, and 3 is also the starting value, so if no ad has shown nothing is resumed.
	 */
	private int previousPlayerState = 3;
	/**
	 * Routes ad events onto the looper of the thread that created it and into the fragment; the
	 * weak reference lets a destroyed fragment be collected while messages are still queued, and
	 * such messages are then dropped.
	 */
	private static class RewardHandler extends Handler {
		private static final int MSG_AD_LOADED = 1;
		private static final int MSG_AD_LOAD_FAILED = 2;
		private static final int MSG_VIDEO_CACHED = 3;
		private static final int MSG_AD_SHOW = 4;
		private static final int MSG_AD_ERROR = 5;
		private static final int MSG_REWARD_VERIFY = 6;
		private static final int MSG_AD_CLOSED = 7;
		private final WeakReference<GiftGivingFragment> fragmentRef;

		private RewardHandler(GiftGivingFragment fragment) {
			fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			GiftGivingFragment fragment = fragmentRef.get();
			if (fragment != null) {
				if (msg.what == MSG_AD_LOADED) {
					fragment.onAdLoaded(msg.obj);
				} else if (msg.what == MSG_AD_LOAD_FAILED) {
					int code = msg.arg1;
					// Load failures carry the code in arg1 and the text in obj; a null text
					// becomes an empty string before it reaches the toast.
					String msgstr = (msg.obj == null) ? "" : (String)msg.obj;
					fragment.onAdLoadFailed(code, msgstr);
				} else if (msg.what == MSG_VIDEO_CACHED) {
					fragment.showRewardAd();
				} else if (msg.what == MSG_AD_SHOW) {
					fragment.onAdShow();
				} else if (msg.what == MSG_REWARD_VERIFY) {
					// Reward messages pack the verify flag into arg1 as 1 or 0 and the amount into
					// arg2.
					int amount = msg.arg2;
					boolean verify = (msg.arg1 == 1);
					fragment.onRewardVerified(amount, verify);
				} else if (msg.what == MSG_AD_ERROR) {
					fragment.onAdError();
				} else if (msg.what == MSG_AD_CLOSED) {
					fragment.onAdClosed();
				}
			}
		}
	}

	public void show(FragmentManager fm) {
		super.show(fm, TAG);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, which runs on the main thread, so every ad event posted to it is
		// handled there.
		handler = new RewardHandler(this);
		Bundle bundle = getArguments();
		if (bundle != null) {
			targetUser = bundle.getParcelable(USER_DATA_KEY);
			GroupInfo groupInfo = (GroupInfo)bundle.getSerializable(GROUP_INFO_KEY);
			if (groupInfo != null) {
				groupId = groupInfo.groupId;
				members = groupInfo.members;
				// Removes the signed-in user from the list; member ids are kept encoded, so the
				// uid goes through IdEncoder.encode before comparing, and Iterator.remove deletes
				// while iterating. The list is the copy made in newInstance, so the caller's list
				// is untouched.
				if (members != null && !members.isEmpty()) {
					Iterator<GroupMember> iterator = members.iterator();
					String selfId = DataManager.getInstance().getUid();
					if (selfId != null) {
						// 如果有自己，去掉
						selfId = IdEncoder.encode(selfId);
						while (iterator.hasNext()) {
							if (selfId.equals(iterator.next().getId())) {
								iterator.remove();
							}
						}
					}
				}
			}
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new android.support.design.widget.BottomSheetDialog(requireActivity(), R.style.melnodex_bottom_sheet_dialog_theme);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_gift_giving, null);
	}

	@Override
	public void onDestroy() {
		if (rewardAdLoader != null) {
			rewardAdLoader.release();
		}
		// Pending ad messages are dropped so none run after destruction, the progress dialog is
		// closed so its window does not outlive the fragment, and the player is given back its
		// earlier state.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		dismissLoading();
		pausePlayerIfPlaying();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the attach at the end of onViewCreated, so each created view registers the
		// observer once.
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, balanceObserver);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View userContainer = view.findViewById(R.id.userContainer);
		View userList = view.findViewById(R.id.userListContainer);
		memberRecyclerView = view.findViewById(R.id.recyclerView);
		// With no item animator, the two notifyItemChanged calls made on selection rebind without
		// a change animation.
		memberRecyclerView.setItemAnimator(null);
		// Single-target mode (newInstanceForUser) shows one avatar and name; member mode
		// (newInstanceForMembers) shows a horizontal list, and only this mode creates
		// memberAdapter, which onGiveClick and onActivityResult check for null.
		if (targetUser != null) {
			// 显示头像昵称
			userContainer.setVisibility(View.VISIBLE);
			userList.setVisibility(View.GONE);
			ImageView userHead = view.findViewById(R.id.userHead);
			ImageLoader.loadImage(getContext(), targetUser.headUrl, userHead);
			((TextView)view.findViewById(R.id.userName)).setText(targetUser.userName);
		} else {
			// 显示成员列表
			userContainer.setVisibility(View.GONE);
			userList.setVisibility(View.VISIBLE);
			memberRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
			memberAdapter = new MemberAdapter();
			memberRecyclerView.setAdapter(memberAdapter);
		}
		balanceView = view.findViewById(R.id.balance);
		view.findViewById(R.id.givingButton).setOnClickListener(this::onGiveClick);
		view.findViewById(R.id.watchButton).setOnClickListener(this::onWatchClick);
		view.findViewById(R.id.moreButton).setOnClickListener(this::onMoreClick);
		// Drawn once here; later changes arrive through balanceObserver.
		updateBalance();
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, balanceObserver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code used in onMoreClick; the member comes back in the "selected"
		// extra set by GiftMemberSelectActivity.returnSelected, and a cancelled pick or a value
		// that is not a GroupMember is ignored.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// 有群成员选择了
			if (data != null) {
				Serializable serializable = data.getSerializableExtra("selected");
				if (serializable instanceof GroupMember) {
					if (memberAdapter != null) {
						memberAdapter.selectMember((GroupMember)serializable);
					}
				}
			}
		}
	}

	/**
	 * Any user-info change reported to the user-center observers redraws the balance text.
	 */
	private final UserCenterObserverAdapter balanceObserver = new UserCenterObserverAdapter() {
		@Override
		public void onUserInfoChanged(int errorCode) {
			super.onUserInfoChanged(errorCode);
			updateBalance();
		}
	};

	/**
	 * Returns silently on an empty id or when not logged in, and only toasts when the local score
	 * is below the fixed 20-point cost, so no request is made then.
	 */
	private void sendGift(String userId, String userName) {
		if (StringUtils.isEmpty(userId)) {
			return;
		}
		if (!DataManager.getInstance().isLogin()) {
			return;
		}
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		if (userInfo.getScore() < 20) {
			ToastUtils.show("积分不足");
			return;
		}
		// The sheet closes before the request, so the outcome is reported only by toast from the
		// callback.
		dismiss();
		String uid = DataManager.getInstance().getUid();
		String name = DataManager.getInstance().getUserInfo().getUserName();
		JSONObject params = new JSONObject();
		try {
			//curMillis、uid、name、tuid、tname、score
			params.put("uid", uid).put("name", name)
					.put("tuid", userId).put("tname", userName)
					.put("curMillis", System.currentTimeMillis()).put("score", 20)
					.put("roomId", groupId);
			HttpUtils.post("givingGift", "", params, new HttpUtils.HttpCallback() {
				@Override
				public void onSuccess(String json) {
					Logger.d(TAG, "onSuccess: " + json);
					String msg = "礼物赠送失败";
					try {
						JSONObject result = new JSONObject(json);
						int resCode = result.optInt("resCode", -1);
						// Success takes the same fixed 20 off the cached score, e.g. 35 becomes
						// 15, and returns without a toast.
						if (resCode == 0) {
							UserInfo userInfo = DataManager.getInstance().getUserInfo();
							userInfo.setScore(userInfo.getScore() - 20);
							// 发送礼物成功
							DataManager.getInstance().setUserInfo(userInfo);
							return;
						} else if (resCode == 2) {
							// 余额不足
							int score = result.optInt("score", 0);
							UserInfo userInfo = DataManager.getInstance().getUserInfo();
							userInfo.setScore(score);
							// 更新积分余额
							DataManager.getInstance().setUserInfo(userInfo);
						}
						msg = result.optString("resMsg", msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					showMessage(msg);
				}

				@Override
				public void onFailure(String resCode, String errorMsg) {
					Logger.d(TAG, "onFailure: code = " + resCode + " , msg = " + errorMsg);
					showMessage("礼物赠送失败");
				}

				private void showMessage(String msg) {
					ToastUtils.show(msg);
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The single target's uid is used as is, while a list member's id is decoded first, since list
	 * ids are kept encoded; nothing is sent if no member is selected.
	 */
	private void onGiveClick(View v) {
		if (targetUser != null) {
			sendGift(targetUser.uid, targetUser.userName);
		} else if (memberAdapter != null) {
			GroupMember m = memberAdapter.getSelectedMember();
			if (m != null) {
				sendGift(IdEncoder.decode(m.getId()), m.getName());
			}
		}
	}

	private void onWatchClick(View v) {
		// 观看广告
		loadRewardAd();
	}

	/**
	 * Request code 100 ties the result to onActivityResult; the group id lets the picker list this
	 * group's members.
	 */
	private void onMoreClick(View v) {
		// 群成员选择页面
		Intent intent = new Intent(getContext(), GiftMemberSelectActivity.class);
		intent.putExtra("group_id", groupId);
		startActivityForResult(intent, 100);
	}

	public static GiftGivingFragment newInstanceForUser(UserData userData, String groupId) {
		return newInstance(userData, null, groupId);
	}

	/**
	 * Both public factories go through here; members is copied into a new ArrayList so later
	 * removals and insertions affect only this fragment's list, and GroupInfo carries group id and
	 * members as one Serializable argument.
	 */
	private static GiftGivingFragment newInstance(UserData userData, List<GroupMember> members, String groupId) {
		GroupInfo info = new GroupInfo();
		info.groupId = groupId;
		info.members = (members != null) ? new ArrayList<>(members) : null;
		Bundle bundle = new Bundle();
		bundle.putParcelable(USER_DATA_KEY, userData);
		bundle.putSerializable(GROUP_INFO_KEY, info);
		GiftGivingFragment fragment = new GiftGivingFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static GiftGivingFragment newInstanceForMembers(List<GroupMember> members, String groupId) {
		return newInstance(null, members, groupId);
	}

	/**
	 * Close and error both hand the player back through pausePlayerIfPlaying, which resumes it if
	 * onAdShow paused it.
	 */
	private void onAdClosed() {
		pausePlayerIfPlaying();
	}

	private void onAdError() {
		pausePlayerIfPlaying();
	}

	/**
	 * Clears the loading flag, releases any previously held ad and keeps the new one, then
	 * attaches a listener that forwards show, close, error and verify events to the handler. The
	 * loading dialog stays up until onVideoCached leads to showRewardAd.
	 */
	private void onAdLoaded(Object ad) {
		adLoading = false;
		if (ad instanceof RewardAd) {
			if (rewardAd != null) {
				rewardAd.release();
			}
			rewardAd = (RewardAd)ad;
			rewardAd.setRewardAdListener(new RewardAdListener() {
				@Override
				public void onAdClose() {
					super.onAdClose();
					if (handler != null) {
						handler.sendEmptyMessage(RewardHandler.MSG_AD_CLOSED);
					}
				}

				@Override
				public void onAdShow() {
					super.onAdShow();
					Logger.d(TAG, "onAdShow: ");
					if (handler != null) {
						handler.sendEmptyMessage(RewardHandler.MSG_AD_SHOW);
					}
				}

				@Override
				public void onAdError(int errorCode, String errorMsg) {
					super.onAdError(errorCode, errorMsg);
					if (handler != null) {
						handler.sendEmptyMessage(RewardHandler.MSG_AD_ERROR);
					}
				}

				@Override
				protected void onRewardVerify(boolean verify, int amount, String rewardName, int errorCode, String errorMsg) {
					Logger.d(TAG, "onRewardVerify: " + amount);
					if (handler != null) {
						Message msg = handler.obtainMessage(RewardHandler.MSG_REWARD_VERIFY);
						msg.arg1 = verify ? 1 : 0;
						msg.arg2 = amount;
						handler.sendMessage(msg);
					}
				}

				// Video completion is broadcast straight to reward-video observers on the
				// callback's own thread, without going through the handler.
				@Override
				public void onVideoComplete() {
					super.onVideoComplete();
					ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_REWARD_AD_VIDEO,
							new ObserverCenter.Caller<RewardAdObserver>() {
								@Override
								public void call() {
									observer.onRewardVideoComplete();
								}
							});
				}
			});
		}
	}

	/**
	 * Clears the flag so the user can try again, and toasts the loader's message.
	 */
	private void onAdLoadFailed(int code, String message) {
		adLoading = false;
		ToastUtils.show(message);
		dismissLoading();
	}

	/**
	 * Records the play state before pausing so the close or error path can decide whether to
	 * resume; AdActivityHelper is applied only when the foreground activity is one of the two
	 * reward-video activity classes.
	 */
	private void onAdShow() {
		// 暂停播放音乐
		PlayerService p = PlayerManager.getInstance().getPlayerService();
		if (p != null) {
			previousPlayerState = p.getPlayState();
			p.pause();
		}
		Activity activity = RingDDApp.getInstance().getCurrentActivity();
		if (activity instanceof TTRewardVideoActivity || activity instanceof RewardvideoPortraitADActivity) {
			new AdActivityHelper(activity);
		}
	}

	/**
	 * An unverified reward grants nothing and skips the preload.
	 */
	private void onRewardVerified(int amount, boolean verified) {
		// 如果验证成功，则增加相应积分
		if (verified) {
			addScore(amount);
			if (rewardAdLoader != null) {
				rewardAdLoader.preload();
			}
		}
	}

	/**
	 * Runs when the video is cached; closes the loading dialog first and shows nothing if no ad
	 * has been delivered yet.
	 */
	private void showRewardAd() {
		dismissLoading();
		if (rewardAd != null) {
			rewardAd.show(getActivity());
		}
	}

	/**
	 * Posts the amount to addUserScore; only resCode 0 adds it locally, e.g. 15 + 10 = 25 with the
	 * default amount, and anything else toasts resMsg or the default failure text.
	 */
	private void addScore(final int score) {
		try {
			String uid = DataManager.getInstance().getUid();
			JSONObject params = new JSONObject();
			params.put("uid", uid).put("score", score).put("curMillis", System.currentTimeMillis());
			HttpUtils.post("addUserScore", "", params, new HttpUtils.HttpCallback() {
				@Override
				public void onSuccess(String json) {
					Logger.d(TAG, "onSuccess: " + json);
					String msg = "积分获取失败";
					try {
						JSONObject result = new JSONObject(json);
						int result_code = result.optInt("resCode", -1);
						if (result_code == 0) {
							ToastUtils.show("成功获取" + score + "积分");
							// 广告获取积分，则本地也增加相应积分
							UserInfo userInfo = DataManager.getInstance().getUserInfo();
							userInfo.setScore(userInfo.getScore() + score);
							DataManager.getInstance().setUserInfo(userInfo);
							return;
						}
						msg = result.optString("resMsg", msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ToastUtils.show(msg);
				}

				@Override
				public void onFailure(String resCode, String errorMsg) {
					Logger.d(TAG, "onFailure: code = " + resCode + " , msg = " + errorMsg);
					ToastUtils.show("积分获取失败");
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resumes the player, and only when the service reports STATUS_PAUSED and the state recorded
	 * in onAdShow is not 3.
	 */
	private void pausePlayerIfPlaying() {
		PlayerService p = PlayerManager.getInstance().getPlayerService();
		if (p != null) {
			if (p.getPlayStatus() == PlayerService.STATUS_PAUSED && previousPlayerState != 3) {
				p.resume();
			}
		}
	}

	private void updateBalance() {
		// balanceView is null until onViewCreated runs.
		if (balanceView != null) {
			balanceView.setText("余额：" + DataManager.getInstance().getUserInfo().getScore() + "积分");
		}
	}

	/**
	 * One dialog is built lazily and reused; it is not cancelable, so only dismissLoading closes
	 * it, and nothing is shown when the fragment has no activity.
	 */
	private void showLoading() {
		if (getActivity() != null && progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("加载中，请稍候...");
			progressDialog.setCancelable(false);
		}
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	/**
	 * The adLoading guard stops a second click from starting an overlapping load. The reward
	 * amount comes from server config key "gift_ad_amount", defaulting to 10, and loader callbacks
	 * only post to the handler so fragment state is changed on the main thread.
	 */
	private void loadRewardAd() {
		if (adLoading) {
			return;
		}
		if (rewardAdLoader == null) {
			rewardAdLoader = new RewardAdLoader();
		}
		adLoading = true;
		showLoading();
		int amount = ServerConfig.getInstance().getInt("gift_ad_amount", 10);
		rewardAdLoader.load(getContext(), "积分", amount, new RewardAdLoadListener() {
			@Override
			public void onAdLoaded(RewardAd ad) {
				if (handler != null) {
					Message msg = handler.obtainMessage(RewardHandler.MSG_AD_LOADED);
					msg.obj = ad;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(int code, String message) {
				Logger.d(TAG, "onError: code = " + code + " , message = " + message);
				if (handler != null) {
					Message msg = handler.obtainMessage(RewardHandler.MSG_AD_LOAD_FAILED);
					msg.obj = message;
					msg.arg1 = code;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onVideoCached() {
				Logger.d(TAG, "onVideoCached: ");
				if (handler != null) {
					handler.sendEmptyMessage(RewardHandler.MSG_VIDEO_CACHED);
				}
			}
		});
	}

	/**
	 * Cancels only a showing dialog, so repeated calls, such as the one in onDestroy, do nothing.
	 */
	protected void dismissLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * Serializable so the group id and member list travel together as one arguments entry.
	 */
	private static class GroupInfo implements Serializable {
		private String groupId;
		private List<GroupMember> members;
	}

	/**
	 * Shows the fragment's members list with a select box on the item at selectedIndex;
	 * selectedIndex starts at 0, so the first member counts as selected whenever the list is
	 * non-empty.
	 */
	private class MemberAdapter extends RecyclerView.Adapter<CommonViewHolder> {
		private int selectedIndex = 0;

		/**
		 * Rejects a null member, a null id and the signed-in user, comparing the decoded id with
		 * the uid. A member already listed is selected in place, e.g. moving from 2 to 5 rebinds
		 * items 2 and 5; an unknown one is inserted at 0 and selected, which shifts every row and
		 * so needs a full refresh. The scroll is posted so it runs after the list updates.
		 */
		private void selectMember(GroupMember member) {
			if (member == null || member.getId() == null) {
				return;
			}
			String selfId = DataManager.getInstance().getUid();
			String mid = IdEncoder.decode(member.getId());
			if (selfId != null && selfId.equals(mid)) {
				ToastUtils.show("不能送自己礼物哦");
				return;
			}
			if (members != null) {
				int index = -1;
				for (int i = 0; i < members.size(); i++) {
					GroupMember m = members.get(i);
					if (member.getId().equals(m.getId())) {
						index = i;
						break;
					}
				}
				if (index != -1) {
					int lastIndex = selectedIndex;
					selectedIndex = index;
					notifyItemChanged(lastIndex);
					notifyItemChanged(selectedIndex);
				} else {
					members.add(0, member);
					selectedIndex = 0;
					notifyDataSetChanged();
				}
				memberRecyclerView.post(this::scrollToSelected);
			}
		}

		/**
		 * Returns the member at selectedIndex, or null for a null or empty list.
		 */
		private GroupMember getSelectedMember() {
			if (members != null && !members.isEmpty()) {
				return members.get(selectedIndex);
			}
			return null;
		}

		private void scrollToSelected() {
			memberRecyclerView.scrollToPosition(selectedIndex);
		}

		/**
		 * Rebinds only the old and new positions so just those two select boxes change.
		 */
		private void onItemSelected(int index, View view) {
			int lastIndex = selectedIndex;
			selectedIndex = index;
			notifyItemChanged(lastIndex);
			notifyItemChanged(selectedIndex);
		}

		@Override
		public int getItemCount() {
			return (members == null) ? 0 : members.size();
		}

		@Override
		public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
			GroupMember member = members.get(position);
			String headUrl = member.getHeadUrl();
			ImageView userHead = (ImageView)holder.getView(R.id.userHead);
			// The default image is set explicitly because a recycled view would otherwise keep a
			// previous member's avatar.
			if (!StringUtils.isEmpty(headUrl)) {
				ImageLoader.loadImage(holder.getContext(), headUrl, userHead);
			} else {
				userHead.setImageResource(R.drawable.icon_fans_def_head);
			}
			// The click lambda captures the position at bind time; every change to the list
			// rebinds the affected rows, which refreshes it.
			holder.setVisibility(R.id.selectBox, selectedIndex == position ? View.VISIBLE : View.GONE)
					.setOnItemClickListener(v -> onItemSelected(position, v));
		}

		@NonNull
		@Override
		public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new CommonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_giving_member, parent, false));
		}
	}
}
