/*
 * Binds a ListView of rings that can be interleaved with feed ad rows, and expands only the row of
 * the playing ring into a panel of action buttons, tags and optional inline video. Once feed ads
 * are enabled, adapter positions and ringList indexes differ, so toDataPosition and
 * toAdjustedPosition convert between them, and adMap caches the ad bound to each ad slot. Player
 * events reach playStatusListener, which recomputes selectedPosition and refreshes the rows, while
 * a Timer task pushes play progress into the expanded row's circular bar. The cailing button
 * starts a carrier-specific chain of asynchronous checks and orders that share selectedRing, two
 * progress dialogs and observer notifications. onResume and onPause attach and detach the
 * observers and the timer, and are meant to be called in pairs.
 */
package com.soldaren.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.HttpJsonRes;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.charge.ChargeRingtoneHelper;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.cailing.CailingConfirmDialog;
import com.soldaren.ui.cailing.CailingInfoDialog;
import com.soldaren.ui.cailing.CailingLoginDialog;
import com.soldaren.ui.cailing.CailingOrderDialog;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.sheet.FavoriteSheetDialog;
import com.soldaren.ui.sheet.SheetTagManager;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.ui.wallpaper.WallpaperPreviewActivity;
import com.soldaren.util.AdStatsUtils;
import com.soldaren.util.ListNavigator;
import com.soldaren.util.ChildAppDownloadTask;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PermissionUtil;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.CallShowSetter;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.StringUtils;
import com.soldaren.util.RingTransfer;
import com.soldaren.util.VerticalCenterImageSpan;
import com.soldaren.util.cmcc.CmccCailingManager;
import com.soldaren.util.ctcc.CtccCailingManager;
import com.soldaren.util.cucc.CuccCailingManager;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.MyButton;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.listvideo.ListVideoManager;
import com.soldaren.util.widget.listvideo.PlayWindow;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.CarrierUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import com.soldaren.ringtone.kernel.Logger;
import app.feed.ad.FeedAdManager;
import app.feed.ad.AdResponse.AdInfo;
import com.soldaren.data.list.DataList;
import com.soldaren.core.data.DataManager;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import core.lib.app.listener.CailingObserver;
import app.lib.module.listener.FeedAdListener;
import com.soldaren.core.listener.PlayStatusObserver;
import core.lib.app.listener.RingChangeObserver;
import com.soldaren.core.observers.UserCenterObserver;
import com.soldaren.core.observers.VipListener;
import com.soldaren.util.StatisticsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Adapter positions count ad rows, but selectedPosition, getSelectedRing and the click handlers
 * index ringList directly. New code that reads a row from an adapter position must convert it with
 * toDataPosition first.
 */
public class RingListAdapter extends BaseListAdapter implements PlayWindow {
	private static final String TAG = "RingListAdapter";

	/**
	 * Every cailing step shares this dialog. showProgressDialog creates it only when it is null,
	 * and dismissProgressDialog sets it back to null, so nested shows reuse one dialog and keep
	 * its first message.
	 */
	private ProgressDialog progressDialog; // 进度条dialog
	/**
	 * Only the user-status check in checkCmccVip shows this dialog. It is kept apart from
	 * progressDialog so the two can be dismissed independently.
	 */
	private ProgressDialog userInfoDialog;
	/**
	 * setFeedAdView returns early while this is true, so ad rows keep their current content during
	 * refreshes driven by the player.
	 */
	private boolean refreshByPlayStatus; // 因为播放状态变化导致的刷新。即只是刷新状态，数据不变
	private String currentUid; // 当前用户的uid
	private ChargeRingtoneHelper chargeManager;
	/**
	 * Backs isForeground and setForeground from PlayWindow; the adapter itself only stores and
	 * returns it.
	 */
	private boolean adPending;
	/**
	 * View type values must stay within 0 to getViewTypeCount() - 1, which is 0 to 4, because
	 * ListView uses them as indexes into its recycle bins.
	 */
	final private int TYPE_RING = 0;       // 普通的铃声列表item
	final private int TYPE_BAIDU_AD = 1;   // 百度信息流广告
	final private int TYPE_GDT_AD = 2;     // 广点通信息流广告
	final private int TYPE_TOUTIAO_AD = 3; // 头条广告
	final private int TYPE_MELNODEX_AD = 4;  // 自身的广告类型
	/**
	 * An index into ringList, not an adapter position. findPlayingPosition and setSelectedPosition
	 * set it, and a confirmed delete resets it to -1.
	 */
	int selectedPosition = -1; // 当前正在播放的铃声
	Context context;
	private LayoutInflater inflater;
	DDList ringList;
	private boolean isPlaying;
	private FavoriteSheetDialog collectDialog;
	/**
	 * Only cailingClickListener sets this. The asynchronous carrier checks read it later, so it
	 * names the ring that was selected when the cailing button was pressed.
	 */
	private RingData selectedRing;
	private Timer timer;
	private boolean isConcernList; // 当前ringList数据是关注铃声的数据
	private boolean isFavoriteList;
	private boolean isPlayHistoryList;

	// 信息流广告变量
	private boolean feedAdEnabled; // 该模块的广告是否开启
	/**
	 * feedAdGap and feedAdStartPos are read from ServerConfig in onResume, with defaults 9 and 6,
	 * and every position conversion uses them. getCount shows a worked example.
	 */
	private int feedAdGap; // 广告间隔
	private int feedAdStartPos; // 从多少位置开始显示
	/**
	 * Keyed by the adapter position of an ad slot. getItemViewType fills and replaces entries
	 * lazily while rows are laid out.
	 */
	private SparseArray<FeedAdManager.FeedAdItem> adMap;
	/**
	 * Receives the expanded row's progress bar from bindRingItem and the playing flag from
	 * playStatusListener. It is null while the timer is stopped.
	 */
	private ProgressUpdateTask timerTask;
	private ListType.LIST_TYPE listType;
	private Handler handler;
	/**
	 * True only between a refresh caused by an ad load and the handler message that clears it.
	 */
	private boolean adJustRefreshed; // 刚刚刷新过广告
	/**
	 * acceptsRing needs this to read the visible range, and it answers false until setListView has
	 * been called.
	 */
	private ListView listView;
	/**
	 * Makes onResume idempotent, so the observers and the timer are not attached or scheduled
	 * twice before onPause.
	 */
	private boolean started;
	// 信息流广告变量结束
	private RingListSheetGroup feedAdController;

	private FeedAdListener feedAdListener = new FeedAdListener() {
		@Override
		public void onFeedAdLoaded(int type) {
			// Only load types 1 and 2 refresh the rows; other types, and loads that arrive before
			// any list is set, are ignored.
			if ((type == 1 || type == 2) && ringList != null) {
				Logger.i(TAG, "onAdSuccess, listid:"+ringList.getListId());
				// While this flag is set, ad rows are rebound without calling recordShow(), so the
				// refresh caused by an ad load does not count another show. A posted message
				// clears it.
				adJustRefreshed = true;
				notifyDataSetChanged();
				handler.post(new Runnable() {
					@Override
					public void run() {
						adJustRefreshed = false;
					}
				});
			}
		}
	};

