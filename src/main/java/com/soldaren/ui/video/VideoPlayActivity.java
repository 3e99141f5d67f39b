/*
 * Hosts a vertically paging video player over a DDList that another screen leaves in the
 * application's shared "video_list" slot. A RecyclerView with a PagerSnapHelper shows one page per
 * item, and each settled page goes through setCurrentPlayItem, which hands that item and its
 * holder to the VideoPlayer. onCreate reads the intent, builds the player and helpers, then
 * initView creates the adapter and routes every page action through one listener. Some actions
 * look up an item by the position the adapter passes in, others use the page behind currentHolder
 * through getCurrentRingData. Save and wallpaper downloads share one loading overlay, which also
 * blocks the back key while it is shown. finish reports removed favorites or the last position
 * back to the caller, and onDestroy clears the shared list and releases the helpers.
 */
package com.soldaren.ui.video;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.charge.ChargeManager;
import com.soldaren.core.data.DataManager;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.PhoneBindDialog;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.PermissionDialog;
import com.soldaren.ui.utils.WallpaperSettingDialog;
import com.soldaren.ui.video.callshow.CallShowLauncher;
import com.soldaren.ui.video.callshow.CallShowPickerDialog;
import com.soldaren.ui.video.callshow.CallShowPreviewActivity;
import com.soldaren.ui.video.callshow.LocalCSPreviewActivity;
import com.soldaren.util.CallShowSetter;
import com.soldaren.util.ScreenUtil;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.RingtoneSetter;
import com.soldaren.util.RingTransfer;
import com.soldaren.util.RingtoneSetter;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomAlertDialog;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.runtime.Permission;
import com.umeng.umzid.pro.VideoPlayPagerAdapter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.umeng.umzid.pro.oi0;
import com.soldaren.wallpaper.util.WallpaperUtil;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.data.list.DataList;
import com.umeng.umzid.pro.VideoCailingSetter;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 短视频播放界面
 */
public class VideoPlayActivity extends SwipeBackActivity {
	private static final String TAG = "VideoPlayActivity";
	public static final int RESULT_UNCHANGED = 0b0001;
	/**
	 * Result code that finish sets whenever it returns a result; it is also passed to
	 * RingtoneSetter when the wallpaper dialog is cancelled.
	 */
	public static final int RESULT_CHANGED = 0b0110;
	/**
	 * Marks that the load-more page was shown. It differs from -1 and from every valid list
	 * position, so the next real page never matches lastPlayedPos and always starts playing.
	 */
	private static final int NO_POSITION = -2;

	private VideoPlayPagerAdapter adapter;
	ChargeManager chargeManager;
	private RecyclerView recyclerView;
	private RingtoneHelper ringtoneHelper;
	private RingTransfer sharedHelper;
	private CallShowHelper callShowHelper;

	private WallpaperSettingDialog wallpaperDialog;

	private SaveVideoTask saveVideoTask;

	private BaseDownloadTask downloadTask;
	private DownloadProgressListener downloadListener;
	private TextView progressText;
	private FrameLayout progressView;
	private AnimationDrawable loadingAnimation;

	private CallShowLauncher<RingData> previewLauncher;


	/**
	 * List position of the page now playing, or -1 before any play; finish returns it to the
	 * caller as "select_pos".
	 */
	private int currentPos = -1;
	// 上一次播放的位置
	private int lastPlayedPos = -1;

	/**
	 * Shared list that backs the adapter; readIntentData finishes the activity when it is null.
	 */
	private DDList playList;

	private boolean fromUserPage = false;


	private VideoPlayer videoPlayer;

	/**
	 * Items unfavorited while browsing the user's favorite list. Favoriting one again takes it
	 * back out, and finish removes whatever is left from the list.
	 */
	private List<RingData> removedFavorites = new ArrayList<>();

	//来源
	private String fromSource = "unknow";

	//是否启用加载更多功能
	private boolean loadMoreEnabled = true;

	/**
	 * Holder of the page now playing; getCurrentRingData reads the item through its list position,
	 * so it stays null until the first page plays.
	 */
	private VideoPlayPagerAdapter.VideoPageHolder currentHolder;

	/**
	 * Holds the activity only weakly, so a download still running does not keep a finished
	 * activity reachable. On completion it applies the wallpaper, on error it hides the overlay,
	 * and on progress it updates the percentage.
	 */
	private static class DownloadProgressListener extends FileDownloadSampleListener {

		private WeakReference<VideoPlayActivity> activityRef;

		private DownloadProgressListener(VideoPlayActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		protected void completed(BaseDownloadTask task) {
			super.completed(task);

			VideoPlayActivity activity = activityRef.get();
			if (activity != null) {
				activity.applyDownloadedWallpaper();
			}
		}

		@Override
		protected void error(BaseDownloadTask task, Throwable e) {
			super.error(task, e);

			VideoPlayActivity activity = activityRef.get();
			if (activity != null) {
				activity.hideLoading();
			}
		}

		@Override
		protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			super.progress(task, soFarBytes, totalBytes);

			// A zero total would make the float division below give NaN or infinity, so no update
			// is shown until the size is known.
			if (totalBytes == 0) {
				return;
			}

			// Example: 1500 of 6000 bytes gives 0.25 * 100, which shows 25 %.
			int progress = (int) (soFarBytes / (totalBytes * 1.0f) * 100);
			VideoPlayActivity activity = activityRef.get();
			if (activity != null) {
				activity.updateDownloadProgress(progress);
			}
		}
	}

