/*
 * Shows the user's favorite rings from the user list manager under the key "favorite_ring_list",
 * with a bottom play controller for the shared PlayerService. Normally the list uses
 * RingListAdapter; setEditMode swaps in a FavoriteRingAdapter with checkboxes so selected rings
 * can be deleted after a confirm dialog. onCreateView attaches three observers and onDestroyView
 * detaches them: one for load completion, one for list data updates and one for player status. A
 * Timer runs PlayProgressTask every 250 ms to drive the circular play progress bar; it is started
 * in onCreateView and stopped in onDestroyView. Row positions can differ from data indexes when
 * feed ads are enabled, and two helpers convert between the two.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.core.observers.UserRingObserver;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.PlayListDialog;
import com.soldaren.ui.utils.PlayProgressTask;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.AdConfig;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.ScreenUtil;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.CircleProgressBar;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 我喜欢
 */
public class FavoriteRingFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "FavoriteRingFrag";
	/**
	 * The server default for the gap is this value minus one, so 9 unless "feed_ad_v2_gap" is
	 * configured.
	 */
	private static final int DEFAULT_AD_GAP = 10;
	/**
	 * Compared with a 1-based row number (pos + 1) in getAdCountBefore.
	 */
	private static final int DEFAULT_AD_START_POS = 6;

	private ListView mRingtoneListView;
	private RingListAdapter mRingAdapter;
	private FavoriteRingAdapter mFavoriteAdapter;
	private LinearLayout mNoDatalayout;

	/**
	 * True only while the delete bar is visible and mFavoriteAdapter is the list's adapter.
	 */
	private boolean mEditMode = false;
	private View mLayoutDelConfirm;
	private Button mBtnCancel;
	private Button mBtnDel;
	/**
	 * Running count of checked rows in edit mode; it drives the "删除(n)" label on the delete
	 * button.
	 */
	private int mChecked = 0;
	/**
	 * Set once the list view has its adapter. setEditMode does nothing until this is true, and
	 * onDestroyView clears it.
	 */
	private boolean mListviewInited = false;

	private boolean mEnableAD;
	private int mAdGap;
	private int mAdStartPos;
	private boolean mInvalidated = false;

	private RelativeLayout playControllerLayout;
	private ImageButton ibPlayBtn;
	private ImageButton ibPauseBtn;
	private ImageView ivPlayModeIcon;
	private TextView tvPlayModeText;
	private ProgressBar ringitem_download_progress;
	private CircleProgressBar ringitem_play_progress;
	private TextView tvSongText;
	private View bottomShadow;
	private Timer mTimer;
	private PlayProgressTask mPlayProgressTask;

	/**
	 * The ad settings and both adapters are built here, before super.onCreate, so they exist
	 * before any view is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mEnableAD = AdConfig.isFeedAdEnabled();
		mRingAdapter = new RingListAdapter(getActivity());
		mFavoriteAdapter = new FavoriteRingAdapter(getActivity(), DataManager.getUserListManager().getList("favorite_ring_list"), "favorite_ring_list");
		mAdGap = ServerConfig.getInstance().getInt("feed_ad_v2_gap", DEFAULT_AD_GAP - 1);
		mAdStartPos = ServerConfig.getInstance().getInt("feed_ad_v2_start_pos", DEFAULT_AD_START_POS);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.my_ringtone_favorite, container, false);
		mNoDatalayout = (LinearLayout) rootView.findViewById(R.id.no_data);
		mLayoutDelConfirm = rootView.findViewById(R.id.del_confirm);
		mBtnCancel = (Button) mLayoutDelConfirm.findViewById(R.id.cancel);
		mBtnCancel.setOnClickListener(mDelConfirmListener);
		mBtnDel = (Button) mLayoutDelConfirm.findViewById(R.id.delete);
		mBtnDel.setOnClickListener(mOnClickListener);

		mRingtoneListView = (ListView) rootView.findViewById(R.id.my_ringtone_like_list);

		// If the list manager is not ready yet, the adapter is set later by
		// mUserRingObserver.onRingsLoaded through initListView.
		if (DataManager.getUserListManager().isManagerReady()) {
			Logger.i(TAG, "favorite ring data is loaded!");
			initListView();
			updateEmptyView();
		}

		mRingtoneListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mRingtoneListView.setOnItemClickListener(new FavoriteItemClickListener());

		playControllerLayout = (RelativeLayout) rootView.findViewById(R.id.play_controller);
		View ivPopList = rootView.findViewById(R.id.iv_play_controller_list);
		ivPopList.setOnClickListener(this);

		ibPlayBtn = (ImageButton) rootView.findViewById(R.id.ringitem_play);
		ibPlayBtn.setOnClickListener(this);
		ibPauseBtn = (ImageButton) rootView.findViewById(R.id.ringitem_pause);
		ibPauseBtn.setOnClickListener(this);
		ringitem_download_progress = (ProgressBar) rootView.findViewById(R.id.ringitem_download_progress);
		ringitem_play_progress = (CircleProgressBar) rootView.findViewById(R.id.play_progress_bar);
		tvSongText = (TextView) rootView.findViewById(R.id.tv_play_controller_song_text);
		tvSongText.setOnClickListener(this);

		bottomShadow = rootView.findViewById(R.id.bottom_shadow);
		View ivNext = rootView.findViewById(R.id.iv_play_next);
		ivNext.setOnClickListener(this);
		View ivDownload = rootView.findViewById(R.id.iv_download_ring);
		ivDownload.setOnClickListener(this);
		ivPlayModeIcon = (ImageView) rootView.findViewById(R.id.iv_play_mode);
		ivPlayModeIcon.setOnClickListener(this);
		tvPlayModeText = (TextView) rootView.findViewById(R.id.tv_play_mode);
		tvPlayModeText.setOnClickListener(this);
		// The progress bar is already assigned here, so startTimer can bind it when it creates a
		// new task.
		startTimer();

		// startTimer binds the bar only when it creates the task, so this covers a task that
		// already existed.
		if (mPlayProgressTask != null) {
			mPlayProgressTask.setProgressBar(ringitem_play_progress);
		}

		// Restores the controller when the view is rebuilt during playback; otherwise the
		// controller stays in its layout default until onSetPlay shows it.
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null && player.isPlaying()) {// 如果播放器正在播放，显示播放控制信息。
			playControllerLayout.setVisibility(View.VISIBLE);
			bottomShadow.setVisibility(View.VISIBLE);
			if (mPlayProgressTask != null) {
				mPlayProgressTask.setPlaying(true);
			}
			RingData data = player.getCurrentRing();
			String songName = "";
			if (data != null) {
				songName = data.name;
			}
			tvSongText.setText(songName);

			ibPlayBtn.setVisibility(View.INVISIBLE);
			ibPauseBtn.setVisibility(View.VISIBLE);
			ringitem_play_progress.setVisibility(View.VISIBLE);
			ringitem_download_progress.setVisibility(View.INVISIBLE);
		}

		// The play mode label is synced even when nothing is playing.
		if (player != null) {
			updatePlayMode(player.getPlayMode());
		}

		mRingAdapter.init();

		// Each attach has a matching detach in onDestroyView; the observers touch this view's
		// widgets, so they must not outlive it.
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_RING, mUserRingObserver);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, mListDataObserver);
		ObserverCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, mPlayStatusObserver);

		Logger.d(TAG, "FavoriteRingFragment onCreateView");
		return rootView;
	}

	/**
	 * Schedules the progress task at once, then every 250 ms on the Timer's own thread.
	 * java.util.Timer rejects a task that is already scheduled, so calls must alternate with
	 * stopTimer.
	 */
	public void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mPlayProgressTask == null) {
			mPlayProgressTask = new PlayProgressTask();
			if (ringitem_play_progress != null) {
				mPlayProgressTask.setProgressBar(ringitem_play_progress);
			}
		}

		if (mTimer != null && mPlayProgressTask != null) {
			Logger.d(TAG, "schedule timer");
			mTimer.schedule(mPlayProgressTask, 0, 250);
		}
	}

	/**
	 * Both objects are nulled because a cancelled Timer or TimerTask cannot be scheduled again;
	 * the next startTimer then builds fresh ones.
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mPlayProgressTask != null) {
			mPlayProgressTask.cancel();
			mPlayProgressTask = null;
		}
	}

	/**
	 * Safe to call more than once: onCreateView and onRingsLoaded both call it, but the adapter is
	 * set only the first time.
	 */
	private void initListView() {
		if (!mListviewInited) {
			mRingtoneListView.setAdapter(mRingAdapter);
			updateEmptyView();
			mListviewInited = true;
		}
	}

	/**
	 * Shows the no_data layout only when the favorite list has no entries.
	 */
	private void updateEmptyView() {
		DDList list = DataManager.getUserListManager().getList("favorite_ring_list");
		if (list.size() > 0) {
			mNoDatalayout.setVisibility(View.GONE);
		} else {
			mNoDatalayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume");
		super.onResume();

		// The root view takes focus so that mOnKeyListener receives the Back key while edit mode
		// is on.
		getView().setFocusable(true);
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(mOnKeyListener);
	}

	@Override
	public void onPause() {
		Logger.d(TAG, "onPause");
		super.onPause();
	}

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop");

        super.onStop();
    }


	public boolean isEditMode() {
		return mEditMode;
	}

	/**
	 * Does nothing if the mode is unchanged or the list is not initialised yet. Entering edit mode
	 * clears the normal adapter's selection, reloads the favorite adapter with the current list
	 * and resets the checked count. Leaving restores RingListAdapter, but the count and label are
	 * reset only by mDelConfirmListener.
	 */
	public void setEditMode(boolean bEdit) {
		if(bEdit != mEditMode && mListviewInited){
			mEditMode = bEdit;
			mLayoutDelConfirm.setVisibility(bEdit ? View.VISIBLE : View.GONE);

			if(bEdit){
				mRingAdapter.setSelectedPosition(-1);
				mFavoriteAdapter.setRingList(DataManager.getUserListManager().getList("favorite_ring_list"));
				mRingtoneListView.setAdapter(mFavoriteAdapter);
				mChecked = 0;
				mBtnDel.setText("删除");
			}else{
				mRingtoneListView.setAdapter(mRingAdapter);
			}
		}else{
			Logger.d(TAG, "return, bEdit:" + bEdit + ", mEditMode:" + mEditMode
					+ ", mListviewInited:" + mListviewInited);
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.d(TAG, "onDestroy");
    }

    /**
     * Undoes onCreateView: releases the adapter, detaches the observers, resets the mode flags and
     * stops the timer. The next onCreateView starts from a clean state.
     */
    @Override
	public void onDestroyView() {
		Logger.d(TAG, "FavoriteRingFragment ondestroyView");
		mRingAdapter.release();

		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_RING, mUserRingObserver);
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, mListDataObserver);
		ObserverCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, mPlayStatusObserver);

		mListviewInited = false;
		mEditMode = false;
		stopTimer();

		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View view) {
		PlayerService player = PlayerManager.getInstance().getPlayerService();

		switch (view.getId()) {
		// A status of 3 resumes and 6 restarts the current list at the current index; any other
		// status calls play() with no arguments.
		case R.id.ringitem_play: {
			if (player != null) {
				int status = player.getStatus();
				if (status == 3) {
					player.resume();
				} else if (status == 6){
					player.play(player.getCurrentList(), player.getCurrentIndex());
				} else {
					player.play();
				}

				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_play");
			}
			break;
		}
		case R.id.ringitem_pause: {
			if (player != null) {
				player.pause();

				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_pause");
			}
			break;
		}
		// The dialog is anchored to the bottom, full screen width and half the screen height; a
		// 1080x1920 screen gives 1080x960.
		case R.id.iv_play_controller_list: {
			Logger.d(TAG, "click popup list btn");
			PlayListDialog playListDialog = new PlayListDialog(getActivity(), R.style.PlayListDialog);
			Window window = playListDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mypopwindow_anim_style);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = ScreenUtil.getScreenWidth();
			params.height = ScreenUtil.getScreenHeight() / 2;
			window.setAttributes(params);
			playListDialog.show();

			MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_list");
			break;
		}
		// Both ids open the comment page, but only when the current ring has a non-empty uid. The
		// report uses code 20 with the list id, the user's uid and the ring's uid.
		case R.id.tv_play_controller_song_text:
		case R.id.tv_song_page_entrance:
			if (player != null) {
				RingData data = player.getCurrentRing();
				if (data == null || StringUtils.isEmpty(data.uid)) {
					Logger.d(TAG, "current song do not hav uid, do nothing");
				}
				else {// 有uid，打开评论页面
					Intent intent = new Intent(RingDDApp.getContext(), CommentActivity.class);
					intent.putExtra("tuid", data.uid);
					intent.putExtra("name", data.name);
					intent.putExtra("rid", data.rid);
					intent.putExtra("ringurl", data.getPlayHighAACUrl());
					startActivity(intent);

					UserInfo userInfo = DataManager.getUserInfoManager().getUserInfo();
					String extInfo = "&from=" + player.getCurrentListId()
							+ "&uid=" + userInfo.getUid()
							+ "&tuid=" + data.uid;
					StatisticsHelper.report(data.rid, 20, extInfo);
				}
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_name");
			}
			break;
		// The download manager gets data.copy(), not the player's current RingData object. The
		// toast reflects addDownload's result, and the report uses code 21.
		case R.id.iv_download_ring: {
			if (player != null) {
				RingData data = player.getCurrentRing();
				if (data != null) {
					data = data.copy();
					boolean succ = RingDownloadManager.getInstance(RingDDApp.getContext()).addDownload(data);
					ToastUtils.show(succ ? "已成功添加到下载" : "下载失败");
					MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_download");

					String listId = player.getCurrentListId();
					if (data != null) {
						UserInfo userInfo = DataManager.getUserInfoManager().getUserInfo();
						String extInfo = "&from=" + listId
								+ "&cucid=" + data.cucid
								+ "&uid=" + userInfo.getUid()
								+ "&tuid=" + data.uid;
						StatisticsHelper.report(data.rid, 21, extInfo);
					}
				}
			}
			else {
				ToastUtils.show("播放服务异常，下载失败");
			}
			break;
		}
		// Falls through to the tv_play_mode case, so the icon and the label toggle the mode in the
		// same way.
		case R.id.iv_play_mode: {
		}
		// Cycles the mode: circle goes to random, one_circle goes to circle, and any other mode
		// (random) goes to one_circle. The label and icon are set here directly; a later
		// onPlayModeChange callback may set them again through updatePlayMode.
		case R.id.tv_play_mode: {
			if (player != null) {
				PlayerService.PlayMode mode = player.getPlayMode();
				PlayerService.PlayMode newMode;
				if (mode == PlayerService.PlayMode.circle) {
					ToastUtils.showTip("随机播放");
					tvPlayModeText.setText("随机播放");
					newMode = PlayerService.PlayMode.random;
					ivPlayModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_random_gray));
				} else if (mode == PlayerService.PlayMode.one_circle){
					ToastUtils.showTip("列表循环");
					tvPlayModeText.setText("列表循环");
					newMode = PlayerService.PlayMode.circle;
					ivPlayModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_circle_gray));
				} else {
					ToastUtils.showTip("单曲循环");
					tvPlayModeText.setText("单曲循环");
					newMode = PlayerService.PlayMode.one_circle;
					ivPlayModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_one_circle_gray));
				}
				player.setPlayMode(newMode);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mode", newMode.toString());
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_mode", map);
			}
			break;
		}
		case R.id.iv_play_next: {
			if (player != null) {
				player.playNext(true);
				MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_next");
			}
			break;
		}
		default:
			break;
		}
	}

	private View.OnKeyListener mOnKeyListener =new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back is consumed only on ACTION_DOWN while in edit mode. Otherwise it returns false
			// so the host handles Back as usual.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mEditMode) {
				Logger.d(TAG, "edit mode, key back");

				setEditMode(false);
				return true;
			}
			return false;
		}
	};

	/**
	 * Cancel leaves edit mode and resets the checked count and button label, which
	 * setEditMode(false) does not do.
	 */
	private View.OnClickListener mDelConfirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setEditMode(false);

			mChecked = 0;
			mBtnDel.setText("删除");
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the adapter's own selection, not mChecked. An empty selection shows a toast and
			// stops before the dialog.
			final List bChecks = mFavoriteAdapter.getSelectedRings();
			if (bChecks == null || bChecks.size() == 0) {
				ToastUtils.show("请选择要删除的铃声", 0);
				return;
			}

			new AlertDialogs.AlertDialogBuilder(getActivity()).setTitle(R.string.hint).setMessage("确定删除选中的铃声吗？")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Edit mode is left only if removeRingsFrom reports success; on failure the
					// selection stays so the user can retry.
					if (DataManager.getUserListManager().removeRingsFrom("favorite_ring_list", bChecks)) {
						ToastUtils.show("已删除" + bChecks.size() + "首铃声", 0);
						setEditMode(false);
					} else {
						ToastUtils.show("删除铃声失败", 0);
					}

					dialog.dismiss();
				}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						}).create().show();
		}
	};

	private class FavoriteItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Logger.d(TAG, "click MyRingtone Info.");
			// Negative item ids are ignored. Later steps use the id as the index, not the row
			// position.
			if(id < 0){
				return;
			}

			int pos = (int)id;
			// In edit mode a tap toggles the row's checkbox and stores the new state at index pos
			// in the adapter's checked-state list. The counter then updates the label; for
			// example, three checked rows read "删除(3)".
			if(mEditMode){
				CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
				cb.toggle();
				mFavoriteAdapter.getCheckedStates().set(pos, cb.isChecked());
				if(cb.isChecked()){
					mChecked++;
				}else{
					mChecked--;
				}
				if (mChecked > 0) {
					mBtnDel.setText("删除(" + mChecked + ")");
				} else {
					mBtnDel.setText("删除");
				}
			}else{
				// 播放铃声
				DDList list = DataManager.getUserListManager().getList("favorite_ring_list");
				// View type 0 subtracts the ads before pos. With ads on, a start of 6 and a gap of
				// 9, pos 20 gives (21 - 6) / 9 + 1 = 2, so index 18 plays. Other view types play
				// at pos unchanged.
				int itemType = parent.getAdapter().getItemViewType(position);
				if (itemType == 0) {
					PlayerService player = PlayerManager.getInstance().getPlayerService();
					if (player != null) {
						player.play(list, (pos - getAdCountBefore(pos)));
					}
				} else {
					PlayerService player = PlayerManager.getInstance().getPlayerService();
					if (player != null) {
						player.play(list, pos);
					}
				}
			}
		}
	}

	/**
	 * 收到铃声数据
	 */
	private UserRingObserver mUserRingObserver = new UserRingObserver(){
		@Override
		public void onUserRingReady() {
			Logger.i(TAG, "load start!");
		}

		@Override
		public void onLoadFailed(String listId) {
		}

		@Override
		public void onRingsLoaded(int op, List<RingData> data, String listId) {
			Logger.i(TAG, "load complete!");
			//　初始化本页面的铃声
			if (listId.equals("user_favorite")) {
				initListView();
			}
		}
	};

	/**
	 * Counts the ad rows before row pos, using the 1-based pos + 1. With start 6 and gap 9: pos 4
	 * gives 0, pos 5 gives 0 / 9 + 1 = 1, and pos 20 gives 2. A gap of 0 would throw
	 * ArithmeticException.
	 */
	private int getAdCountBefore(int pos) {
		if (!mEnableAD) {
			return 0;
		}

		if (pos + 1 >= mAdStartPos) {
			return (pos + 1 - mAdStartPos) / mAdGap + 1;
		} else {
			return 0;
		}
	}

	/**
	 * Maps a data index to a list row for scrolling, dividing by mAdGap - 1. With start 6 and gap
	 * 9: pos 4 stays 4, pos 5 gives 6, and pos 20 gives 21 + 15 / 8 = 22. A gap of 1 would divide
	 * by zero.
	 */
	private int getAdjustedPosition(int pos) {
		if (!mEnableAD) {
			return pos;
		}
		if (pos >= mAdStartPos - 1) {
			return pos + 1 + (pos + 1 - mAdStartPos) / (mAdGap - 1);
		} else {
			return pos;
		}
	}

	/**
	 * 文件夹或分类数据更新
	 */
	private ListDataObserver mListDataObserver = new ListDataObserver(){
		@Override
		public void onDataUpdate(DDList list, int op) {
			// Reacts only to updates for the list id "user_favorite". It refreshes the empty view,
			// leaves edit mode because the checkbox states may no longer match, and redraws the
			// normal adapter.
			if (list != null && list.getListId().equals("user_favorite")) {
				Logger.d(TAG, "data update");
				updateEmptyView();

				// 停止编辑
				setEditMode(false);

				mRingAdapter.notifyDataSetChanged();
			}
		}
	};

	private PlayStatusListener mPlayStatusObserver = new PlayStatusListener() {
		@Override
		public void onSetPlay(String listId, final int pos) {
			Logger.d(TAG, "onSetPlay");
			PlayerService player = PlayerManager.getInstance().getPlayerService();
			if (player != null) {
				// The controller is shown only when the player has cached data for the current
				// ring; its name fills the song label.
				RingCacheData ringCacheData = player.getCurrentCache();
				if (ringCacheData != null) {
					Logger.d(TAG, "show play controller");
					playControllerLayout.setVisibility(View.VISIBLE);
					bottomShadow.setVisibility(View.VISIBLE);
					if (mPlayProgressTask != null) {
						mPlayProgressTask.setPlaying(true);
					}
					tvSongText.setText(ringCacheData.name);
				}
				// Auto-scrolls only when the favorite list advanced through "next". post defers
				// the scroll to the UI queue, and the minus 4 keeps the row about four rows below
				// the top; pos 20 from the example above gives row 22 - 4 = 18.
				if ("user_favorite".equals(listId) && player.isPlayedByNext()) {
					mRingtoneListView.post(new Runnable() {
						@Override
						public void run() {
							mRingtoneListView.setSelection(getAdjustedPosition(pos) - 4);
						}
					});
				}
			}
		}

		@Override
		public void onCancelPlay(String listId, int pos) {
			// Only marks the progress task as not playing; the controller stays visible.
			if (mPlayProgressTask != null) {
				mPlayProgressTask.setPlaying(false);
			}
		}

		@Override
		public void onStatusChange(String listId, int pos, int status) {
			PlayerService player = PlayerManager.getInstance().getPlayerService();
			if (player != null) {
				// Status 1 shows only the download spinner. Status 2 shows pause plus the play
				// progress, and 3 to 6 show play plus the progress. Any other status leaves the
				// buttons unchanged.
				switch (status) {
				case 1:
					ibPlayBtn.setVisibility(View.INVISIBLE);
					ringitem_download_progress.setVisibility(View.VISIBLE);
					ibPauseBtn.setVisibility(View.INVISIBLE);
					ringitem_play_progress.setVisibility(View.INVISIBLE);
					break;
				case 2:
					ibPlayBtn.setVisibility(View.INVISIBLE);
					ibPauseBtn.setVisibility(View.VISIBLE);
					ringitem_play_progress.setVisibility(View.VISIBLE);
					ringitem_download_progress.setVisibility(View.INVISIBLE);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
					ibPlayBtn.setVisibility(View.VISIBLE);
					ibPauseBtn.setVisibility(View.INVISIBLE);
					ringitem_play_progress.setVisibility(View.VISIBLE);
					ringitem_download_progress.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			}
		}


		@Override
		public void onPlayModeChange(PlayerService.PlayMode mode) {
			updatePlayMode(mode);
		}
	};

	/**
	 * Sets the label from string resources, unlike the click handler, which uses literal text; a
	 * mode not listed leaves the label and icon unchanged.
	 */
	private void updatePlayMode(PlayerService.PlayMode mode) {
		switch (mode) {
		case circle:
			tvPlayModeText.setText(ColorUtils.getString(R.string.play_mode_circle));
			ivPlayModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_circle_gray));
			break;
		case one_circle:
			tvPlayModeText.setText(ColorUtils.getString(R.string.play_mode_one_circle));
			ivPlayModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_one_circle_gray));
			break;
		case random:
			tvPlayModeText.setText(ColorUtils.getString(R.string.play_mode_random));
			ivPlayModeIcon.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_random_gray));
			break;
		default:
			break;
		}
	}
}