    /**
     * Each callback compares list ids and ignores events for other lists, so several adapters can
     * stay attached to the same observer type at once.
     */
    private PlayStatusObserver playStatusListener = new PlayStatusObserver() {
		@Override
		public void onSetPlay(String listId, int position) {
			if (ringList == null || !ringList.getListId().equals(listId)) {
				return;
			}

			Logger.d(TAG, "onSetPlay, listid:"+listId);
			isPlaying = true;

			// The reported index is remapped, because in random mode the player's index may not
			// match this list's order; see findPlayingPosition.
			selectedPosition = findPlayingPosition(position);
            if (timerTask != null) {
                timerTask.setPlaying(true);
            }

			// Marks the coming rebind as status-only, so setFeedAdView leaves ad rows alone. The
			// flag is cleared in a message posted to the handler, not right after the call, so
			// rows bound before that message runs still see it set.
			refreshByPlayStatus = true;
			notifyDataSetChanged();
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshByPlayStatus = false;
				}
			});
		}

		@Override
		public void onCancelPlay(String listId, int position) {
			if (ringList == null || !ringList.getListId().equals(listId)) {
				return;
			}
			Logger.d(TAG, "onCanclePlay, listId:"+listId);
			isPlaying = false;
			if (timerTask != null) {
				timerTask.setPlaying(false);
			}
			// Unlike onSetPlay, this clears isPlaying, so bindRingItem collapses the row even
			// though selectedPosition still points at it.
			selectedPosition = findPlayingPosition(position);
			refreshByPlayStatus = true;
			notifyDataSetChanged();
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshByPlayStatus = false;
				}
			});
		}

		@Override
		public void onStatusChange(String listId, int position, int status) {
			if (ringList == null || !ringList.getListId().equals(listId)) {
				return;
			}
			// Status changes only rebind. selectedPosition and isPlaying keep their values, and
			// bindRingItem reads the new status straight from the PlayerService.
			Logger.d(TAG, "onStatusChange, listid:"+listId+", status:"+status);
			refreshByPlayStatus = true;
			notifyDataSetChanged();
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshByPlayStatus = false;
				}
			});
		}

		@Override
		public void onPlayModeChange(PlayerService.PlayMode mode) {

		}
	};

	/**
	 * new Handler() binds to the looper of the constructing thread, and every posted flag reset in
	 * this adapter runs on that looper.
	 */
	public RingListAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(context);
		adMap = new SparseArray<>();
		handler = new Handler();
    }

    /**
     * Status 3 resumes the current ring; any other status restarts it with replay. Nothing happens
     * while the service is not bound.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService ps = PlayerManager.getInstance().getService();
			if (ps == null) {
				return;
			}
			if (ps.getStatus() == 3) {
				ps.resume();
			} else {
				ps.replay();
			}
		}
	};

	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService ps = PlayerManager.getInstance().getService();
			if (ps == null) {
				return;
			}
			ps.pause();
		}
	};

	/**
	 * Replays ringList through playList, starting from selectedPosition.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService ps = PlayerManager.getInstance().getService();
			if (ps != null) {
				ps.playList(ringList,
						selectedPosition);
			}
		}
	};

    /**
     * Starts the cailing chain. Without a stored phone number or a login, requestCailingPhone("")
     * asks for a number first. Otherwise the device's carrier picks the flow: orderByCarrier for
     * Carrier.ct and Carrier.cu, and for Carrier.cm either toSetCailing directly or checkCmccVip,
     * which refreshes the user's status first. Other carriers do nothing.
     */
    private View.OnClickListener cailingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			Logger.d(TAG, "RingtoneMelnodex: click Cailing button!");
			// Stored in selectedRing for the later asynchronous steps, which read that field
			// instead of looking up the position again.
			selectedRing = (RingData) ringList.get(selectedPosition);
			UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();
			String phoneNum = userInfo.getPhoneNum();
			if (TextUtils.isEmpty(phoneNum) || !userInfo.isLogin()) {
				// 需要请求用户手机号
				requestCailingPhone("");
			} else {
				// 用户已有手机号，则根据手机号进行设置
				CommonUtils.Carrier type = CommonUtils.getServiceProvider();
				switch (type) {
					case ct:
						orderByCarrier(phoneNum, CommonUtils.Carrier.ct);
						break;
					case cu:
						orderByCarrier(phoneNum, CommonUtils.Carrier.cu);
						break;
					case cm:
						// In SDK mode an initialised manager is enough. Otherwise the user must
						// also have a bound phone and an open cailing service before the status
						// check is skipped. Example: non-SDK mode, initialised, phone bound but
						// cailing closed goes to checkCmccVip.
						if (CmccCailingManager.getInstance().isSdkMode()) {
							if (CmccCailingManager.getInstance().isInited()) {
								toSetCailing();
							} else {
								checkCmccVip("");
							}
						} else {
							if (CmccCailingManager.getInstance().isInited()) {
								if (DataManager.getUserInfoMgr().isPhoneBound() && DataManager.getUserInfoMgr().isCailingOpen()) {
									toSetCailing();
								} else {
									checkCmccVip("");
								}
							} else {
								checkCmccVip("");
							}
						}
						break;
					default:
						break;
				}
			}
        }
    };

	private View.OnClickListener shareClickListener = null;
	private View.OnClickListener videoClickListener = null;
	private RingItemClickBinder itemClickBinder;

	{
		shareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "RingtoneMelnodex: click share button!");
				RingData ringData = (RingData) ringList.get(selectedPosition);
				RingTransfer.getInstance().shareRing((Activity) context,
						ringData, ringList.getListId());
			}
		};

		videoClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Logger.d(TAG, "RingtoneMelnodex: click video button!");
				if (selectedPosition >= 0) {
					RingData ringData = (RingData) ringList.get(selectedPosition);
					// A binder set through setItemClickBinder can take over the click. The default
					// navigation below runs only when the binder returns false.
					if (itemClickBinder != null && itemClickBinder.handleVideoClick(ringData)) {
						return;
					}
					// With no video URL, this opens the related-video list for this ring. With a
					// URL, it opens the player on a related-video DataList headed by this ring,
					// handed over through the app-wide data store under "video_list".
					if (ringData == null || StringUtils.isEmpty(ringData.vurl)) {
						Intent intent = new Intent(RingDDApp.getContext(), RingListActivity.class);
						intent.putExtra("list_id", "ring_related_video");
						intent.putExtra("rid", ringData.rid);
						intent.putExtra("title", "相关视频");
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(RingDDApp.getContext(), VideoPlayActivity.class);
						intent.putExtra("from", "ring_related");
						intent.putExtra("from_userpage", false);
						// The server flag video_watch_filter is passed into the DataList as its
						// watch mode.
						boolean watchMode = ServerConfig.getInstance().getBoolean("video_watch_filter");
						DataList dataList = new DataList(ListType.LIST_TYPE.list_ring_related_video, ringData.rid, false, false, watchMode);
						dataList.setHeadRing(ringData);
						RingDDApp.getInstance().putData("video_list", dataList);
						context.startActivity(intent);
					}
					// 统计
					String logParams = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType();
					// Action code 23 is logged after either navigation.
					StatisticsHelper.logRingAction(ringData.rid, 23, logParams);
				}
			}
		};
	}

	private View.OnClickListener wallpaperClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// getSelectedRing returns null when nothing is selected or the slot holds no RingData,
			// and either case ends the click here.
			RingData ringData = getSelectedRing();
			if(context == null || ringData == null) {
				return;
			}
			WallpaperPreviewActivity.start(context, ringData);

			String logParams = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&tuid=" + ringData.uid;
			StatisticsHelper.logRingAction(ringData.rid, 26, logParams);
		}
	};

	private View.OnClickListener setRingClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			RingData ringData = getSelectedRing();
			// RingSetDialog needs an Activity, so a plain Context also ends the click.
			if (!(context instanceof Activity) || ringData == null) {
				return;
			}
			PlayerService ps = PlayerManager.getInstance().getService();
			// Playback is paused before the dialog opens, but only when the service reports status
			// 2.
			if (ps != null && ps.getStatus() == 2) {
				ps.pause();
			}
			new com.soldaren.ui.settings.RingSetDialog((Activity) context,
					ringData, ringList != null ? ringList.getListId() : "").show();

			String logParams = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&tuid=" + ringData.uid;
			StatisticsHelper.logRingAction(ringData.rid, 27, logParams);
		}
	};

	private View.OnClickListener chargeClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			RingData ringData = getSelectedRing();
			if (!(context instanceof Activity) || ringData == null) {
				return;
			}
			// The helper is created on first use and reused for later charge clicks.
			if(chargeManager == null){
				chargeManager = new ChargeRingtoneHelper(context);
			}
			// Prefers the MP3 URL, then a downloaded local file. With neither, only a toast is
			// shown, but the action is still logged below.
			if(ringData.hasMP3Url()){
                chargeManager.showChargeDialog(ringData.getPlayMp3Url(), ringData.rid, ringData.name, ringList.getListId());
			}else if(!TextUtils.isEmpty(ringData.localPath)){
                chargeManager.showChargeDialog(ringData.localPath, ringData.rid, ringData.name, ringList.getListId());
			}else{
				ToastUtils.showToast("获取铃声文件出错");
			}

			String logParams = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&tuid=" + ringData.uid;
			StatisticsHelper.logRingAction(ringData.rid, 27, logParams);
		}
	};

	private View.OnClickListener userPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts only when a row is selected and its ring has a non-empty uid.
			if (selectedPosition >= 0) {
				RingData ringData = (RingData) ringList.get(selectedPosition);

				if (ringData != null && !StringUtils.isEmpty(ringData.uid)) {
					UserMainPageV2Activity.start(context, ringData.uid);

					String logParams = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&tuid=" + ringData.uid;
					StatisticsHelper.logRingAction(ringData.rid, 14, logParams);
				}
			}
		}
	};

	private View.OnClickListener addToSheetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Users who are not logged in are sent to the login screen instead.
			if (DataManager.getUserInfoMgr().isLogin()) {
				if (selectedPosition >= 0) {
					final RingData ringData = getSelectedRing();
					// collectDialog is built once and shared with likeClickListener. Its favourite
					// flag and list id therefore come from whichever list was set when it was
					// first built.
					if (collectDialog == null){
						collectDialog = new FavoriteSheetDialog(context, !isFavoriteList, ringList == null ? "" : ringList.getListId()).setOnCollectListener(new FavoriteSheetDialog.OnCollectListener() {
							@Override
							public void onCollected(List<RingData> rings) {
								if ( rings != null && !rings.isEmpty()) {
									RingData inputRing = rings.get(0);
									addToFavorite(inputRing);
								}
							}
						});
					}
					if (ringData != null) {
						collectDialog.setRing(ringData).show();
					}
				}
			} else {
				// 如果没有登录，提示登录
				context.startActivity(new Intent(
						context, UserLoginActivity.class));
			}
		}
	};

	private View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects selectedPosition to index a ring. The whole list is stored in the app data
			// store under current_list for CommentActivity to read.
			RingData ringData = (RingData) ringList
					.get(selectedPosition);
			Intent intent = new Intent(
					RingDDApp.getContext(),
					CommentActivity.class);
			intent.putExtra("tuid", ringData.uid);
			intent.putExtra("name", ringData.name);
			intent.putExtra("rid", ringData.rid);
			intent.putExtra("sheetIds", ringData.sheetIds);
			intent.putExtra("ringurl", ringData.getPlayHighAACUrl());
			RingDDApp.getInstance().putData("current_list", ringList);
			context.startActivity(intent);

			String logParams = "&from=" + ringList.getListId()
					 + "&listType="
					+ ringList.getListType() + "&tuid=" + ringData.uid;
			StatisticsHelper.logRingAction(ringData.rid, 15, logParams);
		}
	};

	/**
	 * Opens the same screen with the same extras as the comment button, but is logged as action
	 * 25. It resolves the ring through getSelectedRing, so an empty selection does nothing.
	 */
	private View.OnClickListener sheetTagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RingData ringData = getSelectedRing();
			if ( ringData == null) {
				return;
			}
			Intent intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
			intent.putExtra("tuid", ringData.uid);
			intent.putExtra("name", ringData.name);
			intent.putExtra("rid", ringData.rid);
			intent.putExtra("sheetIds", ringData.sheetIds);
			intent.putExtra("ringurl", ringData.getPlayHighAACUrl());
			RingDDApp.getInstance().putData("current_list", ringList);
			context.startActivity(intent);

			String logParams = "&from=" + ringList.getListId()
					+ "&listType=" + ringList.getListType() + "&tuid=" + ringData.uid;
			StatisticsHelper.logRingAction(ringData.rid, 25, logParams);
		}
	};

	private View.OnClickListener lyricClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RingData ringData = (RingData) ringList
					.get(selectedPosition);
			Intent intent = new Intent(
					RingDDApp.getContext(),
					CommentActivity.class);
			intent.putExtra("tuid", ringData.uid);
			intent.putExtra("name", ringData.name);
			intent.putExtra("rid", ringData.rid);
			intent.putExtra("sheetIds", ringData.sheetIds);
			intent.putExtra("ringurl", ringData.getPlayHighAACUrl());
			// fromlyric is the only extra that differs from the comment button's intent.
			intent.putExtra("fromlyric", true);
			RingDDApp.getInstance().putData("current_list", ringList);
			context.startActivity(intent);

			String logParams = "&from=" + ringList.getListId()
					 + "&listType="
					+ ringList.getListType() + "&tuid=" + ringData.uid;
			StatisticsHelper.logRingAction(ringData.rid, 22, logParams);
		}
	};


	private View.OnClickListener applyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.d(TAG, "RingtoneMelnodex: CategoryScene: click apply button!");
			RingData ringData = (RingData) ringList.get(selectedPosition);
			if (ringData == null) {
				return;
			}

			CallShowSetter.setRing(context, ringData, ringList.getListId(), true);
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The confirmation dialog opens only for a selection inside the list;
			// deleteDialogListener performs the removal.
			if (selectedPosition >= 0 && selectedPosition < ringList.size()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.hint)
						.setMessage(R.string.delete_ring_confirm)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.ok,
								deleteDialogListener)
						.setNegativeButton(R.string.cancel,
								deleteDialogListener).show();
			}
		}
	};

	private DialogInterface.OnClickListener deleteDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Without a bound player service, the positive button does nothing, including
					// the removal.
					PlayerService ps = PlayerManager.getInstance().getService();

					if (ps == null) {
						return;
					}

					RingData delRingData = (RingData) ringList.get(selectedPosition);

					if (delRingData == null) {
						break;
					}

					// 如果删除的铃声是正在播放的，先停止播放
					if (ps.getCurrentRid() == delRingData
							.getRid()) {
						ps.stop();
					}
					selectedPosition = -1; // 清除选中位置

					// 根据不同的列表，执行不同的删除操作
					if (listType.equals(ListType.LIST_TYPE.list_user_download)) {
						DataManager.getUserListMgr().removeRingFrom("download_ring_list", delRingData);
					} else if (listType.equals(ListType.LIST_TYPE.list_user_favorite)) {
						DataManager.getUserListMgr().removeRingFrom("favorite_ring_list", delRingData);
					}
					notifyDataSetChanged();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};

	private View.OnClickListener likeClickListener =
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.d(TAG, "RingtoneMelnodex: click collect button!");

					RingData ringData = (RingData) ringList
							.get(selectedPosition);
					if (ringData == null) {
						return;
					}

					// Reuses the dialog shared with addToSheetClickListener. Action 0 is logged
					// each time the dialog opens, and addToFavorite logs 0 again when an add
					// succeeds.
					if (collectDialog == null){
						collectDialog = new FavoriteSheetDialog(context, !isFavoriteList, ringList == null ? "" : ringList.getListId()).setOnCollectListener(new FavoriteSheetDialog.OnCollectListener() {
							@Override
							public void onCollected(List<RingData> rings) {
								if ( rings != null && !rings.isEmpty()) {
									RingData inputRing = rings.get(0);
									addToFavorite(inputRing);
								}
							}
						});

					}
					collectDialog.setRing(ringData).show();
					// 统计
					StatisticsHelper.logRingAction(ringData.rid, 0, "");
				}
			};

	private final View.OnClickListener tagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			RingData ringData = getSelectedRing();
			if (ringData == null) {
				return;
			}
			// The tag labels map to fixed indexes 0, 1 and 2 of the ring's tag list, checked
			// against its size. Example: with two tags, a tag3 click returns without navigating.
			List<Long> tagIds = ringData.getTags();
			if (tagIds == null || tagIds.isEmpty()) {
				return;
			}
			long tagId;
			int id = ((TextView) view).getId();
			if (id == R.id.tag1) {
				tagId = tagIds.get(0);
			} else if (id == R.id.tag2 && tagIds.size() > 1) {
				tagId = tagIds.get(1);
			} else if (id == R.id.tag3 && tagIds.size() > 2) {
				tagId = tagIds.get(2);
			} else {
				return;
			}

			if (context != null) {
				ListNavigator.openTagPage(context, tagId, ringData.rid);
			}
		}
	};

	/**
	 * Sets a ring the user already has as the default cailing. On success it stores ctcid under
	 * DEFAULT_CAILING_ID and notifies ring-change observers with code 16; on failure it shows the
	 * server message. Both paths dismiss the progress dialog first.
	 */
	private void setDefaultCtccRing(final RingData ringData, String phoneNum) {
		Logger.d(TAG, "setDefaultCtccCailing, id:" + ringData.ctcid);

		CtccCailingManager ctccMgr = CtccCailingManager.getInstance();
		ctccMgr.setDefaultCailing(phoneNum, ringData.ctcid, new ApiCallback() {
			@Override
			public void onSuccess(CailingApiResult.BaseResult result) {
				dismissProgressDialog();
				new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！").setPositiveButton("确定", null).create().show();
				PrefsUtils.putString(context, "DEFAULT_CAILING_ID", ringData.ctcid);

				ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_RING_CHANGE,
						new ObserverManager.Caller<RingChangeObserver>() {
							@Override
							public void call() {
								observer.onRingChange(16, ringData);
							}
						});
				super.onSuccess(result);
			}

			@Override
			public void onFailure(CailingApiResult.BaseResult result) {
				dismissProgressDialog();
				Logger.d(TAG, "setDefaultCtccCailing, onFailure, "
						+ result.toString());

				new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
						.setMessage("设置未成功, 原因:" + result.getMessage()).setPositiveButton("确定", null).create().show();

				super.onFailure(result);
			}
		});
	}

	/**
	 * Queries the user's ring settings, takes the first entry whose timeType is "0", and passes
	 * whether one exists, plus its ring id, to setDefaultCuccRing. Example: settings with
	 * timeTypes "1" and "0" give true and the second entry's ringId. Only a RingSettingResult
	 * continues the chain.
	 */
	private void setDefaultRing(final String cailingId, final RingData ringData) {
		Logger.d(TAG, "设置默认铃音");
		CuccCailingManager.getInstance().queryRingSettings(new ApiCallback() {
			@Override
			public void onFailure(CailingApiResult.BaseResult result) {
				super.onFailure(result);
				dismissProgressDialog();
				Logger.e(TAG, "查询用户铃音设置失败");
				new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
						.setMessage("设置未成功, 原因:" + result.getMessage()).setPositiveButton("确定", null).create().show();
			}

			@Override
			public void onSuccess(CailingApiResult.BaseResult result) {
				super.onSuccess(result);
				// 查询用户铃音设置状态成功
				boolean noTimetype = false;
				String defCailingId = "";
				if (result != null && result instanceof CailingApiResult.RingSettingResult) {
					CailingApiResult.RingSettingResult _result = (CailingApiResult.RingSettingResult) result;
					if (_result.settings != null) {
						for (int i = 0; i < _result.settings.length; i++) {
							if (_result.settings[i].timeType.equals("0")) {
								noTimetype = true;
								defCailingId = _result.settings[i].ringId;
								break;
							}
						}
					}

					Logger.d(TAG, "是否有timetype=0的默认铃声：" + noTimetype);
					setDefaultCuccRing(noTimetype, defCailingId, cailingId,
							ringData);
				}
			}
		});
	}

	/**
	 * Binds one ad row. position is the adapter position; it keys adMap, and the serial number
	 * shown is position + 1. The three third-party types show the cached ad's text and image,
	 * falling back from the image URL to the icon URL, and pass both containers to registerView.
	 * TYPE_MELNODEX_AD binds the app's own ad or a fixed placeholder.
	 */
	private void setFeedAdView(final int position, View convertView, int type) {
		if (refreshByPlayStatus) {
			Logger.d(TAG, "setFeedAdView, mRefreshByPlayStatus is true, just return");
			return;
		}
		TextView tv_sn = (TextView) ViewFinder.find(convertView, R.id.sn);
		TextView tv_title = (TextView) ViewFinder.find(convertView, R.id.title);
		TextView tv_content = (TextView) ViewFinder.find(convertView, R.id.content);
		ImageView poster = (ImageView) ViewFinder.find(convertView, R.id.pic);
		ImageView ivAd = (ImageView) ViewFinder.find(convertView, R.id.ad_icon);
		ViewGroup adInfoContainer = (ViewGroup) ViewFinder.find(convertView, R.id.ad_container);
		ViewGroup feedAdContainer = (ViewGroup) ViewFinder.find(convertView, R.id.click_layout);


		tv_sn.setText(position + 1 + "");
		if (this.isConcernList) {
			tv_sn.setVisibility(View.INVISIBLE);
		} else {
			tv_sn.setVisibility(View.VISIBLE);
		}

		switch (type) {
			case TYPE_BAIDU_AD: {
				// If the cache has no entry here, the recycled row keeps its previous content.
				final FeedAdManager.FeedAdItem adItem  = adMap.get(position);
				if (adItem == null) {
					Logger.w(TAG, "type is baidu, ad is null");
					return;
				}
				// recordShow() is skipped during the refresh that an ad load itself triggered.
				if (!adJustRefreshed) {
					// This is the only place show counts are recorded, so each bind outside an
					// ad-load refresh counts as one show.
					adItem.recordShow();
				}

				// This type shows getDesc as the title and getTitle as the content, the reverse of
				// the other two types.
				tv_title.setText(adItem.getDesc());
				tv_content.setText(adItem.getTitle());
				ivAd.setVisibility(View.VISIBLE);
				ivAd.setImageResource(R.drawable.icon_baidu_ad);
				String imageUrl = StringUtils.isEmpty(adItem.getImageUrl()) ? adItem.getIconUrl() : adItem.getImageUrl();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, poster,
						ImageOptions.getInstance().whiteStretchOptions());
				adItem.registerView(adInfoContainer, feedAdContainer);

				// 百度则需要手动触发点击事件
				adInfoContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						adItem.onClick(view);
					}
				});
				break;
			}
			case TYPE_GDT_AD: {
				final FeedAdManager.FeedAdItem adItem = adMap.get(position);
				if (adItem == null) {
					Logger.w(TAG, "type is gdt, ad is null");
					return;
				}
				if (!adJustRefreshed) {
					adItem.recordShow();
				}

				tv_title.setText(adItem.getTitle());
				tv_content.setText(adItem.getDesc());
				ivAd.setVisibility(View.VISIBLE);
				ivAd.setImageResource(R.drawable.icon_gdt_ad);

				String imageUrl = StringUtils.isEmpty(adItem.getImageUrl()) ? adItem.getIconUrl() : adItem.getImageUrl();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, poster,
						ImageOptions.getInstance().whiteStretchOptions());
				adItem.registerView(adInfoContainer, feedAdContainer);
				break;
			}
			case TYPE_TOUTIAO_AD: {
				final FeedAdManager.FeedAdItem adItem = adMap.get(position);
				if (adItem == null) {
					Logger.w(TAG, "type is toutiao, ad is null");
					return;
				}
				if (!adJustRefreshed) {
					adItem.recordShow();
				}

				tv_title.setText(adItem.getTitle());
				tv_content.setText(adItem.getDesc());
				ivAd.setVisibility(View.VISIBLE);

				ivAd.setImageResource(R.drawable.icon_toutiao_ad);
				String imageUrl = StringUtils.isEmpty(adItem.getImageUrl()) ? adItem.getIconUrl() : adItem.getImageUrl();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, poster,
						ImageOptions.getInstance().whiteStretchOptions());
				adItem.registerView(adInfoContainer, feedAdContainer);
				break;
			}
			case TYPE_MELNODEX_AD: {
				ivAd.setVisibility(View.INVISIBLE);

				// 自身广告逻辑
				if (DataManager.getAdMgr().isAdDataReady()) {
					final AdInfo adInfo = DataManager.getAdMgr().getAdInfo();
					if (adInfo != null) {
						tv_title.setText(adInfo.appName);
						tv_content.setText(adInfo.desc);
						com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(adInfo.iconUrl, poster,
								ImageOptions.getInstance().melnodexOptions());
						adInfoContainer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("package", adInfo.packageName);
								map.put("app", adInfo.appName);
								AdStatsUtils.logAdClick(adInfo.packageName, AdStatsUtils.AdSource.feedad);
								// When server config app_install_mode equals "market", the app is
								// installed through a market; any other value downloads it
								// directly from downloadUrl.
								if (ServerConfig.getInstance().getString("app_install_mode").equals("market")) {
									AdStatsUtils.installFromMarket(adInfo.packageName, adInfo.downloadUrl, adInfo.appName);
								} else {
									AdStatsUtils.downloadApp(adInfo.downloadUrl, adInfo.appName);
								}
								MobclickAgent.onEvent(RingDDApp.getContext(),"melnodex_app_ad_click",map);
							}
						});
					} else {
						Logger.w(TAG, "type is melnodex ,ad is null");
					}
				} else {
					Logger.d(TAG, "检索广告数据尚未获取");
					tv_title.setText("儿歌多多");
					tv_content.setText("示例团队出品，最好的儿歌故事类应用");
					poster.setImageResource(R.drawable.child_story_logo);

					adInfoContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String packageName = "com.melnodex.child.story";
							String url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "erge_down_url");
							// No download starts when the online config has no URL or the package
							// is already installed.
							if (StringUtils.isEmpty(url) || CommonUtils.isAppInstalled(packageName)) {
								return;
							}
							ToastUtils.showToast("开始下载儿歌多多...");
							new ChildAppDownloadTask(context, url).execute();
						}
					});
				}
				break;
			}
		}
	}

	/**
	 * Fills the text, badges and counters of a ring row for a data position. Each badge is first
	 * set to GONE and then turned on from the ring's fields, because the view may be recycled from
	 * another ring.
	 */
	private void fillRingInfo(View view, int position) {
		RingData ringData = (RingData) ringList.get(position);
		// A null entry is reported to analytics, but binding still continues.
		if (ringData == null) {
			MobclickAgent.reportError(RingDDApp.getContext(), "setRingData error, "
					+ "pos:" + position + "listsize:" + ringList.size());
		}

		TextView tvSongName = (TextView) ViewFinder.find(view, R.id.item_song_name);
		TextView tvArtist = (TextView) ViewFinder.find(view,
				R.id.item_artist);
		TextView tvCutin = (TextView)ViewFinder.find(view, R.id.tv_duradion);
		TextView tvPlayTimes = (TextView)ViewFinder.find(view, R.id.tv_play_times);
		TextView tvCailing = (TextView)ViewFinder.find(view, R.id.iv_cailing);
		TextView tvHq = (TextView) ViewFinder.find(view, R.id.iv_hq);
		TextView tvVideo = (TextView) ViewFinder.find(view, R.id.iv_video);
		tvCailing.setVisibility(View.GONE);
		tvHq.setVisibility(View.GONE);
		TextView tvNew = (TextView) ViewFinder.find(view, R.id.iv_new);
		tvNew.setVisibility(View.GONE);
		tvVideo.setText("视频");
		tvVideo.setVisibility(View.GONE);
		String name = ringData.name;

		// 设置彩铃icon显示隐藏
		if (hasCailingPermission(ringData)) {
			tvCailing.setVisibility(View.VISIBLE);
		}

		// 设置高品质muiscUrl的icon显示隐藏
		if ("download_ring".equals(ringList.getListId())) {
			if (ringData.downQuality == 1) {
				tvHq.setVisibility(View.VISIBLE);
			}
		} else {
			if(isCidRingEnabled(ringData)) {
				tvHq.setVisibility(View.VISIBLE);
			}
		}

		// Concern lists show the upload time in two labels. If parsing fails, both labels keep
		// their previous text.
		if (isConcernList) {
			TextView tvUploadTime = (TextView) ViewFinder.find(view, R.id.tv_upload_time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(ringData.date);
				tvUploadTime.setText(DeviceUtils.formatTime(date));
				TextView tvUploadTime2 = (TextView) ViewFinder.find(view, R.id.upload_time);
				tvUploadTime2.setText(DeviceUtils.formatTime(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		ImageView ivCommentIcon = (ImageView) ViewFinder.find(view, R.id.iv_comment);
		ImageView ivCommentIcon2 = (ImageView) ViewFinder.find(view, R.id.iv_comment_small);
		TextView tvCommentNum = (TextView) ViewFinder.find(view, R.id.tv_comment_num);
		TextView tvCommentNum2 = (TextView) ViewFinder.find(view, R.id.tv_comment_num_small);
		TextView tvLyric = (TextView) ViewFinder.find(view, R.id.lyric);
		TextView tvSheet = (TextView) ViewFinder.find(view, R.id.ringSheet);
		ivCommentIcon.setOnClickListener(commentClickListener);
		tvCommentNum.setOnClickListener(commentClickListener);
		if (ringData.lyric == 1) {
			tvLyric.setVisibility(View.VISIBLE);
			tvLyric.setOnClickListener(lyricClickListener);
		} else {
			tvLyric.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(ringData.sheetIds)) {
			tvSheet.setVisibility(View.VISIBLE);
			tvSheet.setOnClickListener(sheetTagClickListener);
		} else {
			tvSheet.setVisibility(View.GONE);
		}
		// When there are comments, the count appears in both places. When there are none, the
		// large label shows a fixed caption and the small icon and count are hidden.
		if (ringData.commentNum > 0) {
			tvCommentNum.setText(ringData.commentNum + "");
			ivCommentIcon2.setVisibility(View.VISIBLE);
			tvCommentNum2.setVisibility(View.VISIBLE);
			tvCommentNum2.setText(DeviceUtils.formatCount(ringData.commentNum));
		} else {
			ivCommentIcon2.setVisibility(View.GONE);
			tvCommentNum2.setVisibility(View.GONE);
			tvCommentNum.setText("评论");
		}
		if (ringData.isNew != 0) {
			tvNew.setVisibility(android.view.View.VISIBLE);
		}

		if (!StringUtils.isEmpty(ringData.vurl)) {
			tvVideo.setVisibility(View.VISIBLE);
		}
		// The hot icon is drawn as an image span over the last of two appended spaces. Example:
		// name "abc" becomes "abc  " of length 5, and the span covers index 4 to 5.
		if (ringData.isHot != 0) {
			Drawable d = context.getResources().getDrawable(R.drawable.icon_hot);
			d.setBounds(0, 0,
					(int)context.getResources().getDimension(R.dimen.hot_icon_width), (int)context.getResources().getDimension(R.dimen.hot_icon_height));
			VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(d);
			SpannableString spanString = new SpannableString(name+ "  ");
			spanString.setSpan(imageSpan, spanString.length() - 1, spanString.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tvSongName.setText(spanString);
		} else {
			tvSongName.setText(name);
		}

		tvArtist.setText(ringData.artist);
		tvCutin.setText(CommonUtils.formatDuration(ringData.duration));
		// A zero duration keeps the label's space in the layout but hides its text.
		tvCutin.setVisibility(ringData.duration == 0 ? View.INVISIBLE :  View.VISIBLE);
		tvPlayTimes.setText(DeviceUtils.formatCount(ringData.playcnt));

		// 为收藏列表或下载列表的列表项显示下载完成图标
		if (listType.equals(ListType.LIST_TYPE.list_user_favorite)
				|| listType.equals(ListType.LIST_TYPE.list_user_download)) {

			ImageView downFinishImg = (ImageView) ViewFinder.find(view,
					R.id.iv_down_finish);
			if (FileUtils.fileExists(
					StoragePaths.getDirectory(2) + CommonUtils.getRingFileName(ringData) + ".aac")) {
				downFinishImg.setVisibility(View.VISIBLE);
			} else {
				downFinishImg.setVisibility(View.GONE);
			}
			ivCommentIcon2.setVisibility(View.GONE);
			tvCommentNum2.setVisibility(View.GONE);
			tvCommentNum.setText("评论");
			ivCommentIcon.setVisibility(View.VISIBLE);
			tvNew.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows up to three tag labels in place of the second layer. This happens only when
	 * SheetTagManager has loaded tags and the ring has at least one.
	 */
	private void bindSheetTags(View convertView, @android.support.annotation.NonNull RingData ringData) {
		View tagGroup = ViewFinder.find(convertView, R.id.tagGroup);
		View secondLayer = ViewFinder.find(convertView, R.id.ringitem_secondlayer);
		List<Long> tagIds = ringData.getTags();
		if (SheetTagManager.getInstance().isLoaded() && tagIds != null && !tagIds.isEmpty()) {
			tagGroup.setVisibility(View.VISIBLE);
			secondLayer.setVisibility(View.GONE);
			TextView tvTags[] = new TextView[3];
			tvTags[0] = (TextView) ViewFinder.find(convertView, R.id.tag1);
			tvTags[1] = (TextView) ViewFinder.find(convertView, R.id.tag2);
			tvTags[2] = (TextView) ViewFinder.find(convertView, R.id.tag3);
			// Every label is hidden and wired first, so a recycled row loses the tags of its
			// previous ring.
			for (TextView tv : tvTags) {
				tv.setVisibility(View.GONE);
				tv.setOnClickListener(tagClickListener);
			}
			// At most three tags are considered. Example: tags a, b, c, d fill tag1 to tag3, and d
			// is ignored.
			for (int i = 0; i < tagIds.size() && i < 3; i++) {
				SheetTag sheetTag = SheetTagManager.getInstance().getTag(tagIds.get(i));
				// Tags unknown to SheetTagManager stay hidden, so a shown label may not line up with
				// its index in the ring's tag list.
				if (sheetTag != null) {
					tvTags[i].setVisibility(View.VISIBLE);
					tvTags[i].setText(sheetTag.getName());
				}
			}
		} else{
			tagGroup.setVisibility(View.GONE);
			secondLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds a ring row at an adapter position. The row expands only when the player's current list
	 * id matches this list, the row is the playing one, and isPlaying is set. Otherwise it
	 * collapses to a serial number with every action button hidden. Positions that map outside
	 * ringList leave the view untouched.
	 */
	private void bindRingItem(int position, View convertView) {
		int dataPosition = toDataPosition(position);
		if (dataPosition < 0 || dataPosition >= ringList.size()) {
			return;
		}
		fillRingInfo(convertView, dataPosition);
		bindFeedItem(convertView, dataPosition);

		ProgressBar horizontalProgressBar = (ProgressBar) ViewFinder.find(convertView,
				R.id.ringitem_download_progress);
		ProgressBar playProgressBar = (CircleProgressBar)ViewFinder.find(convertView,
				R.id.play_progress_bar);
		TextView serialNumberView = (TextView) ViewFinder.find(convertView,
				R.id.ringitem_serial_number);

		// 如果是关注的列表，则显示查看用户主页的信息
		if (isConcernList) {
			serialNumberView.setVisibility(View.INVISIBLE);
			ImageView ivUserHead = (ImageView) ViewFinder.find(convertView, R.id.iv_userhead);
			// Reads the same entry as itemRing below. The click handler captures it, so the user
			// page opens for this row's uploader.
			final RingData userData = (RingData) ringList.get(toDataPosition(position));
			if (!StringUtils.isEmpty(userData.userHead)) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userData.userHead, ivUserHead,
						ImageOptions.getInstance().fansHeadOptions());
			} else {
				ivUserHead.setImageResource(R.drawable.icon_fans_def_head);
			}

			ivUserHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserMainPageV2Activity.start(context, userData.uid);

					String logParams = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&tuid=" + userData.uid;
					StatisticsHelper.logRingAction(userData.rid, 14, logParams);
				}
			});
		}

		final ImageButton playButton = (ImageButton) ViewFinder.find(convertView,
				R.id.ringitem_play);
		final ImageButton pauseButton = (ImageButton) ViewFinder.find(convertView,
				R.id.ringitem_pause);
		final ImageButton failedButton = (ImageButton) ViewFinder.find(convertView,
				R.id.ringitem_failed);
		FrameLayout videoContain = (FrameLayout)ViewFinder.find(convertView, R.id.videoContain);

		View secondLayer = ViewFinder.find(convertView, R.id.ringitem_secondlayer);
		View snEmptyView = ViewFinder.find(convertView, R.id.emptyView);
		View snPlayArea = ViewFinder.find(convertView, R.id.ringitem_sn_paly_pause);
		TextView tvCailing = (TextView) ViewFinder.find(convertView, R.id.iv_cailing);
		TextView tvHq = (TextView) ViewFinder.find(convertView, R.id.iv_hq);
		TextView tvVideo = (TextView) ViewFinder.find(convertView, R.id.iv_video);
		TextView tvNew = (TextView) ViewFinder.find(convertView, R.id.iv_new);
		ImageView iv_comment2 = (ImageView) ViewFinder.find(convertView, R.id.iv_comment_small);
		TextView tv_comment_num2 = (TextView) ViewFinder.find(convertView,R.id.tv_comment_num_small);
		videoContain.setOnClickListener(videoClickListener);

		snPlayArea.setVisibility(View.VISIBLE);
		secondLayer.setVisibility(View.VISIBLE);
		snEmptyView.setVisibility(View.VISIBLE);
		playButton.setOnClickListener(playClickListener);
		pauseButton.setOnClickListener(pauseClickListener);
		failedButton.setOnClickListener(retryClickListener);

		// Reads the player's list id and current rid once. Without a service both stay empty, so
		// no row expands.
		PlayerService ps = PlayerManager.getInstance().getService();
		String playingListid = "";
		String playRid = "";
		if (ps != null) {
			if (ps.getCurrentRing() != null) {
				playRid = ps.getCurrentRing().rid;
			}
			playingListid = ps.getCurrentListId();
		}

		RingData itemRing = (RingData) ringList.get(dataPosition);

		// 播放历史列表按rid匹配，其它列表按位置匹配
		boolean isPlayingPosition = isPlayHistoryList ? playRid.equals(itemRing.rid) : dataPosition == selectedPosition;

		if (playingListid.equals(ringList.getListId()) && isPlayingPosition && isPlaying) {
			Button bttonShare = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button0);
			Button buttonPraise = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button1);
			Button buttonSet = (MyButton) ViewFinder.find(convertView,
					R.id.ring_item_button2);
			Button buttonCailing = (MyButton) ViewFinder.find(convertView,
					R.id.ring_item_button3);
			Button buttonWallpaper = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button4);
			Button buttonUser = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button5);
			Button buttonAddToSheet = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button6);
			Button buttonSetVip = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button7);
			Button buttonCharge = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button8);
			// The charge button appears only for rings with charge == 1. The set-ring button
			// (button7) appears only for rings that have a video URL and charge != 1.
			buttonCharge.setVisibility(itemRing.charge == 1 ? View.VISIBLE : View.GONE);
			buttonCharge.setOnClickListener(chargeClickListener);
			bindSheetTags(convertView, itemRing);

			TextView tvArtiest = (TextView) ViewFinder.find(convertView, R.id.item_artist);
			// Share needs both an AAC URL and share == 1.
			bttonShare.setVisibility(itemRing.hasAACUrl() && itemRing.share == 1 ? View.VISIBLE : View.GONE);

			ServerConfig.getInstance().getBoolean("toutiao_ring_vkey");
			boolean hasVurl = !StringUtils.isEmpty(itemRing.vurl);
			buttonWallpaper.setVisibility(hasVurl ? View.VISIBLE : View.GONE);
			buttonSetVip.setVisibility(hasVurl && itemRing.charge != 1 ? View.VISIBLE : View.GONE);
			buttonWallpaper.setText("壁纸");

			buttonPraise.setVisibility(View.VISIBLE);
			buttonSet.setVisibility(View.VISIBLE);
			buttonCailing.setVisibility(hasCailingPermission(itemRing) ? View.VISIBLE : View.GONE);

			ImageView iv_userhead_shadow = (ImageView) ViewFinder.find(convertView, R.id.iv_userhead_shadow);
			if (this.isConcernList) {
				tvArtiest.setVisibility((View.GONE));
				iv_userhead_shadow.setVisibility(View.VISIBLE);
			}else {
				tvArtiest.setVisibility((View.VISIBLE));
			}

			// In video mode, the inline player is attached to videoContain with this adapter as
			// its PlayWindow, and most badges and the play area are hidden. Otherwise the
			// container is emptied, and button4 opens the related video instead of the wallpaper
			// preview.
			if (ps != null && ps.isVideoMode()) {
				ListVideoManager.getInstance().attachToGroup(videoContain, itemRing, this);
				videoContain.setVisibility(View.VISIBLE);
				buttonWallpaper.setText("壁纸");
				buttonWallpaper.setVisibility(View.VISIBLE);
				buttonWallpaper.setOnClickListener(wallpaperClickListener);
				buttonSetVip.setVisibility(itemRing.charge != 1 ? View.VISIBLE : View.GONE);
				buttonSetVip.setOnClickListener(setRingClickListener);
				snPlayArea.setVisibility(View.GONE);
				snEmptyView.setVisibility(View.GONE);
				bttonShare.setVisibility(View.GONE);
				buttonCailing.setVisibility(View.GONE);
				tvCailing.setVisibility(View.GONE);
				tvArtiest.setVisibility(View.GONE);
				tvNew.setVisibility(View.GONE);
				tvHq.setVisibility(View.GONE);
				tvVideo.setVisibility(View.GONE);
				iv_comment2.setVisibility(View.GONE);
				tv_comment_num2.setVisibility(View.GONE);
			} else {
				videoContain.setVisibility(View.GONE);
				videoContain.removeAllViews();
				buttonWallpaper.setOnClickListener(videoClickListener);
				buttonSetVip.setOnClickListener(setRingClickListener);
			}


			// uid不为空时显示用户信息
			boolean isHasHead = false;
			// Both branches hide buttonUser. isHasHead alone decides whether the uploader block
			// below is shown.
			if (!StringUtils.isEmpty(itemRing.uid)) {
				buttonUser.setVisibility(View.GONE);
				isHasHead = true;
			} else {
				buttonUser.setVisibility(View.GONE);
			}
			if (isFavoriteList) {
				buttonAddToSheet.setVisibility(View.VISIBLE);
			}
			RelativeLayout rl_userinfo = (RelativeLayout) ViewFinder.find(convertView, R.id.user_head_layout);
			if (isHasHead) {
				boolean isSelfRing = false;
				// Rows uploaded by the user set through setCurrentUid hide the name, the follow
				// button and the avatar.
				if (currentUid != null &&
						currentUid.equals(itemRing.uid)) {
					isSelfRing = true;
				}

				rl_userinfo.setVisibility(View.VISIBLE);
				TextView tv_username = (TextView) ViewFinder.find(convertView, R.id.tv_username);
				tv_username.setOnClickListener(userPageClickListener);
				if (isSelfRing) {
					tv_username.setVisibility(View.INVISIBLE);
				} else {
					tv_username.setVisibility(View.VISIBLE);
					tv_username.setText(itemRing.artist);
				}

				// Concern lists skip the follow button and this avatar binding, because their
				// avatar was already bound above with its own click handler.
				if (!isConcernList) {
					final Button button_follow = (MyButton) ViewFinder.find(convertView, R.id.btn_follow);
					button_follow.setOnClickListener(new FollowClickListener(itemRing, tv_username));
					if (isSelfRing) {
						button_follow.setVisibility(View.INVISIBLE);
					} else {
						String followingStr = DataManager.getUserInfoMgr().getUserInfo().getFollowings();
						// The followings string is split on commas or pipes. Example: "12,34|56"
						// gives 12, 34 and 56. A match hides the follow button and shows the name
						// instead.
						if (followingStr != null &&
								Arrays.asList(followingStr.split("[,|]")).contains(itemRing.uid)) {
							button_follow.setVisibility(View.GONE);// 隐藏关注按钮
							tv_username.setVisibility(View.VISIBLE);
						} else {
							button_follow.setVisibility(View.VISIBLE);
							tv_username.setVisibility(View.GONE);
						}
					}

					ImageView user_head_image = (ImageView) ViewFinder.find(convertView, R.id.iv_userhead);
					user_head_image.setOnClickListener(userPageClickListener);
					if (isSelfRing) {
						user_head_image.setVisibility(View.INVISIBLE);
					} else {
						user_head_image.setVisibility(View.VISIBLE);

						if (!StringUtils.isEmpty(itemRing.userHead)) {
							com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(itemRing.userHead, user_head_image,
									ImageOptions.getInstance().fansHeadOptions());
						} else {
							user_head_image.setImageResource(R.drawable.icon_fans_def_head);
						}
					}

				}
			} else {
				rl_userinfo.setVisibility(View.GONE);
				tvArtiest.setVisibility(View.VISIBLE);
			}

			bttonShare.setOnClickListener(shareClickListener);
			// 收藏按钮标题及相应的监听器
			if (listType.equals(ListType.LIST_TYPE.list_user_favorite)
					|| listType.equals(ListType.LIST_TYPE.list_user_download)) {
				buttonPraise.setText("删除");
				buttonPraise
						.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_delete, 0,
                                0, 0);
				buttonPraise.setOnClickListener(deleteClickListener);
			} else {
				buttonPraise.setText(R.string.like);
				buttonPraise
						.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_fav, 0,
                                0, 0);
				buttonPraise.setOnClickListener(likeClickListener);
			}
			// 设置铃声、彩铃等按钮的监听器
			buttonSet.setOnClickListener(applyClickListener);
			buttonCailing.setOnClickListener(cailingClickListener);
			buttonUser.setOnClickListener(userPageClickListener);
			buttonAddToSheet.setOnClickListener(addToSheetClickListener);

			//隐藏不需要的控件
			serialNumberView.setVisibility(android.view.View.INVISIBLE);
			horizontalProgressBar.setVisibility(android.view.View.INVISIBLE);
			playButton.setVisibility(android.view.View.INVISIBLE);
			pauseButton.setVisibility(android.view.View.INVISIBLE);
			failedButton.setVisibility(android.view.View.INVISIBLE);
			playProgressBar.setVisibility(android.view.View.INVISIBLE);

			// Points the timer task at this row's bar, so progress goes to the most recently bound
			// expanded row.
			if (timerTask != null) {
				timerTask.setProgressBar(playProgressBar);
			}

			// Without a service, the status is taken as 5. Status 1 shows the horizontal bar, 2
			// the pause button, 3 to 5 the play button, and 6 the retry button. The circular bar
			// shows for statuses 2 to 5.
			switch (ps != null ? ps.getStatus() : 5) {
				case 1: {
					horizontalProgressBar.setVisibility(android.view.View.VISIBLE);
					playProgressBar.setVisibility(android.view.View.INVISIBLE);
					break;
				}
				case 2: {
					pauseButton.setVisibility(android.view.View.VISIBLE);
					playProgressBar.setVisibility(android.view.View.VISIBLE);
					break;
				}
				case 3:
				case 4:
				case 5: {
					playButton.setVisibility(android.view.View.VISIBLE);
					playProgressBar.setVisibility(android.view.View.VISIBLE);
					break;
				}
				case 6: {
					failedButton.setVisibility(android.view.View.VISIBLE);
					playProgressBar.setVisibility(android.view.View.INVISIBLE);
					break;
				}
				default:
					break;
			}
		} else {
			// Collapsed row: every action button is hidden, the tag group gives way to the second
			// layer, and no video stays attached.
			Button bttonShare = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button0);
			Button buttonPraise = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button1);
			Button buttonSet = (MyButton) ViewFinder.find(convertView,
					R.id.ring_item_button2);
			Button buttonCailing = (MyButton) ViewFinder.find(convertView,
					R.id.ring_item_button3);
			Button buttonSystem = (MyButton) ViewFinder.find(convertView,
					R.id.ring_item_button4);
			Button buttonSetVip = (MyButton) ViewFinder.find(convertView,
					R.id.ring_item_button7);
			Button buttonCharge = (MyButton) ViewFinder.find(convertView,
					R.id.ring_item_button8);
			Button buttonUser = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button5);
			Button buttonAddToSheet = (MyButton) ViewFinder.find(convertView, R.id.ring_item_button6);

			ViewFinder.find(convertView, R.id.ringitem_secondlayer).setVisibility(android.view.View.VISIBLE);
			ViewFinder.find(convertView, R.id.tagGroup).setVisibility(android.view.View.GONE);

			RelativeLayout rl_userinfo = (RelativeLayout) ViewFinder.find(convertView, R.id.user_head_layout);
			TextView tv_artist = (TextView) ViewFinder.find(convertView, R.id.item_artist);
			tv_artist.setVisibility(View.VISIBLE);
			rl_userinfo.setVisibility(View.GONE);

			ImageView iv_userhead_shadow = (ImageView) ViewFinder.find(convertView, R.id.iv_userhead_shadow);
			if (this.isConcernList) {
				iv_userhead_shadow.setVisibility(View.INVISIBLE);
			}

			bttonShare.setVisibility(android.view.View.GONE);
			buttonPraise.setVisibility(android.view.View.GONE);
			buttonSet.setVisibility(android.view.View.GONE);
			buttonCailing.setVisibility(android.view.View.GONE);
			buttonSystem.setVisibility(android.view.View.GONE);
			buttonSetVip.setVisibility(android.view.View.GONE);
			buttonCharge.setVisibility(android.view.View.GONE);
			buttonUser.setVisibility(android.view.View.GONE);
			buttonAddToSheet.setVisibility(android.view.View.GONE);

			// The serial number uses the adapter position, so ad rows are counted in it.
			serialNumberView.setText(Integer.toString(position + 1));
			serialNumberView.setVisibility(android.view.View.VISIBLE);
			horizontalProgressBar.setVisibility(android.view.View.INVISIBLE);
			playProgressBar.setVisibility(android.view.View.INVISIBLE);
			playButton.setVisibility(android.view.View.INVISIBLE);
			pauseButton.setVisibility(android.view.View.INVISIBLE);
			failedButton.setVisibility(android.view.View.INVISIBLE);

			videoContain.setVisibility(android.view.View.GONE);
			videoContain.removeAllViews();
		}
	}

	/**
	 * Delegates to feedAdController with the data position; see the note on feedAdController about
	 * the DataList cast.
	 */
	private void bindFeedItem(View convertView, int position) {
		if (this.feedAdController != null) {
			feedAdController.bindGroup((DataList) ringList, convertView, position);
		}
	}

	/**
	 * Records the VIP state for a carrier. Carrier.cu, ct and cm map to vipType 3, 2 and 1, and a
	 * false isVip stores 0. A user who is not logged in is turned into a phone login, and
	 * user-center observers are told of the login. VIP observers are then notified with vipType.
	 */
	private void setVipState(boolean isVip, CommonUtils.Carrier type) {
		Logger.d(TAG, "setVipState, isVip:" + isVip + ", type:" + type.toString());
		UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();
		int vipType = 0;
		if (type.equals(CommonUtils.Carrier.cu)) {
			vipType = 3;
		} else if (type.equals(CommonUtils.Carrier.ct)) {
			vipType = 2;
		} else if (type.equals(CommonUtils.Carrier.cm)) {
			vipType = 1;
		}
		userInfo.setVipType(isVip ? vipType : 0);
		if (!userInfo.isLogin()) {
			Logger.d(TAG, "user is not login, phoneNum:" + userInfo.getPhoneNum());
			// With Carrier.cm and no stored phone number, the name becomes a fixed label;
			// otherwise the phone number is used as the name. The uid is "phone_" plus the number
			// in both cases.
			if (type == CommonUtils.Carrier.cm && StringUtils.isEmpty(userInfo.getPhoneNum())) {
				userInfo.setUserName("多多VIP");
				userInfo.setUid("phone_" + userInfo.getPhoneNum());
			} else {
				userInfo.setUserName(userInfo.getPhoneNum());
				userInfo.setUid("phone_" + userInfo.getPhoneNum());
			}
			userInfo.setLoginStatus(1);

			DataManager.getUserInfoMgr().setUserInfo(userInfo);

			ObserverManager.getInstance().notifySync(ObserverType.OBSERVER_USER_CENTER,
					new ObserverManager.Caller<UserCenterObserver>() {
						@Override
						public void call() {
							observer.onLoginStatusChange(1, true, "", "");
						}
					});
		} else {
			Logger.d(TAG, "user is login, update userinfo");
			DataManager.getUserInfoMgr().setUserInfo(userInfo);
		}

		// 广播vip状态
		final int msg = vipType;
		// notifySync, so VIP observers have run before setVipState returns.
		ObserverManager.getInstance().notifySync(ObserverType.OBSERVER_VIP,
				new ObserverManager.Caller<VipListener>() {
					@Override
					public void call() {
						observer.onVipStateChanged(msg);
					}
				});
	}

	/**
	 * 如果本地没有手机号，则请求用户的手机号
	 */
	private void requestCailingPhone(String phoneNum) {
		// Outside SDK mode, a CailingLoginDialog collects a number, saves it as the user's login
		// and continues through orderByCarrier. In SDK mode, a CailingConfirmDialog for the
		// selected ring is shown instead, and a Carrier.cm number is ordered directly through
		// CmccCailingManager.orderByPhone. Either dialog marks the user as logged in and notifies
		// user-center observers before ordering.
		CmccCailingManager cmccMgr = CmccCailingManager.getInstance();
		if (!cmccMgr.isSdkMode()) {
			new CailingLoginDialog(context, phoneNum,
					new CailingLoginDialog.OnPhoneInputListener() {
						@Override
						public void onPhoneInput(final String phoneNumFinal) {
							CommonUtils.Carrier type = CommonUtils
									.getCarrier(phoneNumFinal);
							UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();
							// An existing login keeps its name and uid; only the phone number and
							// login status change.
							if (!userInfo.isLogin()) {
								userInfo.setUserName(phoneNumFinal);
								userInfo.setUid("phone_" + phoneNumFinal);
							}
							userInfo.setPhoneNum(phoneNumFinal);
							userInfo.setLoginStatus(1);

							DataManager.getUserInfoMgr().setUserInfo(userInfo);

							ObserverManager.getInstance()
									.notifySync(ObserverType.OBSERVER_USER_CENTER,
											new ObserverManager.Caller<UserCenterObserver>() {
												@Override
												public void call() {
													observer.onLoginStatusChange(1, true, "", "");
												}
											});

							Logger.d(TAG, "phoneNumInputted: " + type);
							orderByCarrier(phoneNumFinal, type);
						}
					}).show();

			return;
		}

		final RingData ringData = getSelectedRing();
		// SDK mode needs a selected ring to show in the dialog.
		if (ringData == null)
			return;

		new CailingConfirmDialog(context, ringData, phoneNum,
				CommonUtils.getCarrier(phoneNum), new CailingLoginDialog.OnPhoneInputListener() {
			@Override
			public void onPhoneInput(final String phoneNumFinal) {
				CommonUtils.Carrier type = CommonUtils
						.getCarrier(phoneNumFinal);
				UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();
				if (!userInfo.isLogin()) {
					userInfo.setUserName(phoneNumFinal);
					userInfo.setUid("phone_" + phoneNumFinal);
				}
				userInfo.setPhoneNum(phoneNumFinal);
				userInfo.setLoginStatus(1);

				DataManager.getUserInfoMgr().setUserInfo(userInfo);

				ObserverManager.getInstance()
						.notifySync(ObserverType.OBSERVER_USER_CENTER,
								new ObserverManager.Caller<UserCenterObserver>() {
									@Override
									public void call() {
										observer.onLoginStatusChange(1, true, "", "");
									}
								});

				Logger.d(TAG, "phoneNumInputted: " + type);
				if (type.equals(CommonUtils.Carrier.cm)) {
					CmccCailingManager.getInstance().orderByPhone(context, phoneNumFinal, ringData, ringList.getListId());
				} else {
					orderByCarrier(phoneNumFinal, type);
				}
			}
		}).show();
	}

	/**
	 * Shows the carrier's info dialog. What happens after the user agrees is handled by
	 * RingListCailingOpenListener, which receives this adapter, the all flag, the ring, the
	 * carrier and the phone number.
	 */
	private void showCailingDialog(final RingData ringData, CommonUtils.Carrier ct, String phone, boolean all) {
		new CailingInfoDialog(context, R.style.MelnoDexDialog, ct,
				new RingListCailingOpenListener(this, all, ringData, ct, phone))
				.show();
	}

	/**
	 * Package-private, so the listener classes in this package can reach it.
	 * RingListCailingOrderListener handles the order result.
	 */
	final void showCailingOrderDialog(final RingData ringData, final String phone, final CommonUtils.Carrier ct, final boolean removeCailingPage) {
		new CailingOrderDialog(context, ct, ringData,
				"ringlist", false, removeCailingPage, new RingListCailingOrderListener(this, ct, ringData, phone)).show();
	}


	/**
	 * Final step for Carrier.cm: passes the selected ring and the list id to
	 * CmccCailingManager.setCailing. With no valid selection, only a log line is written.
	 */
	private void toSetCailing() {
		RingData ringData = getSelectedRing();
		if (ringData != null) {
			Logger.i(TAG, "toSetCailing: " + DataManager.getUserInfoMgr().getUserInfo().isVip());
			CmccCailingManager.getInstance().setCailing(context, ringData, ringList.getListId());
		} else {
			Logger.i(TAG, "toSetCailing: data is null");
		}
	}

	/**
	 * Decides whether a ring offers cailing on this device's carrier. Example: a non-empty cid
	 * with CarrierUtils.isCmcc() true returns true. With isCucc() true and the service enabled,
	 * only cuvip == 2 returns true. Every other case returns false.
	 */
	private boolean hasCailingPermission(RingData ringData) {
		if (!ringData.cid.equals("") && CarrierUtils.isCmcc()) {
			return true;
		}

		if (!ringData.ctcid.equals("") && CarrierUtils.isCtcc()) {
			return true;
		}

		if (CarrierUtils.isCucc() && CuccCailingManager.getInstance().isServiceEnabled()) {
			return ringData.cuvip == 2;
		}

		return false;
	}


	/**
	 * Controls the HQ badge outside download lists: it needs a non-empty cid and
	 * CarrierUtils.isCmcc() to be true.
	 */
	private boolean isCidRingEnabled(RingData ringData) {
		boolean cidNotEmpty = !TextUtils.isEmpty(ringData.cid);
		return cidNotEmpty && CarrierUtils.isCmcc();
	}

	/**
	 * Checks the basic cailing service after an order failed with code 0703. On failure it either
	 * reports that opening is already pending (state wait_open) or shows the info dialog with all
	 * set to false.
	 */
	private void checkBasicCailingService(final RingData data, final String phoneNum) {
		CtccCailingManager ctccMgr = CtccCailingManager.getInstance();
		ctccMgr.checkBasicService(phoneNum, new ApiCallback() {
			@Override
			public void onSuccess(CailingApiResult.BaseResult result) {
				super.onSuccess(result);
				dismissProgressDialog();
				Logger.d(TAG, "基础业务开通状态");
			}

			@Override
			public void onFailure(CailingApiResult.BaseResult result) {
				super.onFailure(result);
				Logger.d(TAG, "彩铃基础业务尚未开通");
				dismissProgressDialog();
				CtccCailingManager ctccMgr = CtccCailingManager.getInstance();
				if (ctccMgr.getOpenState(phoneNum).equals(CtccCailingManager.OpenState.wait_open)) {
					ToastUtils.showToast("正在为您开通业务，请耐心等待一会儿.");
					return;
				}

				showCailingDialog(data, CommonUtils.Carrier.ct, phoneNum, false);
			}
		});
	}

	/**
	 * Dispatches to the carrier's flow. Other carrier values do nothing, so no progress dialog
	 * appears.
	 */
	private void orderByCarrier(String phoneNum, CommonUtils.Carrier type) {
		switch (type) {
			case cu:                                                // 联通
				checkCuccUserLocation(phoneNum);
				break;
			case ct:
				checkCtccCailing(phoneNum);
				break;
			case cm:
				checkCmccVip(phoneNum);
				break;
			default:
				break;
		}
	}

	/**
	 * Refreshes the Carrier.cm user's VIP and cailing status using the stored phone number. On
	 * success it stores the VIP flag, cailingType (1 when open, 0 otherwise) and loginType 1,
	 * notifies observers, then calls toSetCailing; toSetCailing runs even when the result is of
	 * another type. On failure, VIP is reset to 0 and no cailing is set.
	 */
	private void checkCmccVip(final String phoneNumFinal) {
		showUserInfoDialog();
		final UserInfo userInfo = DataManager.getUserInfoMgr().getUserInfo();
		CmccCailingManager.getInstance().checkUserStatus(new ApiCallback() {
			@Override
			public void onSuccess(CailingApiResult.BaseResult result) {
				dismissUserInfoDialog();
				if (result instanceof CailingApiResult.CmccUserStateResult) {
					CailingApiResult.CmccUserStateResult vipResult = (CailingApiResult.CmccUserStateResult) result;
					if (vipResult.vipStatus.isOpened()) {
						setVipState(true, CommonUtils.Carrier.cm);
					} else {
						setVipState(false, CommonUtils.Carrier.cm);
					}

					if (vipResult.cailingStatus.isOpened()) {
						userInfo.setCailingType(1);
					} else {
						userInfo.setCailingType(0);
					}
					userInfo.setLoginType(1);

					DataManager.getUserInfoMgr().setUserInfo(userInfo);

					ObserverManager.getInstance().notifySync(ObserverType.OBSERVER_USER_CENTER,
							new ObserverManager.Caller<UserCenterObserver>() {
								@Override
								public void call() {
									observer.onLoginStatusChange(1, true, "", "");
								}
							});
				}
				toSetCailing();
			}

			@Override
			public void onFailure(CailingApiResult.BaseResult result) {
				ToastUtils.showToast("检查用户信息失败");
				dismissUserInfoDialog();
				userInfo.setVipType(0);
				DataManager.getUserInfoMgr().setUserInfo(userInfo);

				ObserverManager.getInstance().notifySync(ObserverType.OBSERVER_VIP,
						new ObserverManager.Caller<VipListener>() {
							@Override
							public void call() {
								observer.onVipStateChanged(0);
							}
						});
			}
		}, userInfo.getPhoneNum(), true);
	}

	/**
	 * Reads the Carrier.ct cailing and VIP/package states and takes one of four paths. Both open:
	 * a free-order confirmation that calls orderCtccVip. Cailing only: the order dialog. VIP or
	 * package only: the info dialog with all true. All closed: follows config ctcc_one_key_open.
	 * An open package counts as VIP throughout.
	 */
	private void checkCtccCailing(final String phoneNum) {
		showProgressDialog("请稍候...");

		CtccCailingManager ctccMgr = CtccCailingManager.getInstance();
		ctccMgr.checkCailingAndVip(phoneNum, new ApiCallback() {
			@Override
			public void onSuccess(CailingApiResult.BaseResult result) {
				super.onSuccess(result);
				if (result instanceof CailingApiResult.CtccStateResult) {
					CailingApiResult.CtccStateResult _result = (CailingApiResult.CtccStateResult) result;
					if (_result.isCailingOpen() && (_result.isVipOpen() || _result.isPackageOpen())) {
						dismissProgressDialog();
						Logger.d(TAG, "均开通，直接订购");
						setVipState(true, CommonUtils.Carrier.ct);
						new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃(免费)")
								.setContentView(buildCailingInfoView(selectedRing, CommonUtils.Carrier.ct, false))
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showProgressDialog("请稍候...");
										orderCtccVip(selectedRing, phoneNum, false);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null)
								.create().show();
					} else if (_result.isCailingOpen() && !_result.isVipOpen() && !_result.isPackageOpen()) {
						Logger.d(TAG, "彩铃开，vip关，提示开通vip");
						dismissProgressDialog();
						showCailingOrderDialog(selectedRing, phoneNum, CommonUtils.Carrier.ct, false);
					} else if (!_result.isCailingOpen() && (_result.isVipOpen() || _result.isPackageOpen())) {
						setVipState(true, CommonUtils.Carrier.ct);
						Logger.d(TAG, "彩铃关，vip开，提示开通彩铃");
						dismissProgressDialog();
						CtccCailingManager ctccMgr = CtccCailingManager.getInstance();
						// A pending opening (wait_open) ends the flow with a toast.
						if (ctccMgr.getOpenState(phoneNum).equals(CtccCailingManager.OpenState.wait_open)) {
							ToastUtils.showToast("正在为您开通彩铃业务，请耐心等待一会儿...");
							return ;
						}
						showCailingDialog(selectedRing, CommonUtils.Carrier.ct, phoneNum, true);
					} else if (!_result.isCailingOpen() && !_result.isVipOpen() && !_result.isPackageOpen()) {
						dismissProgressDialog();
						CtccCailingManager ctccMgr = CtccCailingManager.getInstance();
						if (ctccMgr.getOpenState(phoneNum).equals(CtccCailingManager.OpenState.wait_open)) {
							ToastUtils.showToast("正在为您开通彩铃业务，请耐心等待一会儿...");
							return ;
						}
						String cfgCtccOneKeyOpen = OnlineConfigAgent.getInstance().getConfigParams(
								RingDDApp.getContext(), "ctcc_one_key_open");
						// Only the exact string "false" picks the basic-service dialog. A null or
						// any other value picks the one-key order dialog with removeCailingPage
						// true.
						if ("false".equals(cfgCtccOneKeyOpen)) {
							Logger.d(TAG, "均关闭，先开通彩铃基础功能");
							showCailingDialog(selectedRing, CommonUtils.Carrier.ct, phoneNum, false);
						} else {
							Logger.d(TAG, "均关闭，调用一键开通");
							showCailingOrderDialog(selectedRing, phoneNum, CommonUtils.Carrier.ct, true);
						}
					}
				} else {
					dismissProgressDialog();
					new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
							.setMessage(result != null ? result.getMessage() : "设置失败").setPositiveButton("确定", null).create()
							.show();
					Logger.e(TAG, "checkCailingAndVip failed");
				}
			}

			@Override
			public void onFailure(CailingApiResult.BaseResult result) {
				super.onFailure(result);

				dismissProgressDialog();
				new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
						.setMessage(result.getMessage()).setPositiveButton("确定", null).create().show();
			}
		});
	}

	/**
	 * Orders the ring for a Carrier.ct VIP; rings without a ctcid stop at once. Success stores
	 * ctcid as DEFAULT_CAILING_ID, sets NeedUpdateCaiLingLib to 1 and notifies ring-change and
	 * cailing observers. Failure codes are routed: 0536, 0538, 0531 and 10407 fall back to
	 * setDefaultCtccRing; 0703 goes to checkBasicCailingService; 0574, 0015 and 9001 only show a
	 * toast for union products; 0556 and 10406 show a limit message; the rest show the server
	 * message.
	 */
	final void orderCtccVip(final RingData ringData, final String phoneNum, final boolean isUnionProduct) {
		if (StringUtils.isEmpty(ringData.ctcid)) {
			Logger.d(TAG, "ctcc 包月订购, but ctcid is null, quit order");
			dismissProgressDialog();
			return;
		}
		// logParams carries the rid, ctcid, list id, phone number and url-encoded ring name for
		// the order call.
		String logParams = "&rid=" + ringData.rid + "&ctcid=" + ringData.ctcid
				+ "&from=" + ringList.getListId() + "&phone=" + phoneNum
				+ "&info=" + HttpUtils.urlEncode("ringname:" + ringData.name);

		CtccCailingManager ctccMgr = CtccCailingManager.getInstance();
		ctccMgr.orderVip(phoneNum, ringData.ctcid, logParams, new ApiCallback() {

			@Override
			public void onSuccess(CailingApiResult.BaseResult result) {
				super.onSuccess(result);
				Logger.d(TAG, "ctcc vipOrder onSuccess:" + result.toString());
				dismissProgressDialog();
				PrefsUtils.putString(context, "DEFAULT_CAILING_ID", ringData.ctcid);
				PrefsUtils.putInt(context, "NeedUpdateCaiLingLib", 1);

				ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_RING_CHANGE,
						new ObserverManager.Caller<RingChangeObserver>() {
							@Override
							public void call() {
								observer.onRingChange(16, ringData);
							}
						});
				ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_CAILING,
						new ObserverManager.Caller<CailingObserver>() {
							@Override
							public void call() {
								observer.onCailingChange(CommonUtils.Carrier.ct);
							}
						});

				new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！").setPositiveButton("确定", null).create().show();
			}

			@Override
			public void onFailure(CailingApiResult.BaseResult result) {
				dismissProgressDialog();
				Logger.d(TAG, "vipOrder onFailure:" + result.toString());
				if (result.getCode().equals("0536") || result.getCode().equals("0538")
						|| result.getCode().equals("0531")
						|| result.getCode().equals("10407")) {
					setDefaultCtccRing(ringData, phoneNum);
				} else if (result.getCode().equals("0703")) {
					checkBasicCailingService(ringData, phoneNum);
				} else if ((result.getCode().equals("0574")
						|| result.getCode().equals("0015")
						|| result.getCode().equals("9001"))
						&& isUnionProduct) {

					ToastUtils.showToast("正在为您开通会员业务，请稍等一会儿... ", Toast.LENGTH_LONG);

				} else if (result.getCode().equals("0556") || result.getCode().equals("10406")) {
					new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
							.setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买").setPositiveButton("确定", null).create()
							.show();
				} else {
					new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
							.setMessage(result.getMessage()).setPositiveButton("确定", null).create().show();
				}
				super.onFailure(result);
			}
		});
	}

	private boolean needSecondConfirmBuy() {
		ServerConfig cfg = ServerConfig.getInstance();
		return cfg.getBoolean("cucc_second_confirm_buy_ring");
	}

	/**
	 * First Carrier.cu step: asks which province the number belongs to, then passes whether
	 * CuccCailingManager supports that province on to checkCuccVipOrder. The progress dialog stays
	 * open meanwhile.
	 */
	private void checkCuccUserLocation(final String phoneNumFinal) {
		showProgressDialog("请稍候...");

		CuccCailingManager cuccMgr = CuccCailingManager.getInstance();
		cuccMgr.queryUserLocation(phoneNumFinal, new ApiCallback() {
			@Override
			public void onSuccess(CailingApiResult.BaseResult result) {
				super.onSuccess(result);

				if (result instanceof CailingApiResult.LocationResult) {
					CailingApiResult.LocationResult _result = (CailingApiResult.LocationResult) result;
					Logger.d(TAG, "user location, provinceid:" + _result.provinceId
							+ ", province name:" + _result.provinceName);
					CuccCailingManager cuccCailingMgr = CuccCailingManager.getInstance();
					boolean locationStatus = cuccCailingMgr.isProvinceSupported(_result.provinceId);
					checkCuccVipOrder(phoneNumFinal, locationStatus);
				} else {
					dismissProgressDialog();
					ToastUtils.showToast("查询手机号信息失败");
				}
			}

			@Override
			public void onFailure(CailingApiResult.BaseResult result) {
				super.onFailure(result);
				dismissProgressDialog();
				new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
						.setMessage("获取当前手机号信息失败，请稍候再试试。").setPositiveButton("确定", null).create().show();
			}
		});
	}

	/**
	 * A member gets a free-order confirmation that calls orderCuccRingWithPhone, with a cost
	 * reminder when cailing is not yet open. A non-member in an unsupported province who is not
	 * whitelisted only sees a refusal; other non-members get the order dialog. Status codes 40307
	 * and 40308 also restart the chain through requestCailingPhone.
	 */
	private void checkCuccVipOrder(final String phoneNumFinal, final boolean locationOk) {
		CuccCailingManager cucc = CuccCailingManager.getInstance();
		cucc.queryMemberInfo(new ApiCallback() {
			@Override
			public void onSuccess(CailingApiResult.BaseResult result) {
				super.onSuccess(result);
				if (result instanceof CailingApiResult.CuccMemberResult) {
					CailingApiResult.CuccMemberResult memberInfo = (CailingApiResult.CuccMemberResult) result;
					if (memberInfo.isVip()) {
						dismissProgressDialog();
						Logger.d(TAG,
								"会员开通，直接订购, 未开通炫铃会订购时自动开通， 炫铃："
										+ memberInfo.isCailingOpen());
						setVipState(true, CommonUtils.Carrier.cu);
						new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃(免费)")
								.setContentView(buildCailingInfoView(selectedRing, CommonUtils.Carrier.cu, !memberInfo.isCailingOpen()))
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showProgressDialog("请稍候...");
										orderCuccRingWithPhone(selectedRing, phoneNumFinal, false);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null)
								.create().show();
					} else {
						Logger.d(TAG,
								"会员关闭，提示开通会员, 炫铃功能："
										+ memberInfo.isCailingOpen());
						dismissProgressDialog();
						if (!locationOk && !memberInfo.isWhiteListUser()) {
							new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
									.setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！")
									.setPositiveButton("确定", null).create().show();
						} else {
							showCailingOrderDialog(selectedRing, phoneNumFinal, CommonUtils.Carrier.cu, false);
						}
					}

					if (memberInfo.statusResult.getCode().equals("40307")
							|| memberInfo.statusResult.getCode().equals("40308")) {
						dismissProgressDialog();
						requestCailingPhone(phoneNumFinal);
					}
				} else {
					dismissProgressDialog();
					new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
							.setMessage(result != null ? result.getMessage() : "设置失败").setPositiveButton("确定", null).create()
							.show();
					Logger.e(TAG, "checkCailingAndVip failed");
				}
			}

			@Override
			public void onFailure(CailingApiResult.BaseResult result) {
				super.onFailure(result);
			}
		});
	}

	/**
	 * Orders the ring by cucid and cusid at no charge, then makes it the default through
	 * setDefaultRing. Code 400033 also continues to setDefaultRing. Both continuing paths log
	 * action 6.
	 */
	private void orderFreeCuccRing(final RingData ringData, String phoneNum) {
		CuccCailingManager cuccMgr = CuccCailingManager.getInstance();
		cuccMgr.orderFreeRing(ringData.cucid,
				ringData.cusid, phoneNum, new ApiCallback() {

					@Override
					public void onSuccess(CailingApiResult.BaseResult result) {
						super.onSuccess(result);
						Logger.d(TAG, "0元会员订购彩铃成功");
						setDefaultRing(ringData.cucid, ringData);
						String logParams = "&from=" + ringList.getListId()
								+ "&listType=" + ringList.getListType().toString()
								+ "&cucid=" + ringData.cucid;
						StatisticsHelper.logRingAction(ringData.rid, 6, logParams);
					}

					@Override
					public void onFailure(CailingApiResult.BaseResult result) {
						super.onFailure(result);
						Logger.d(TAG, "0元会员订购彩铃失败， msg:" + result.toString());
						if (result.getCode().equals("400033")) {
							Logger.d(TAG, "set default");
							setDefaultRing(ringData.cucid, ringData);
							String logParams = "&from=" + ringList.getListId()
									+ "&listType=" + ringList.getListType()
									+ "&cucid=" + ringData.cucid;
							StatisticsHelper.logRingAction(ringData.rid, 6, logParams);
						} else {
							dismissProgressDialog();
							new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
									.setMessage(result.getMessage()).setPositiveButton("确定", null).create().show();
						}
					}
				});
	}

	/**
	 * Orders by cucid. Success stores the cucid as DEFAULT_CAILING_ID, sets NeedUpdateCaiLingLib
	 * and notifies ring-change (16) and cailing observers.
	 */
	private void orderCuccRing(final RingData ringData, String phoneNum) {
		CuccCailingManager cuccMgr = CuccCailingManager.getInstance();
		cuccMgr.orderRing(ringData.cucid, phoneNum, new ApiCallback() {
			@Override
			public void onSuccess(CailingApiResult.BaseResult result) {
				super.onSuccess(result);
				dismissProgressDialog();
				Logger.d(TAG, "订购成功");
				new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！").setPositiveButton("确定", null).create().show();

				String logParams = "&from=" + ringList.getListId()
						+ "&listType=" + ringList.getListType().toString()
						+ "&cucid=" + ringData.cucid;
				StatisticsHelper.logRingAction(ringData.rid, 6, logParams);
				PrefsUtils.putString(context, "DEFAULT_CAILING_ID", ringData.cucid);
				ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_RING_CHANGE,
						new ObserverManager.Caller<RingChangeObserver>() {
							@Override
							public void call() {
								observer.onRingChange(16, ringData);
							}
						});
				PrefsUtils.putInt(context, "NeedUpdateCaiLingLib", 1);
				ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_CAILING,
						new ObserverManager.Caller<CailingObserver>() {
							@Override
							public void call() {
								observer.onCailingChange(CommonUtils.Carrier.cu);
							}
						});
			}

			@Override
			public void onFailure(CailingApiResult.BaseResult result) {
				super.onFailure(result);
				dismissProgressDialog();
				Logger.d(TAG, "订购失败，" + result.toString());
				new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
						.setMessage(result.getMessage()).setPositiveButton("确定", null).create().show();
			}
		});
	}

	/**
	 * Requests a second confirmation for the order. Only a result carrying both a url and an
	 * orderId opens the confirmation page.
	 */
	private void checkCuccOrderConfirm(final RingData ringData,
			String phoneNumFinal) {
		CuccCailingManager cuccMgr = CuccCailingManager.getInstance();
		cuccMgr.checkOrderConfirm(ringData.cucid, phoneNumFinal, new ApiCallback() {
			@Override
			public void onSuccess(CailingApiResult.BaseResult result) {
				super.onSuccess(result);
				dismissProgressDialog();
				if (result instanceof CailingApiResult.OrderConfirmResult) {
					CailingApiResult.OrderConfirmResult _result = (CailingApiResult.OrderConfirmResult) result;
					if (!StringUtils.isEmpty(_result.url)
							&& !StringUtils.isEmpty(_result.orderId)) {
						openSecondConfirmPage(ringData, _result);
					}
				}
			}

			@Override
			public void onFailure(CailingApiResult.BaseResult result) {
				super.onFailure(result);
				dismissProgressDialog();
				new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
						.setMessage(result.getMessage()).setPositiveButton("确定", null).create().show();
			}
		});
	}

	final boolean isCuccSecondConfirm() {
		return ServerConfig.getInstance().getBoolean("cucc_second_confirm");
	}

	/**
	 * Final Carrier.cu step: sets cailingId as the default, passing whether a timeType "0" setting
	 * exists and its ring id. Success stores the id and notifies the same observers as
	 * orderCuccRing.
	 */
	private void setDefaultCuccRing(boolean noTimetype, String defCailingId,
			final String cailingId, final RingData ringData) {
		CuccCailingManager cuccCailingMgr = CuccCailingManager.getInstance();
		cuccCailingMgr.setDefaultCailing(cailingId, noTimetype, defCailingId,
				new ApiCallback() {
					@Override
					public void onSuccess(CailingApiResult.BaseResult result) {
						super.onSuccess(result);
						dismissProgressDialog();
						new CustomDialog.AlertDialogBuilder(context).setTitle("设置彩铃")
								.setMessage("已成功设置为您的当前彩铃.赶快试试吧！").setPositiveButton("确定", null).create()
								.show();
						PrefsUtils.putString(context, "DEFAULT_CAILING_ID",
								cailingId);
						ObserverManager
								.getInstance()
								.notifyAsync(ObserverType.OBSERVER_RING_CHANGE,
										new ObserverManager.Caller<RingChangeObserver>() {
											@Override
											public void call() {
												observer.onRingChange(16, ringData);
											}
										});
						PrefsUtils.putInt(context,
								"NeedUpdateCaiLingLib", 1);
						ObserverManager.getInstance().notifyAsync(ObserverType.OBSERVER_CAILING,
								new ObserverManager.Caller<CailingObserver>() {
									@Override
									public void call() {
										observer.onCailingChange(CommonUtils.Carrier.cu);
									}
								});
					}

					@Override
					public void onFailure(CailingApiResult.BaseResult result) {
						super.onFailure(result);
						dismissProgressDialog();
						Logger.d(TAG, "setDefaultCuccCailing, onFailure, "
								+ result.toString());

						new CustomDialog.AlertDialogBuilder(context)
								.setTitle("设置彩铃")
								.setMessage("设置未成功, 原因:" + result.getMessage())
								.setPositiveButton("确定", null).create().show();

					}
				});
	}

	/**
	 * Builds the statistics string from the rid, list id, cucid, phone number and the url-encoded
	 * ring name and cusid before ordering.
	 */
	final void orderCuccRingWithPhone(final RingData ringData, final String phoneNum, final boolean isUnionProduct) {
		String logParams = "&rid=" + ringData.rid + "&from="
				+ ringList.getListId() + "&cucid=" + ringData.cucid
				+ "&phone=" + phoneNum + "&info="
				+ HttpUtils.urlEncode("ringname:" + ringData.name + ", cusid:" + ringData.cusid);
		orderCuccRing(ringData, logParams);
	}


	/**
	 * Adding a favourite needs storage permission. If it is denied, nothing is added and this
	 * method shows no message of its own.
	 */
	private void addToFavorite(final RingData ringData) {
		PermissionUtil.requestStoragePermission(context, new PermissionHelper.PermissionCallback() {
			@Override
			public void onDenied() {

			}

			@Override
			public void onGranted() {
				DataManager.getUserListMgr().addRing(ringData, "favorite_ring_list");
				ToastUtils.show(R.string.add_favorite_suc, 0);

				String logParams = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&cucid=" + ringData.cucid + "&tuid=" + ringData.uid;
				StatisticsHelper.logRingAction(ringData.rid, 0, logParams);
			}

			@Override
			public String getRationale() {
				return "收藏铃声需要使用存储权限，请您授予该权限";
			}

			@Override
			public String getDeniedMessage() {
				return "收藏失败，收藏铃声需要 [存储] 权限";
			}
		});
	}

	/**
	 * Inflates the confirmation content: a list of name, artist and validity rows, plus a cost
	 * reminder when hasOrderProductGift is true.
	 */
	private View buildCailingInfoView(RingData ringData, CommonUtils.Carrier type, boolean hasOrderProductGift) {
		View contentV = LayoutInflater.from(context).inflate(R.layout.layout_cailing_info, null, false);
		ListView lv = (ListView)contentV.findViewById(R.id.cailing_info_list);

		if (hasOrderProductGift) {
			contentV.findViewById(R.id.tv_cost_remind).setVisibility(View.VISIBLE);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, buildCailingInfoList(ringData, type),
				R.layout.listitem_cailing_info, new String[] { "cailing_info_des", "divider", "cailing_info_content"},
				new int[] { R.id.cailing_info_des, R.id.devider, R.id.cailing_info_content });
		lv.setAdapter(adapter);

		return contentV;
	}

	/**
	 * Returns the selected RingData, or null when selectedPosition is out of range or the entry is
	 * not a RingData.
	 */
	private RingData getSelectedRing() {
		if (selectedPosition >= 0 && selectedPosition < ringList.size()) {
			Object data = ringList.get(selectedPosition);
			if (data instanceof RingData) {
				return (RingData) data;
			}
		}
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	private String getOneYearLaterDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date();
		Date date = new Date(curDate.getYear() + 1, curDate.getMonth(), curDate.getDate());
		return sdf.format(date);
	}

	/**
	 * Builds three rows keyed for SimpleAdapter: name, artist and validity. Validity comes from
	 * valid for Carrier.cm. For ct it is a year ahead when ctVip == 2, and for cu a year ahead
	 * when cuvip == 1; otherwise it comes from ctvalid or cuvalid.
	 */
	private ArrayList<Map<String, Object>> buildCailingInfoList(RingData ringData, CommonUtils.Carrier type) {
		ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("cailing_info_des", "歌名");
		item.put("divider", ":");
		item.put("cailing_info_content", ringData.name);
		listItems.add(item);

		item = new HashMap<String, Object>();
		item.put("cailing_info_des", "歌手");
		item.put("divider", ":");
		item.put("cailing_info_content", ringData.artist);
		listItems.add(item);

		item = new HashMap<String, Object>();
		item.put("cailing_info_des", "有效期");
		item.put("divider", ":");

		String date = "";
		switch (type) {
			case cm:
				date = ringData.valid;
				break;

			case ct:
				if (ringData.ctVip == 2) {
					date = getOneYearLaterDate();
				} else {
					date = ringData.ctvalid;
				}
				break;

			case cu:
				if (ringData.cuvip == 1) {
					date = getOneYearLaterDate();
				} else {
					date = ringData.cuvalid;
				}
				break;
		}
		item.put("cailing_info_content", date);
		listItems.add(item);
		return listItems;
	}

	// 将数据列表里的位置转换成含广告列表里对应的位置
	private int toAdjustedPosition(int position) {
		// Inverse of toDataPosition. Worked example with gap 9 and start 6: data 4 stays 4, data 5
		// becomes 6, data 12 becomes 13, and data 13 becomes (13 + 1 - 6) / 8 + 14 = 15, skipping
		// the ad rows at 5 and 14.
		if (this.feedAdEnabled) {
			if (position+1 >= feedAdStartPos) {
				position = (position + 1 - feedAdStartPos) / (feedAdGap - 1) + position + 1;
			}
		}
		return position;
	}

	/**
	 * Schedules the progress task every 250 ms with no initial delay. A TimerTask can be scheduled
	 * only once, so stopTimer must run between two calls. stopTimer sets both fields to null, and
	 * the next call builds fresh objects.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new ProgressUpdateTask();
		}
		if (timer != null && timerTask != null) {
			timer.schedule(timerTask, 0, 250);
		}
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Returns the ringList index of the playing ring. If the player's list is a RandomAbilityList
	 * outside random mode, the reported position is used as is; otherwise ringList is scanned for
	 * the current rid. The scan stops and returns the reported position at the first entry that is
	 * not a RingData, and also when no entry matches.
	 */
	private int findPlayingPosition(int position) {
		int tmpPos = position;
		if (ringList != null) {
			PlayerService ps = PlayerManager.getInstance().getService();
			if (ps != null) {
				DDList list = ps.getCurrentList();
				if (list instanceof RandomAbilityList){
					RandomAbilityList abilityList = (RandomAbilityList) list;
					if (!abilityList.isRandomModeList()) {
						return tmpPos;
					}
				}

				RingData ringData = ps.getCurrentRing();
				if (ringData != null && !TextUtils.isEmpty(ringData.rid)) {
					for (int i=0; i<ringList.size(); ++i) {
						if (ringList.get(i) instanceof RingData) {
							RingData itemRing = (RingData)(ringList.get(i));
							if (itemRing!=null && ringData.rid.equals(itemRing.rid)) {
								return i;
							}
						} else {
							return tmpPos;
						}
					}
				}
			}
		}
		return tmpPos;
	}

	// 将广告列表转换成数据列表里对应的位置
	private int toDataPosition(int adjustedPosition) {
		// Worked example with gap 9 and start 6: positions 0 to 4 are unchanged, 5 is an ad slot,
		// 6 maps to 6 - (1/9 + 1) = 5, and 15 maps to 15 - (10/9 + 1) = 13. Ad slots map to the
		// data index just before them, so callers must check the view type first.
		int pos = adjustedPosition;
		if (this.feedAdEnabled) {
			if (adjustedPosition+1 >= feedAdStartPos) {
				pos -= (adjustedPosition + 1 - feedAdStartPos)/feedAdGap + 1;
			}
		}
		return pos;
	}

	@Override
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Reads the ad spacing, attaches the play-status observer, attaches the feed-ad observer if
	 * ads are enabled at that moment, and starts the timer. setFeedAdEnabled must therefore be
	 * called before onResume for ad loads to refresh the rows.
	 */
	@Override
	public void onResume() {
		if (!started) {
			feedAdGap = ServerConfig.getInstance().getInt("feed_ad_v3_gap", 9);
			feedAdStartPos = ServerConfig.getInstance().getInt("feed_ad_v3_start_pos", 6);

			ObserverManager.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS,
					playStatusListener);
			if (this.feedAdEnabled) {
				ObserverManager.getInstance().attach(ObserverType.OBSERVER_FEED_AD,
						feedAdListener);
			}

			startTimer();
			started = true;
		}
	}

	@Override
	public void onPause() {
		// Releases the collect dialog and the feed controller, detaches both observers and stops
		// the timer. started is cleared so the next onResume attaches everything again.
		if (collectDialog != null) {
			collectDialog.release();
		}
		if (feedAdController != null) {
			feedAdController.release();
		}
		ObserverManager.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS,
				playStatusListener);
		if (this.feedAdEnabled) {
			ObserverManager.getInstance().detach(ObserverType.OBSERVER_FEED_AD,
					feedAdListener);
		}
		stopTimer();
		started = false;
	}

	@Override
	public void setRingList(DDList setlist) {
		// 如果列表不同，则清空数据，更新全部
		if (ringList != setlist) {
			ringList = null;
			ringList = setlist;

			isPlaying = false;
			listType = ringList.getListType();

			isConcernList = listType.equals(ListType.LIST_TYPE.list_ring_concern);
			isFavoriteList = listType
					.equals(ListType.LIST_TYPE.list_user_favorite);
			isPlayHistoryList = listType.equals(ListType.LIST_TYPE.list_user_play_history);
			refreshByPlayStatus = false;

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (ringList != null) {
			if (this.feedAdEnabled) {
				if (ringList.size() >= feedAdStartPos) {
					return ringList.size() + (ringList.size() - feedAdStartPos)/(feedAdGap-1) + 1;
				} else {
					return ringList.size();
				}
			} else {
				return ringList.size();
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (ringList != null && position >= 0 && position < ringList.size()) {
			return ringList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	private FeedAdManager.FeedAdItem getAdAt(int position) {
		return null;
	}

	/**
	 * Ad types 1, 4 and 5 select the third-party layouts. Any other type, or a null ad, falls back
	 * to TYPE_MELNODEX_AD.
	 */
	private int getAdViewType(FeedAdManager.FeedAdItem ad) {
		if (ad != null) {
			switch (ad.getType()) {
				case 1:
					return TYPE_BAIDU_AD;
				case 4:
					return TYPE_GDT_AD;
				case 5:
					return TYPE_TOUTIAO_AD;
				default:
					return TYPE_MELNODEX_AD;
			}
		} else {
			return TYPE_MELNODEX_AD;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (this.feedAdEnabled) {
			if (position + 1 < feedAdStartPos
					|| (position + 1 - feedAdStartPos) % feedAdGap != 0) {
				return TYPE_RING;
			}
		} else {
			return TYPE_RING;
		}

		FeedAdManager.FeedAdItem ad = adMap.get(position);
		if (ad != null && ad.isAvailable()) {
			return getAdViewType(ad);
		}
		// 缓存的广告不可用时，尝试取新的广告替换
		FeedAdManager.FeedAdItem newAd = DataManager.getAdMgr().getFeedAd(1);
		if (newAd != null) {
			if (ad != null) {
				ad.destroy();
			}
			adMap.put(position, newAd);
			return getAdViewType(newAd);
		}
		if (ad != null) {
			return getAdViewType(ad);
		}
		return TYPE_MELNODEX_AD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (ringList == null) {
			return null;
		}

		int type = getItemViewType(position);
		switch (type) {
			case TYPE_RING: {
				if (convertView == null) {
					int lid = isConcernList ? R.layout.listitem_concern_ring : R.layout.listitem_ring;
					convertView = inflater.inflate(lid, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "ring");
				}
				this.bindRingItem(position, convertView);
				break;
			}
			case TYPE_BAIDU_AD: {
				// Timing is only logged here; setFeedAdView does the binding.
				long start = System.currentTimeMillis();

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listitem_feed_ad2, parent,
							false);
					convertView.setTag(R.id.list_item_tag_key, "baidu");
				} else {
					if (!"baidu".equals(convertView.getTag(R.id.list_item_tag_key))) {
						convertView = inflater.inflate(R.layout.listitem_feed_ad2,
								parent, false);
						convertView.setTag(R.id.list_item_tag_key, "baidu");
					}
				}
				setFeedAdView(position, convertView, type);

				long cost = System.currentTimeMillis() - start;
				Logger.d(TAG, "setFeedAdView, baidu, costtime:" + cost+" ,pos:"+position);
				break;
			}
			case TYPE_GDT_AD: {
				long start = System.currentTimeMillis();

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listitem_feed_ad_gdt, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "gdt");
				} else {
					if (!"gdt".equals(convertView.getTag(R.id.list_item_tag_key))) {
						convertView = inflater.inflate(R.layout.listitem_feed_ad_gdt,
								parent, false);
						convertView.setTag(R.id.list_item_tag_key, "gdt");
					}
				}
				setFeedAdView(position, convertView, type);

				long cost = System.currentTimeMillis() - start;
				Logger.i(TAG, "setFeedAdView, gdt, costtime:" + cost+" ,pos:"+position);
				break;
			}
			case TYPE_TOUTIAO_AD: {
				long start = System.currentTimeMillis();

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listitem_feed_ad2, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "toutiao");
				} else {
					if (!"toutiao".equals(convertView.getTag(R.id.list_item_tag_key))) {
						convertView = inflater.inflate(R.layout.listitem_feed_ad2,
								parent, false);
						convertView.setTag(R.id.list_item_tag_key, "toutiao");
					}
				}
				setFeedAdView(position, convertView, type);

				long cost = System.currentTimeMillis() - start;
				Logger.i(TAG, "setFeedAdView, toutiao, costtime:" + cost+" ,pos:"+position);
				break;
			}
			case TYPE_MELNODEX_AD: {
				long start = System.currentTimeMillis();

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listitem_feed_ad_melnodex, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "melnodex");
				} else {
					if (!"melnodex".equals(convertView.getTag(R.id.list_item_tag_key))) {
						convertView = inflater.inflate(R.layout.listitem_feed_ad_melnodex,
								parent, false);
						convertView.setTag(R.id.list_item_tag_key, "melnodex");
					}
				}
				setFeedAdView(position, convertView, type);

				long cost = System.currentTimeMillis() - start;
				Logger.i(TAG, "setFeedAdView, melnodex, costtime:" + cost+" ,pos:"+position);
				break;
			}
		}

		return convertView;
	}

	@Override
	public boolean acceptsRing(@android.support.annotation.NonNull RingData ringData) {
		if (listView == null) {
			return false;
		}

		int targetPosition = -1;
		for (int i=0; i<ringList.size(); ++i) {
			Object item = ringList.get(i);
			if (item instanceof RingData) {
				if (!StringUtils.isEmpty(ringData.rid) && ringData.rid.equals(((RingData)item).rid)) {
					targetPosition = i;
					break;
				}
			} else {
				return false;
			}
		}

		if (targetPosition == -1) {
			return false;
		}

		int position = this.toAdjustedPosition(targetPosition);
		int firstVisiblePosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		int lastVisiblePosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
			return true;
		}

		return false;
    }

	@Override
	public boolean isForeground() {
		return this.adPending;
	}

	@Override
	public void setForeground(boolean is) {
		this.adPending = is;
	}

	/** Lets a screen open the videos of its own rings when their video buttons are clicked. */
	/** The row shown as the playing one; -1 shows none. */
	public void setSelectedPosition(int position) {
		// Only stores the index; rows change on the next rebind.
		selectedPosition = position;
	}

	public void setItemClickBinder(RingItemClickBinder binder) {
		itemClickBinder = binder;
	}

	@Override
	public void setFeedAdEnabled(boolean is) {
		this.feedAdEnabled = is;
	}

	/**
	 * Sets the field to null, so showUserInfoDialog builds a new dialog next time.
	 */
	void dismissUserInfoDialog() {
        if (userInfoDialog != null) {
            userInfoDialog.dismiss();
            userInfoDialog = null;
        }
	}

	/**
	 * A new instance is created each time a follow button is bound, holding that row's ring and
	 * the name label to reveal. following blocks repeat taps while a request is in flight and is
	 * cleared by both response callbacks.
	 */
	private class FollowClickListener implements View.OnClickListener {

		private boolean following; // 当前是否正在关注
		private RingData ringData;
		private TextView followHint;

		FollowClickListener(RingData ringData, TextView followHint) {
			this.ringData = ringData;
			this.followHint = followHint;
		}

		@Override
		public void onClick(final View v) {
			if (following) {
				return;
			}
			// Users who are not logged in go to the login screen; following stays false.
			if (!DataManager.getUserInfoMgr().isLogin()) {
				context.startActivity(new Intent(RingDDApp
						.getContext(), UserLoginActivity.class));
				ToastUtils.showToast("请先登录");
				return;
			}

			following = true;
			String para = "&tuid=" + ringData.uid;
			HttpUtils.request("follow", para, new HttpUtils.HttpCallback() {
				@Override
				public void onSuccess(String json) {
					try {
						Gson gson = new Gson();
						HttpJsonRes res = gson.fromJson(json, HttpJsonRes.class);
						// Success hides the follow button, shows the name, and records the uid in
						// the user's followings, which the next bind reads.
						if (res != null && "success".equals(res.getResult())) {
							ToastUtils.showToast("关注成功");
							v.setVisibility(View.GONE);
							followHint.setVisibility(View.VISIBLE);

							DataManager.getUserInfoMgr().addFollowing(ringData.uid);
						} else {
							ToastUtils.showToast(res != null ? res.getMsg() : "关注失败");
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}

					following = false;
				}

				@Override
				public void onFailure(String errStr, String jsonStr) {
					following = false;
					ToastUtils.showToast("关注失败");
				}
			});

			// Logged as action 19 when the request is sent, whatever its outcome.
			String logParams = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&tuid=" +ringData.uid;
			StatisticsHelper.logRingAction(ringData.rid, 19, logParams);
		}
	}

	/**
	 * Sets the field to null, so the next showProgressDialog builds a new dialog with its own
	 * message.
	 */
	void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Builds and shows a dialog only when none exists; a second call while one is open keeps the
	 * first message.
	 */
	void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	void showLoadingDialog() {
		showProgressDialog("请稍候...");
	}

	/**
	 * Reuses an existing dialog and shows it again; only dismissUserInfoDialog discards it.
	 */
	void showUserInfoDialog() {
		if (userInfoDialog == null) {
			userInfoDialog = new ProgressDialog(context);
			userInfoDialog.setMessage("正在检查用户信息，请稍后...");
			userInfoDialog.setIndeterminate(false);
			userInfoDialog.setCancelable(true);
			userInfoDialog.setCanceledOnTouchOutside(false);
			userInfoDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		userInfoDialog.show();
	}

	public void setFeedAdController(RingListSheetGroup controller) {
		this.feedAdController = controller;
	}

	public void setCurrentUid(String uid) {
		this.currentUid = uid;
	}

	/**
	 * Takes an ad of type 2 for favourite lists and type 1 otherwise, passing the ad manager's
	 * current count for that type.
	 */
	private FeedAdManager.FeedAdItem getFeedAdFromCache() {
		FeedAdManager.FeedAdItem item = null;
		if (isFavoriteList) {
			int adType = 2;
			int hasAdNum = DataManager.getAdMgr().getAdCount(adType);
			item = DataManager.getAdMgr().getAd(adType, hasAdNum);
		} else{
			int adType = 1;
			int hasAdNum = DataManager.getAdMgr().getAdCount(adType);
			item = DataManager.getAdMgr().getAd(adType, hasAdNum);
		}
		return item;
	}

	/**
	 * Opens the confirmation URL in CommonWebActivity with order_id, order_type 2 and the log
	 * params. ring_id and cucid are added only for a ring with a non-empty rid.
	 */
	private void openSecondConfirmPage(RingData ringData, CailingApiResult.OrderConfirmResult _result) {
		Intent intent = new Intent(context, CommonWebActivity.class);
		Logger.d(TAG, "openSecondConfirmPage: url - " + _result.url + " , orderId - " + _result.orderId);
		intent.putExtra("url", _result.url);
		intent.putExtra("order_id", _result.orderId);

		String cucid = "";
		if (ringData != null && !StringUtils.isEmpty(ringData.rid)) {
			intent.putExtra("ring_id", ringData.rid);
			cucid = ringData.cucid;
		}
		String logParams = "&from=" + ringList.getListId() + "&listType=" + ringList.getListType() + "&cucid=" + cucid;
		intent.putExtra("log_params", logParams);

		intent.putExtra("order_type", 2);

		context.startActivity(intent);
	}

}