	/**
	 * Shared by the favorite and unfavorite handlers, so a click within 200 ms of the last
	 * accepted one on either button is dropped.
	 */
	private long lastFavClickTime = 0L;


	/**
	 * Starts the animation only when it is not already running, so repeated calls from save and
	 * download do not restart it.
	 */
	private void showLoading() {
		progressView.setVisibility(View.VISIBLE);
		if (loadingAnimation != null && !loadingAnimation.isRunning()) {
			loadingAnimation.start();
		}
	}

	/**
	 * Turns the list index "select_pos" into an adapter position. Playback is posted because the
	 * view holder may not exist until the scroll has been laid out, and
	 * findViewHolderForAdapterPosition would otherwise find nothing to play.
	 */
	private void scrollToInitialPosition() {
		Intent intent = getIntent();
		if (intent != null) {
			int pos = intent.getIntExtra("select_pos", 0);
			int position = adapter.adapterPositionOf(pos);

			Logger.debug(TAG, "position : " + position + " , pos - " + pos);
			recyclerView.scrollToPosition(position);
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					setCurrentPlayItem(position);
				}
			});
		}
	}

	private void chargeForRing(RingData ringData) {
		if (ringData != null) {
			new VideoCailingSetter(this).setVideoCailing(ringData);
		}
	}

	/**
	 * Does nothing when the activity was opened from a user page, as read from "from_userpage".
	 */
	private void openUserPage(int pos) {
		if (isFromUserPage()) { // 如果是来自于用户个人详情，则直接退出
			return;
		}

		if (pos < 0 || pos >= playList.size()) {
			return;
		}

		RingData videoData = (RingData) playList.get(pos);
		if (videoData != null) {
			UserMainPageV2Activity.startWithVideoTab(this, videoData.uid);
		}
	}

	/**
	 * One SaveVideoTask and its listener are created on first use and reused for later saves; all
	 * four callbacks drive the shared overlay and its text.
	 */
	private void saveVideoToAlbum(int pos) {
		if (pos >= playList.size() || pos < 0) {
			return;
		}

		RingData videoData = (RingData) playList.get(pos);
		if (videoData == null) {
			return;
		}

		if (saveVideoTask == null) {
			saveVideoTask = new SaveVideoTask(this, new SaveVideoTask.Listener() {
				@Override
				public void start() {
					showLoading();
					progressText.setText("保存到本地 0%");
				}

				@Override
				public void onProgress(float progress) {
					// The progress arrives as a fraction, so 0.42 becomes 42 and the text reads
					// 42%.
					int progress2 = (int) (progress * 100);
					progressText.setText("保存到本地 " + progress2 + "%");
				}

				@Override
				public void completed() {
					hideLoading();
				}

				@Override
				public void onFailed() {
					hideLoading();
				}
			});
		}
		saveVideoTask.save(videoData.getRid(), videoData.getVideoUrl());
	}

	/**
	 * Called from onCreate; it pauses the shared PlayerService only if that service exists and is
	 * playing.
	 */
	private void pauseRingtonePlayback() {
		PlayerService player = PlayerManager.getInstance().getService();
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	private void updateDownloadProgress(int progress) {
		if (progressText != null) {
			progressText.setText(progress + " %");
		}
	}

	/**
	 * Routes every page action from the adapter to this activity. The adapter must already exist,
	 * which is why initView calls this last.
	 */
	private void setupAdapterListener() {
		adapter.setListener(new VideoPlayPagerAdapter.Listener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onCallShowPreview(boolean play) {
				if (play) {
					MobclickAgent.onEvent(VideoPlayActivity.this, "call_show_preview");
				}
				// Swipe-back is switched off while a call-show preview plays and switched back on
				// when it stops.
				VideoPlayActivity.this.setSwipeBackEnable(!play);
			}

			@Override
			public void onPagerScroll(RecyclerView recyclerView, int scrollState, int dy) {
			}

			@Override
			public void onBackClick() {
				finish();
			}

			@Override
			public void onSaveClick(int position) {
				saveVideoWithPermission(position);
			}

			@Override
			public void onChargeClick(int pos) {
				if (chargeManager == null) {
					chargeManager = new ChargeManager(VideoPlayActivity.this);
				}
				if (playList == null) {
					return;
				}
				// The ChargeManager is created on first click and kept. The list id goes along
				// with the item now current, not with the item at pos.
				chargeManager.charge(getCurrentRingData(), playList.getListId());
			}

			@Override
			public void onSameRingClick(int pos) {
				PlayerService service = PlayerManager.getInstance().getService();
				String fromID = "";
				if (service != null) {
					fromID = service.getCurrentListId();
				}
				RingData ringData = getCurrentRingData();
				if (ringData != null) {
					// Fills in a missing duration from the player, which reports milliseconds:
					// 15300 ms stores 15 seconds.
					if (ringData.duration <= 0 && videoPlayer != null) {
						ringData.duration = (int) (videoPlayer.getDuration(ringData) / 1000);
					}
					SameRingVideoActivity.start3(VideoPlayActivity.this,
							ringData, fromID);
				}
			}

			@Override
			public void onVideoClick(int pos) {
				if (videoPlayer != null) {
					videoPlayer.onVideoClick();
				}
			}

			@Override
			public void onRingtoneClick(int pos) {
				applyAsRingtone(true);
			}

			@Override
			public void loadMore() {
				loadMoreData();
			}

			@Override
			public void onWallpaperClick() {
				prepareWallpaperVideo();
			}

			@Override
			public void onUnfavoriteClick(int pos) {
				// Example: a click 150 ms after the last accepted one is ignored, and one 250 ms
				// after it goes through.
				if (lastFavClickTime > 0 && (System.currentTimeMillis() - lastFavClickTime) < 200) {
					Logger.debug(TAG, "点击收藏太频繁了， duration：" + (System.currentTimeMillis() - lastFavClickTime));
					return;
				}
				lastFavClickTime = System.currentTimeMillis();
				final RingData r = (RingData) playList.get(pos);
				if (r != null && DataManager.getInstance().isLogin()) {
					HttpUtils.HttpCallback callback = new HttpUtils.HttpCallback() {
						@Override
						public void onFailure(String server_url, String errmsg) {

						}

						@Override
						public void onSuccess(String response) {
							// The response can arrive after the activity has finished, so no local
							// state or row is updated in that case.
							if (isFinishing()) {
								return;
							}
							StatisticsHelper.logVideoEvent(r.rid, 1, "&from=" + fromSource);

							// Mirrors the server change locally: the count goes down, the rid
							// leaves the user's favorite set, and only this row is redrawn with
							// payload 1.
							r.score--;
							DataManager.getInstance().getUserInfo().delVideoFavorite(r.rid);
							adapter.notifyItemChanged(pos, 1);
							// Removals are recorded only for the user's favorite list; finish then
							// drops them from that list.
							if (playList.getListType()==ListType.LIST_TYPE.list_user_video_fav) {
								removedFavorites.add(r);
							}
						}
					};
					HttpUtils.request("delvideofavorite", "&rid=" + r.rid, callback);
				}
			}

			@Override
			public void onFavoriteClick(int pos) {
				// restoreLike puts the holder's like state back, because no request will be made
				// when the user is not logged in.
				if (!DataManager.getInstance().isLogin()) {
					// 没有登录的时候，跳转到登录界面
					if (currentHolder != null) {
						currentHolder.restoreLike();
					}
					Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
					startActivity(intent);
					return;
				}
				if (lastFavClickTime > 0 && (System.currentTimeMillis() - lastFavClickTime) < 200) {
					Logger.debug(TAG, "点击收藏太频繁了， duration：" + (System.currentTimeMillis() - lastFavClickTime));
					return;
				}
				lastFavClickTime = System.currentTimeMillis();
				final RingData r = (RingData) playList.get(pos);
				// A request is sent only when the item is not already in the local favorite set;
				// otherwise the click does nothing.
				if (r != null && !DataManager.getInstance().getUserInfo().isVideoFavorited(r.rid)) {
					// 当前未收藏
					HttpUtils.HttpCallback callback = new HttpUtils.HttpCallback() {
						@Override
						public void onSuccess(String response) {
							if (isFinishing()) {
								return;
							}
							StatisticsHelper.logVideoEvent(r.rid, 0, "&from=" + fromSource);

							r.score++;
							DataManager.getInstance().getUserInfo().addVideoFavorite(r.rid);
							adapter.notifyItemChanged(pos, 1);
							// Favoriting again an item that was unfavorited earlier in this
							// session cancels its pending removal.
							if (playList.getListType()==ListType.LIST_TYPE.list_user_video_fav && removedFavorites
									.contains(r)) {
								removedFavorites.remove(r);
							}
						}

						@Override
						public void onFailure(String server_url, String errmsg) {
							// 添加到收藏夹失败
							ToastUtils.show("收藏失败！");
						}
					};
					HttpUtils.request("addvideofavorite", "&rid=" + r.rid, callback);
				}
			}

			@Override
			public void onFollowClick(int pos) {
				if (!DataManager.getInstance().isLogin()) {
					// 没有登录的时候，跳转到登录界面
					Intent intent = new Intent(RingDDApp.getContext(), UserLoginActivity.class);
					startActivity(intent);
					ToastUtils.show("请先登录");
					return;
				}
				if (pos < 0 || pos >= playList.size()) {
					return;
				}

				final RingData videoData = (RingData) playList.get(pos);
				if (videoData == null) {
					return;
				}

				HttpUtils.request("follow", "&tuid=" + videoData.uid,
						new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						try {
							Gson gson = new Gson();
							HttpJsonRes res = gson.fromJson(response, HttpJsonRes.class);
							// On a "success" result the author is added to the local following
							// set. Any other result shows the server message and redraws the row
							// with payload 3.
							if (res.getResult().equals("success")) {
								ToastUtils.show("关注成功");
								DataManager.getInstance().addFollowing(videoData.uid);
							} else {
								ToastUtils.show(res.getMsg());
								if (isFinishing()) {
									return;
								}
								if (adapter != null) {
									adapter.notifyItemChanged(pos, 3);
								}
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String server_url, String errmsg) {
						ToastUtils.show("关注失败");
						if (isFinishing()) {
							return;
						}
						if (adapter != null) {
							adapter.notifyItemChanged(pos, 3);
						}
					}
				});

				// The follow action is logged as soon as the request is sent, not after the
				// response comes back.
				String valueArgs = "&from=" + playList.getListId() + "&listType=" +
						playList.getListType() + "&tuid=" + videoData.uid;
				StatisticsHelper.logRingAction(videoData.rid, 19, valueArgs);
			}

			@Override
			public void onShareClick(int pos) {
				if (pos < 0 || pos >= playList.size()) {
					return;
				}
				RingData videoData = (RingData) playList.get(pos);
				if (videoData != null) {
					StatisticsHelper.logVideoEvent(videoData.rid, 2, "&from=" + fromSource);
					RingTransfer.getInstance().shareVideo(VideoPlayActivity.this, videoData, playList.getListId());
				}
			}

			@Override
			public void onCailingClick() {
				// The item is captured before the phone dialog opens, so the charge applies to the
				// page that was current at click time. Without a stored number, the dialog saves
				// the entered number into the user info, sets login status 1 and notifies
				// user-center observers before charging.
				final String phoneNum = oi0.h().A().getPhoneNum();
				final RingData data = getCurrentRingData();
				if (TextUtils.isEmpty(phoneNum)) {
					new PhoneBindDialog(VideoPlayActivity.this, phoneNum, inputPhone -> {
						CommonUtils.Carrier carrier = CommonUtils.getCarrierTypeByPhone(inputPhone);
						UserInfo userInfo = oi0.h().A();
						if (!userInfo.isLogin()) {
							userInfo.setUserName(inputPhone);
							userInfo.setUid("phone_" + inputPhone);
						}
						userInfo.setPhoneNum(inputPhone);
						userInfo.setLoginStatus(1);
						oi0.h().I(userInfo);
						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
								new ObserverCenter.ObserverCallback<UserCenterListener>() {
									@Override
									public void call() {
										observer.onLogin(1, true, "", "");
									}
								});
						Logger.debug(TAG, "phoneNumInputted: " + carrier);
						chargeForRing(data);
					}).show();
				} else {
					chargeForRing(data);
				}
			}

			@Override
			public void onAuthorClick(int pos) {
				openUserPage(pos);
			}

			@Override
			public void onNewOrHotPicked(final int pos, final String newOrHot) {
				if (pos < 0 || pos >= playList.size()) {
					return;
				}

				RingData videoData = (RingData) playList.get(pos);
				if (videoData == null) {
					return;
				}
				// Picking the value the item already has sends no request.
				if (newOrHot.equals(videoData.newOrHot)) {
					return;
				}

				HttpUtils.HttpCallback callback = new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						// The toast treats "0" as the newest slot and any other value as the
						// hottest slot; the item keeps the new value only after success.
						ToastUtils.show("设置为" + (newOrHot.equals("0") ? "最新" : "最热"));
						videoData.newOrHot = newOrHot;
					}

					@Override
					public void onFailure(String server_url, String errmsg) {
						ToastUtils.show("error: " + errmsg);
						// On failure the row is redrawn with payload 2 from the unchanged item, so
						// the picker shows the old value again.
						adapter.notifyItemChanged(pos, 2);
					}
				};

				// The picked value is sent as the list id, together with the item's rid.
				String args = "&listid=" + newOrHot + "&id=" + videoData.rid;
				HttpUtils.request("pickring", args, callback);
			}

			@Override
			public void onCategorySet(final int pos, final String cate) {
				if (pos < 0 || pos >= playList.size()) {
					return;
				}

				RingData videoData = (RingData) playList.get(pos);
				if (videoData == null) {
					return;
				}
				// A category the item already has sends no request; on failure the row is redrawn
				// from the old value, as with newOrHot.
				if (cate.equals(videoData.cate)) {
					return;
				}

				HttpUtils.HttpCallback callback = new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						ToastUtils.show("标签设置成功");
						videoData.cate = cate;
					}

					@Override
					public void onFailure(String server_url, String errmsg) {
						ToastUtils.show("error: " + errmsg);
						adapter.notifyItemChanged(pos, 2);
					}
				};

				String args = "&cate=" + cate + "&id=" + videoData.rid;
				HttpUtils.request("setvideoinfo", args, callback);
			}

			@Override
			public void onSongClick(int position) {
				showRingPopup(position);
			}

			@Override
			public void onPageSettled(int pos) {
				Logger.debug(TAG, "changePlayItem: " + pos);
				// Settling on a page is the normal trigger for playback; scrollToInitialPosition
				// covers the first page.
				setCurrentPlayItem(pos);
			}


			@Override
			public void onCallShowClick(View root) {
				RingData data = getCurrentRingData();
				if (data != null) {
					// Locally made items preview their local file at their own aspect ratio.
					// Others open the online preview with fromSource as the source when it
					// contains "fun", and the list id otherwise.
					if (data instanceof MakeRingData) {
						LocalCSPreviewActivity.start5(VideoPlayActivity.this, data.localPath,
								(float) data.getAspect());
					} else {
						String fromId =
								fromSource.contains("fun") ? fromSource : playList.getListId();
						CallShowPreviewActivity
								.start4(VideoPlayActivity.this, getCurrentRingData(),
										fromId);
					}
				}
			}
		});
	}

	/**
	 * Above Lollipop, the call-show dialog opens right away only when every permission in
	 * getPermissionList is held. Otherwise an explanation dialog opens first, and both of its
	 * buttons resume the player. Granted permissions lead to proceedSetting, and denied ones are
	 * shown by name in the settings dialog. Lollipop and below open the dialog without checks.
	 */
	private void checkStoragePermission() {
		// 检查来电秀所需权限
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			if (!AndPermission.hasPermissions(this, getPermissionList())) {
				new PermissionDialog(VideoPlayActivity.this, new PermissionDialog.PermissionDialogListener() {
					@Override
					public void onCancel() {
						if (videoPlayer != null) {
							videoPlayer.resume();
						}
					}

					@Override
					public void onConfirm() {
						if (videoPlayer != null) {
							videoPlayer.resume();
						}
						AndPermission.with(VideoPlayActivity.this).runtime().permission(getPermissionList()).onGranted(
								new Action<List<String>>() {
									@Override
									public void onAction(List<String> permissions) {
										proceedSetting();

									}
								}).onDenied(new Action<List<String>>() {
							@Override
							public void onAction(List<String> permissions) {
								StringBuilder permissionNames =
										new StringBuilder();
								List<String> permissionNameList =
										Permission.transformText(VideoPlayActivity.this, permissions);
								for (String name : permissionNameList) {
									permissionNames.append(" [").append(name).append("] ");
								}
								showPermissionDeniedDialog(permissionNames.toString());
							}
						}).start();
					}
				}).show();
			} else {
				proceedSetting();
			}
		} else {
			showCallShowDialog();
		}
	}

	/**
	 * Shows the overlay first, and every branch ends in hideLoading, either directly, through
	 * setLiveWallpaper, or through the download listener.
	 */
	private void prepareWallpaperVideo() {
		showLoading();

		RingData data = getCurrentRingData();
		if (data == null) {
			hideLoading();
		}
		if (data != null) {
			if (data instanceof MakeRingData) {
				setLiveWallpaper(data.localPath);
			} else {
				// The cache file name is the MD5 of the video URL plus ".mp4", so each URL maps to
				// one file. Example: URL u is stored as md5(u).mp4 in that directory.
				String videoName = DeviceUtils.md5(data.getVideoUrl());
				String videoPath = StoragePaths.getDir(17) + videoName +
						".mp4";
				// 若文件存在，且MD5校验成功
				if (DeviceUtils.checkMd5(videoPath, data.vmd5)) {
					// A cached file is used only if its MD5 matches the item's vmd5. A file that
					// fails the check is deleted before a new download, so a partial or stale file
					// is never applied.
					setLiveWallpaper(videoPath);
				} else {
					if (FileUtils.isFileExists(videoPath)) {
						FileUtils.deleteFile(videoPath);
					}
					downloadVideo(data, videoPath);
				}
			}
		}
	}

	/**
	 * Rebuilds the same cache path as prepareWallpaperVideo, using the item current when the
	 * download completes, so the two naming rules must stay the same.
	 */
	private void applyDownloadedWallpaper() {
		RingData data = getCurrentRingData();
		if (data != null) {
			String videoName = DeviceUtils.md5(data.getVideoUrl());
			String videoPath = StoragePaths.getDir(17) + videoName +
					".mp4";
			setLiveWallpaper(videoPath);
		} else {
			hideLoading();
		}
	}

	/**
	 * Returns null before any page has played or when the holder's position is outside the list,
	 * so every caller checks for null.
	 */
	private RingData getCurrentRingData() {
		if (currentHolder != null) {
			int pos = currentHolder.getListPosition();
			if (pos >= 0 && pos < playList.size()) {
				return (RingData) playList.get(pos);
			}
		}
		return null;
	}

	/**
	 * Chooses call-show permissions by API level: above P without READ_PHONE_STATE, from O through
	 * P with it plus ANSWER_PHONE_CALLS, and below O without ANSWER_PHONE_CALLS, which only exists
	 * from API 26.
	 */
	private String[] getPermissionList() {
		String[] permissions;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			permissions = new String[]{
					Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_CALL_LOG,
					Manifest.permission.ANSWER_PHONE_CALLS,
					Manifest.permission.PROCESS_OUTGOING_CALLS,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.READ_CONTACTS
			};
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			permissions = new String[]{
					Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_CALL_LOG,
					Manifest.permission.ANSWER_PHONE_CALLS,
					Manifest.permission.PROCESS_OUTGOING_CALLS,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.READ_CONTACTS
			};
		} else {
			permissions = new String[]{
					Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_CALL_LOG,
					Manifest.permission.PROCESS_OUTGOING_CALLS,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.READ_CONTACTS
			};
		}
		return permissions;
	}


	/**
	 * Stops the animation only if it is running. Hiding the overlay also lets the back key work
	 * again, since onKeyDown blocks it while the overlay is visible.
	 */
	private void hideLoading() {
		if (loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		progressView.setVisibility(View.GONE);
	}

	/**
	 * A missing "from" extra falls back to "unknow". When the selected item is the last one, more
	 * data is requested at once; for example, with 20 items and select_pos 19, loadMoreData runs.
	 */
	private void readIntentData() {
		int selectPos = 0;
		Intent intent = getIntent();
		if (intent != null) {
			fromUserPage = intent.getBooleanExtra("from_userpage", false);
			selectPos = intent.getIntExtra("select_pos", 0);
			loadMoreEnabled = intent.getBooleanExtra("load_more", true);

			fromSource = intent.getStringExtra("from");
			if (fromSource == null) {
				fromSource = "unknow";
			}
		}

		// 列表数据
		playList = (DDList) RingDDApp.getInstance().getData("video_list");
		if (playList == null) {
			Logger.error(TAG, "video list is null");
			finish();
		} else {
			if (selectPos == playList.size() - 1) {
				loadMoreData();
			}
		}
	}

	/**
	 * The adapter receives whether ringtoneHelper is enabled, so onCreate must create that helper
	 * first. The same-ring button is turned off when the activity was opened from the same-ring
	 * list. With no item animator, notifyItemChanged payload updates redraw rows without change
	 * animations.
	 */
	private void initView() {
		progressView = findViewById(R.id.progress_view);
		progressView.setVisibility(View.GONE);

		ImageView loadingAnimView = findViewById(R.id.download_progress_img);
		Drawable drawable = loadingAnimView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			loadingAnimation = (AnimationDrawable) drawable;
		}
		progressText = findViewById(R.id.download_progress_text);

		int initPos = 0;
		Intent extras = getIntent();
		if (extras != null) {
			initPos = extras.getIntExtra("select_pos", 0);
		}

		adapter = new VideoPlayPagerAdapter(this, playList,
				(ringtoneHelper != null && ringtoneHelper.isEnabled()), initPos);
		// 分享功能是否启用
		final boolean shareEnable = ServerConfig.getInstance().getBoolean("video_share_enable");
		adapter.setShareEnabled(shareEnable);
		adapter.setSameRingEnabled(!isSameRingVideoMode());
		recyclerView = findViewById(R.id.video_play_rv);
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		recyclerView.requestLayout();

		// Snaps each scroll to a whole page, which turns the vertical list into one page per
		// video.
		PagerSnapHelper pageSnapHelper = new PagerSnapHelper();
		pageSnapHelper.attachToRecyclerView(recyclerView);

		setupAdapterListener();
	}

	private boolean isSameRingVideoMode() {
		return "same_ring_video".equals(fromSource);
	}

	private boolean isFromUserPage() {
		return fromUserPage;
	}

	/**
	 * Cancelling the wallpaper dialog sets the current item through RingtoneSetter, passing
	 * RESULT_CHANGED as its fourth argument.
	 */
	private void onWallpaperDialogCancel(DialogInterface dialog) {
		RingtoneSetter.setRingtone(this, getCurrentRingData(), playList.getListId(), RESULT_CHANGED, 0);
	}

	/** 在拿到权限之后才能执行 */
	private void proceedSetting() {
		showCallShowDialog();
	}

	/**
	 * Checks the storage group before saving; if permission is denied, nothing is saved and the
	 * helper shows the denied message.
	 */
	private void saveVideoWithPermission(int pos) {
		// 是否有保存权限
		if (!AndPermission.hasPermissions(VideoPlayActivity.this, Permission.Group.STORAGE)) {
			PermissionHelper.requestStorage(VideoPlayActivity.this, new PermissionHelper.PermissionCallback() {
				@Override
				public void onGranted() {
					saveVideoToAlbum(pos);
				}

				@Override
				public String getRationale() {
					return "保存视频到相册需要使用存储权限，请您授予该权限";
				}

				@Override
				public void onDenied() {
				}

				@Override
				public String getDeniedMessage() {
					return "保存视频失败，保存视频需要 [存储] 权限";
				}
			});
		} else {
			saveVideoToAlbum(pos);
		}
	}

	/**
	 * A running download is paused before a new one starts, so only the latest request reports to
	 * the listener. The single listener is reused, and the false in setPath marks the path as a
	 * file rather than a folder.
	 */
	private void downloadVideo(@NonNull RingData videoData, String path) {
		if (downloadTask != null) {
			FileDownloader.getImpl().pause(downloadTask.getId());
		}

		if (downloadListener == null) {
			downloadListener = new DownloadProgressListener(this);
		}
		downloadTask = FileDownloader.getImpl().create(videoData.getVideoUrl())
				.setPath(path, false)
				.setCallbackProgressTimes(300)
				.setMinIntervalUpdateSpeed(400)
				.setListener(downloadListener);
		downloadTask.start();
		progressText.setText("设置中...");
		showLoading();
	}

	/**
	 * Needs a list that reports more data and the "load_more" intent flag. Results are handled by
	 * the list-data observer attached in onCreate, which filters by list id.
	 */
	private void loadMoreData() {
		if (playList == null || !playList.hasMoreData()) {
			return;
		}

		if (!loadMoreEnabled) {
			return;
		}

		playList.retrieveData();
	}

	/**
	 * The launcher is created once and kept, so onActivityResult can forward results to it. It is
	 * shown even when no item is current, while the event is logged only for a real item.
	 */
	private void showCallShowDialog() {
		RingData cur = getCurrentRingData();
		if (cur != null) {
			StatisticsHelper.logVideoEvent(cur.rid, 6, "&from=" + fromSource);
		}
		if (previewLauncher == null) {
			previewLauncher = new CallShowPickerDialog();
		}
		previewLauncher.show(this, cur);
	}

	/**
	 * The position is an adapter position, but playback is keyed by the holder's list position.
	 * Settling again on the page already playing does nothing. Reaching the load-more holder stops
	 * playback and sets NO_POSITION; for example, going from item 3 to the loader and back plays
	 * item 3 again, because 3 differs from -2.
	 */
	private void setCurrentPlayItem(int position) {
		if (position < 0 || playList == null || position >= playList.size()) {
			return;
		}

		RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
		Logger.debug(TAG, "setCurrentPlayItem: " + position + ", vh: " + vh);
		if (vh instanceof VideoPlayPagerAdapter.VideoPageHolder) {
			VideoPlayPagerAdapter.VideoPageHolder holder = (VideoPlayPagerAdapter.VideoPageHolder) vh;
			int pos = holder.getListPosition();
			if (pos != lastPlayedPos) {
				currentPos = pos;
				lastPlayedPos = pos;
				RingData data = (RingData) playList.get(pos);
				currentHolder = holder;
				if (data != null) {
					videoPlayer.play(data, holder);
					if (ringtoneHelper != null) {
						ringtoneHelper.onItemChanged();
					}
				}
			}
		} else if (vh instanceof VideoPlayPagerAdapter.LoadMoreHolder) {
			videoPlayer.stop();
			lastPlayedPos = NO_POSITION;
		}
	}

	/**
	 * true sets the item as call show, using fromSource as the source when it contains "fun" and
	 * the list id otherwise; false sets it as a ringtone with fixed arguments 1 and 0.
	 */
	private void applyAsRingtone(boolean forCallShow) {
		RingData data = getCurrentRingData();
		if (data != null) {
			if (forCallShow) {
				String fromId =
						fromSource.contains("fun") ? fromSource : playList.getListId();
				CallShowSetter.set(this, data, fromId);
			} else {
				RingtoneSetter.setRingtone(this, data, playList.getListId(), 1,
						0);
			}
		}
	}

	/**
	 * Logs the voice state each time, but while a dialog is still showing it opens no second one.
	 * Confirming and picking the auto mode both switch the player to auto mode.
	 */
	private void showWallpaperDialog() {
		MobclickAgent
				.onEvent(this, "set_wallpaper_service_success", WallpaperUtil.isVoiceOff(this) ? "off" : "on");
		if (wallpaperDialog != null && wallpaperDialog.isShowing()) {
			return;
		}
		wallpaperDialog = new WallpaperSettingDialog(this);
		wallpaperDialog.setListener(new WallpaperSettingDialog.Listener() {
			@Override
			public void onConfirm() {
				videoPlayer.setAutoMode(true);
			}

			@Override
			public void onModeSelected(String mode) {
				if (videoPlayer == null) {
					return;
				}
				videoPlayer.setAutoMode("wp_video_mode_auto".equals(mode));
			}
		});
		wallpaperDialog.show();
		wallpaperDialog.setOnCancelListener(dialog -> onWallpaperDialogCancel(dialog));
	}

	/**
	 * Ignores positions outside the list; the helper is created here only if onCreate has not
	 * already made one.
	 */
	private void showRingPopup(int position) {
		if (position < 0 || position >= playList.size()) {
			return;
		}

		RingData ring = (RingData) playList.get(position);
		if (ring != null) {
			if (callShowHelper == null) {
				callShowHelper = new CallShowHelper(VideoPlayActivity.this);
			}
			callShowHelper.show(ring);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside touch, so the user has to choose between
	 * opening the app's settings page and cancelling.
	 */
	private void showPermissionDeniedDialog(String permissionName) {
		Dialog permissionDialog = new CustomAlertDialog.Builder(this)
				.setTitle("权限申请").setMessage("在设置-应用-" + this.getResources().
						getString(com.qq.e.R.string.app_name) + "-权限中开启" +
						permissionName + "权限，以正常使用" + this.getResources()
						.getString(com.qq.e.R.string.app_name) + "功能").setPositiveButton
						("去开启", new DialogInterface
						.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings
								.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", CommonUtils
								.getProductName(), null));
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		permissionDialog.setCancelable(false);
		permissionDialog.setCanceledOnTouchOutside(false);
		permissionDialog.show();
	}

	/**
	 * For the user's favorite list, leftover removals are taken out of the shared list, and
	 * RESULT_CHANGED is set only if there were any. Every other list always returns RESULT_CHANGED
	 * with currentPos as "select_pos". The player is told before super.finish runs.
	 */
	@Override
	public void finish() {
		Intent returnIntent = new Intent();
		if (playList != null &&
				playList.getListType() == ListType.LIST_TYPE.list_user_video_fav) {
			if (!removedFavorites.isEmpty()) {
				((DataList) playList).removeRings(removedFavorites);

				setResult(RESULT_CHANGED, returnIntent);
			}
		} else {
			returnIntent.putExtra("select_pos", currentPos);

			setResult(RESULT_CHANGED, returnIntent);
		}

		if (videoPlayer != null) {
			videoPlayer.onFinish();
		}

		super.finish();
	}

	/**
	 * Every result is passed to the call-show launcher first. For request code 101, a running live
	 * wallpaper service counts as success and opens the wallpaper dialog; otherwise a failure
	 * event is logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(TAG, "onActivityResult: " + requestCode + " , result code: " + resultCode);
		if (previewLauncher != null) {
			previewLauncher.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == 101) {
			if (WallpaperUtil.isWallpaperRunning(this, LiveWallpaperService.class.getName())) {
				RingData ring = getCurrentRingData();
				if (ring != null) {
					StatisticsHelper.logVideoEvent(ring.rid, 5, "&from=" + fromSource);
				}
				showWallpaperDialog();
			} else {
				MobclickAgent.onEvent(this, "set_wallpaper_service_fail");
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Screen values are refreshed before the player reacts to the new configuration.
		ScreenUtil.refresh();
		if (videoPlayer != null) {
			videoPlayer.onConfigurationChanged();
		}
	}

	/**
	 * Window flags are set before super.onCreate and setContentView. The list observer is attached
	 * before readIntentData, which may already request more data. The player and ringtoneHelper
	 * must exist before initView and scrollToInitialPosition, which use them.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager
					.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);

		ringtoneHelper = new RingtoneHelper(this);

		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, dataUpdateListener);

		readIntentData();
		videoPlayer = new VideoPlayer(this);
		videoPlayer.setFrom(this.fromSource);
		callShowHelper = new CallShowHelper(VideoPlayActivity.this);
		initView();
		pauseRingtonePlayback();
		scrollToInitialPosition();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the shared list slot so a later screen does not pick up this list.
		RingDDApp.getInstance().putData("video_list", null);

		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, dataUpdateListener);

		if (callShowHelper != null) {
			callShowHelper.release();
		}
		if (videoPlayer != null) {
			videoPlayer.release();
		}

		if (saveVideoTask != null) {
			saveVideoTask.release();
			saveVideoTask = null;
		}

		if (ringtoneHelper != null) {
			ringtoneHelper.release(this);
			ringtoneHelper = null;
		}

		// Pauses any running download; its listener holds this activity only weakly, so a late
		// callback finds nothing to update.
		if (downloadTask != null) {
			FileDownloader.getImpl().pause(downloadTask.getId());
		}

		if (previewLauncher != null) {
			previewLauncher.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in order: first the call-show helper, then the overlay, which swallows
		// back while a save or download runs, then an open more-panel, which is closed; only after
		// that does the default back run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (callShowHelper != null && callShowHelper.onBackPressed()) {
				return true;
			}
			// 正在下载视频，不能直接返回
			if (progressView.getVisibility() == View.VISIBLE) {
				return true;
			}
			if (adapter != null && adapter.isMorePanelOpen()) {
				adapter.setMorePanelOpen(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
		if (callShowHelper != null) {
			callShowHelper.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (callShowHelper != null) {
			callShowHelper.onResume();
		}
		if (videoPlayer != null) {
			videoPlayer.resume();
		}
	}

	/**
	 * Hides the overlay first, because every wallpaper path ends here. The path is stored under
	 * "wp_data" for the wallpaper service. If that service is not running, the live wallpaper
	 * chooser opens instead of the dialog.
	 */
	public void setLiveWallpaper(String videoPath) {
		Logger.debug(TAG, "wallpaper video path - " + videoPath);
		hideLoading();
		if (StringUtils.isEmpty(videoPath)) {
			return;
		}

		WallpaperUtil.saveString(this, "wp_data", videoPath);

		if (!WallpaperUtil.isWallpaperRunning(this, LiveWallpaperService.class.getName())) {
			WallpaperUtil
					.openLiveWallpaperChooser(this, getPackageName(), LiveWallpaperService.class.getName());
		} else {
			RingData ring = getCurrentRingData();
			if (ring != null) {
				StatisticsHelper.logVideoEvent(ring.rid, 5, "&from=" + fromSource);
			}
			showWallpaperDialog();
		}
	}

	/**
	 * Ignores updates for any other list id. Type 0 redraws the whole adapter, types 1, 2 and 4
	 * show a fetch-failed toast, and all other types are ignored.
	 */
	private ListDataObserver dataUpdateListener = new ListDataObserver() {
		@Override
		public void onDataUpdate(DDList list, int type) {
			if (list == null || playList == null || !list.getListId().equals(playList.getListId
					())) {
				return;
			}
			Logger.debug(TAG, "onDataUpdate in, id:" + playList.getListId());
			switch (type) {
				case 0:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;

				case 1:
				case 2:
				case 4:
					ToastUtils.show("获取失败");
					break;
				default:
					break;
			}
		}
	};
}
