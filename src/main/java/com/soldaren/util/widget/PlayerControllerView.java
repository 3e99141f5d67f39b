/*
 * A mini player bar that mirrors the shared PlayerService: its buttons forward play, pause, next,
 * download and detail taps to the service fetched from PlayerManager. A PlayStatusListener and the
 * LiveSheetManager callbacks push status, track and live-sheet changes back into the views. It
 * swaps between an ordinary track row and a live-sheet row depending on whether the service's
 * current list id equals RoomRole.LIST_ID. When attached with supportController set, it starts a
 * Timer that drives a ProgressUpdateTask every 250 ms and registers both listeners; on detach it
 * unregisters them and cancels the timer.
 */
package com.soldaren.util.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.chat.LiveSheetManager;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.ProgressUpdateTask;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.cmcc.CmccVipActivity;
import com.soldaren.util.cmcc.CmccChecker;
import com.soldaren.util.cmcc.CmccRingManager;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.DownloadRewardManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ActivityUtils;
import com.soldaren.util.CarrierUtils;
import com.soldaren.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.ui.chat.RoomRole;

import java.util.Timer;

public class PlayerControllerView extends FrameLayout implements LiveSheetManager.LiveSheetListener {
	private static final String TAG = "PlayerControllerView";

	/**
	 * Corner radius in pixels for the rounded ring cover, converted from 2 dp once per instance
	 * and passed to ImageLoader.loadRoundImage in setRingCover.
	 */
	private final int roundedCornerRadius = ActivityUtils.dip2px(2.0F);
    private final int largePadding = ActivityUtils.dip2px(6.0F);

	private View bottomShadow;

	/**
	 * Row for ordinary tracks; it is hidden whenever liveRingController is shown, and the reverse.
	 */
	private View playControllerContainer;
	// 当前播放内容，以铃声形式展示
	private ImageView ringCover;
    private ImageButton playButton;
    private ImageButton pauseButton;
	private ImageButton ringItemPlayButton;
	private ImageButton ringItemPauseButton;
	private ProgressBar ringItemDownloadProgress;
    private ProgressBar playProgressBar;
    private TextView songName;
    private TextView songText;
    private View downloadRingView;

    /**
     * Read only in onAttachedToWindow; when false, attaching starts no timer and registers no
     * listeners, so the bar never updates itself.
     */
    private boolean supportController = true;

    /**
     * Both are created on attach and set to null on detach, so every attach builds a fresh pair.
     */
    private Timer timer;
    private ProgressUpdateTask progressTask;

    /**
     * Row shown instead of playControllerContainer while the service plays the RoomRole.LIST_ID
     * list or a live sheet is shown.
     */
    private View liveRingController;
    private ImageView sheetImage;
    private TextView sheetName;
    private TextView onlineNum;

    public PlayerControllerView(@NonNull Context context) {
        this(context,null);
    }

    public PlayerControllerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControllerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // inflate adds the layout as children of this view, so initViews must run after it for its
        // findViewById lookups to find anything.
        inflate(context, R.layout.layout_player_controller_view, this);
        initViews();
    }

    // 底部阴影显隐
    public void setShadowVisible(boolean visible) {
        bottomShadow.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置是否展示控制器
     */
    public void setSupportController(boolean supportController) {
        // Hiding takes effect at once; passing true only stores the flag and leaves visibility as
        // it is, so the bar reappears only through a later attach or status change.
        if (!supportController) {
            setVisibility(View.GONE);
        }
        this.supportController = supportController;
    }

    /**
     * 是否支持下载
     */
    public void setSupportDownload(boolean support) {
        // Only hides the download icon; passing true does not make it visible again.
        if (!support) {
            downloadRingView.setVisibility(GONE);
        }
    }

    private void initViews() {
	    // The bar starts hidden and becomes visible only when attach finds cached playback or a
	    // status 2 change arrives.
	    setVisibility(View.GONE);
        sheetName = findViewById(R.id.sheetName);
        sheetImage = findViewById(R.id.sheetImg);
        onlineNum = findViewById(R.id.onlineNum);
        playControllerContainer = findViewById(R.id.play_controller_contain);
        liveRingController = findViewById(R.id.liveRingController);
        bottomShadow = findViewById(R.id.bottom_shadow);
        ringItemPlayButton = findViewById(R.id.ringitem_play);
        playButton = findViewById(R.id.playButton);
        ringItemPauseButton = findViewById(R.id.ringitem_pause);
        pauseButton = findViewById(R.id.pauseButton);
        ringItemDownloadProgress = findViewById(R.id.ringitem_download_progress);
	    playProgressBar = findViewById(R.id.play_progress_bar);
        ringCover = findViewById(R.id.ringCover);
        songName = findViewById(R.id.songName);
        songText = findViewById(R.id.tv_play_controller_song_text);
        downloadRingView = findViewById(R.id.iv_download_ring);

        bindClickListeners();
    }

    private void bindClickListeners() {
        // The ring-item button and the main button of each pair share one listener, so both behave
        // the same.
        final OnClickListener playClick = v -> onPlayClick(v);
        ringItemPlayButton.setOnClickListener(playClick);
        playButton.setOnClickListener(playClick);

        final OnClickListener pauseClick = v -> onPauseClick(v);
        ringItemPauseButton.setOnClickListener(pauseClick);
        pauseButton.setOnClickListener(pauseClick);

        downloadRingView.setOnClickListener(v -> onDownloadIconClick(v));

        final OnClickListener titleClick = v -> onTitleClick(v);
        ringCover.setOnClickListener(titleClick);
        songText.setOnClickListener(titleClick);

        findViewById(R.id.iv_play_next).setOnClickListener(v -> onNextClick(v));
        liveRingController.setOnClickListener(v -> onLiveRingClick(v));
        findViewById(R.id.closeButton).setOnClickListener(v -> LiveSheetManager.getInstance().stopLiveSheet());
    }

    private void onPlayClick(View v) {
        togglePlayPause();
    }

    private void onPauseClick(View v) {
        pausePlayback();
    }

    private void onDownloadIconClick(View v) {
        downloadCurrentRing();
    }

    private void onTitleClick(View v) {
        openPlayerDetail();
    }

    private void onNextClick(View v) {
        playNext();
    }


    private void onLiveRingClick(View v) {
        LiveSheetManager.getInstance().openLiveSheet(getContext());
    }



    /**
     * A null sheet info leaves the previous online count text in place.
     */
    @Override
    public void updateOnlineNum(RingSheetInfo ringSheetInfo) {
        if (ringSheetInfo != null) {
            onlineNum.setText(ringSheetInfo.getOnline()+"人在线");
        }
    }

    /**
     * Swaps rows but does not change this view's own visibility, so the live row appears only if
     * the bar is already visible.
     */
    @Override
    public void showLiveSheet(RingSheetInfo ringSheetInfo) {
        playControllerContainer.setVisibility(GONE);
        liveRingController.setVisibility(VISIBLE);
        setRingSheetView(ringSheetInfo);
    }

    /**
     * Hides the whole bar, not just the live row; the rows are picked again on the next onSetPlay
     * or attach.
     */
    @Override
    public void hideLiveSheet() {
        setVisibility(GONE);
    }

    /**
     * Chooses the call from the service's numeric status: 3 resumes in place, 5 or 6 replay the
     * current list from the current index, and any other value calls the argument-less play. For
     * example, status 6 with current index 4 calls play(currentList, 4). Without a service the tap
     * does nothing.
     */
    private void togglePlayPause() {
        PlayerService service = getPlayerService();
        if (service != null) {
            int status = service.getStatus();
            Logger.debug(TAG, "playService status:" + status);

            if (status == 3) {
                service.resume();
            } else if (status == 6 || status == 5) {
                service.play(service.getCurrentList(), service.getCurrentIndex());
            } else {
                service.play();
            }
        }
    }

    private void pausePlayback() {
        PlayerService service = getPlayerService();
        if (service != null) {
            service.pause();
            // The analytics event is sent only when a service exists to pause.
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_pause");
        }
    }

    private void playNext() {
        PlayerService service = getPlayerService();
        if (service != null) {
            service.playNext(true);
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_next");
        }
    }

    /**
     * When a current ring exists, it logs action 20 with extra text like "&from=L&tuid=U" built
     * from the list id and the ring's uid. It then opens DuoPlayerActivity even when no ring is
     * current.
     */
    private void openPlayerDetail() {
        PlayerService service = getPlayerService();
        if (service != null) {
            RingData data = service.getCurrentRing();
            if (data != null) {
                StringBuilder extra = new StringBuilder();
                extra.append("&from=").append(service.getListId());
                extra.append("&tuid=").append(data.uid);
                StatisticsHelper.logRingAction(data.rid, 20, extra.toString());
            }
            DuoPlayerActivity.start(getContext());
            MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_name");
        }
    }

    /**
     * Needs both a service and an Activity context, or the tap is ignored. Rings with a non-empty
     * cid on a Cmcc carrier take the Cmcc branch: a logged-in VIP whose download_vip_ring_only
     * preference is 1 downloads directly through downloadCmccRing, and everyone else gets a
     * confirm dialog. All other rings go straight to downloadRing.
     */
    private void downloadCurrentRing() {
        PlayerService service = getPlayerService();
        if (service== null) {
            return;
        }
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        final RingData ringData = service.getCurrentRing();
        if (ringData != null && !TextUtils.isEmpty(ringData.cid) && CarrierUtils.isCmcc()) {
            // The preference defaults to 0, so the direct Cmcc download requires it to be stored
            // explicitly as 1.
            int downloadVipOnly = PrefsUtils.loadPrefInt(activity, "download_vip_ring_only", 0);
            if (DataManager.getInstance().isLogin() && DataManager.getInstance().isVip() && downloadVipOnly == 1) {
                downloadCmccRing(ringData);
            } else {
                DownloadConfirmDialog dialog = new DownloadConfirmDialog(activity, new DownloadConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        // Confirming takes the ordinary path, which rereads the current ring from
                        // the service instead of using ringData.
                        downloadRing(service, activity);
                    }

                    @Override
                    public void onCheckVip() {
                        // Requires login plus a non-empty phone number, or it opens the login
                        // screen with extra_phone_only set. A Cmcc number with VIP downloads
                        // directly, one without VIP opens CmccVipActivity with type 2 and source
                        // "download", and any other number only gets a toast.
                        UserInfo userInfo = DataManager.getInstance().getUserInfo();
                        if (DataManager.getInstance().isLogin() && userInfo != null && !TextUtils.isEmpty(userInfo.getPhoneNum())) {
                            if (CmccChecker.isCmccNumber()) {
                                if (DataManager.getInstance().isVip()) {
                                    downloadCmccRing(ringData);
                                } else {
                                    CmccVipActivity.launchWithType(activity, true, 2, "download");
                                }
                            } else {
                                ToastUtils.show("目前仅移动运营商支持");
                            }
                        } else {
                            Intent intent = new Intent(activity, UserLoginActivity.class);
                            intent.putExtra("extra_phone_only", true);
                            activity.startActivity(intent);
                        }
                    }
                });
                dialog.show(this);
            }

        } else {
            downloadRing(service, activity);
        }

    }

    /**
     * Stops early when checkRewardBeforeDownload returns true. Otherwise it hands addDownload the
     * result of copy() rather than the service's own RingData. It toasts the outcome, counts the
     * download only on success, and sends the analytics event and action 21 log whether or not it
     * succeeded.
     */
    private void downloadRing(PlayerService service, Activity activity) {
        if (DownloadRewardManager.getInstance().checkRewardBeforeDownload(activity)) {
            return;
        }

        if (service != null) {
            RingData ringData = service.getCurrentRing();
            if (ringData != null) {
                RingData ringData1 = ringData.copy();
                // The download manager is obtained with the application context, while the
                // Activity is passed to addDownload itself.
                boolean isOK = (RingDownloadManager.getInstance(RingDDApp.getAppContext())).addDownload(activity, ringData1);
                ToastUtils.show(isOK ? "已添加到我的下载" : "下载失败");
                if (isOK) {
                    DownloadRewardManager.getInstance().countDownload();
                }
                MobclickAgent.onEvent(RingDDApp.getAppContext(), "click_play_controller_download");

                String from = service.getListId();
                if (ringData1 != null) {
                    StringBuilder extra = new StringBuilder();
                    extra.append("&from=").append(from);
                    extra.append("&cucid=").append(ringData1.cucid);
                    extra.append("&tuid=").append(ringData1.uid);
                    // Extra text reads like "&from=L&cucid=C&tuid=U", taken from the copy and the
                    // service's list id.
                    StatisticsHelper.logRingAction(ringData1.rid, 21, extra.toString());
                }
            }
        } else {
            ToastUtils.show("播放服务异常，下载失败");
        }
    }

    /**
     * 从cmcc服务器下载铃声
     */
    private void downloadCmccRing(@NonNull RingData ringData) {
        Logger.debug(TAG, "download Start : " + ringData);
        ToastUtils.show("开始下载高品质铃声");
        CmccRingManager.getInstance().download(getContext().getApplicationContext(), ringData, true, true, null);
    }

    /**
     * Looks the service up on every call instead of caching it, so each caller must handle a null
     * result.
     */
    private PlayerService getPlayerService() {
        PlayerManager playerManager = PlayerManager.getInstance();
        return playerManager.getPlayerService();
    }

    // 播放状态变化的listener
    private final PlayStatusListener playStatusListener = new PlayStatusListener() {
        @Override
        public void onStatusChange(String from, int msgWhat, int newStatus) {
            Logger.debug(TAG,"onStatusChange, status:"+newStatus);
            setViewVisibilityByStatus(newStatus);
        }

        @Override
        public void onSetPlay(String from, int msgWhat) {
            Logger.info(TAG,"onSetPlay");
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            if (service != null) {
                final RingCacheData data = service.getCurrentCache();
                if (RoomRole.LIST_ID.equals(service.getCurrentListId())) {
                    playControllerContainer.setVisibility(GONE);
                    liveRingController.setVisibility(VISIBLE);
                } else {
                    playControllerContainer.setVisibility(VISIBLE);
                    liveRingController.setVisibility(GONE);
                }
                if (data != null) {
                    Logger.debug(TAG,"show play controller");
                    if (progressTask != null) {
                        progressTask.setPlaying(true);
                    }
                    songText.setText(data.name);
                    songName.setText(data.name);
                }
    	        setRingCover(service);
            }
        }

        @Override
        public void onCancelPlay(String from, int msgWhat) {
            if (progressTask != null) {
                progressTask.setPlaying(false);
            }
        }

        @Override
        public void onPlayModeChange(PlayerService.PlayMode event) {
        }
    };

	/**
	 * A null ring leaves the cover unchanged. An empty URL shows the bundled default cover, and a
	 * non-empty URL is loaded only when the context is an Activity; otherwise the previous image
	 * stays.
	 */
	private void setRingCover(PlayerService service) {
        RingData ringData = service.getCurrentRing();
        if (ringData != null) {
            String coverUrl = DeviceUtils.getCoverUrl(ringData);
            if (StringUtils.isEmpty(coverUrl)) {
                ringCover.setImageResource(R.drawable.ic_ring_play_controller_cover);
            } else if (getContext() instanceof Activity) {
                ImageLoader.loadRoundImage(getContext(), coverUrl, R.drawable.ic_ring_play_controller_cover, ringCover, roundedCornerRadius);
            }
        }
    }

    /**
     * Null info changes nothing. The cover follows the same rules as setRingCover: default for an
     * empty URL, loaded only when the context is an Activity. The online count and title are
     * always set.
     */
    private void setRingSheetView(RingSheetInfo ringSheetInfo) {
        if (ringSheetInfo == null) {
            return;
        }
        String url = ringSheetInfo.getCoverImg();
        if (StringUtils.isEmpty(url)) {
            sheetImage.setImageResource(R.drawable.ic_controller_live_ring_cover_default);
        } else if (getContext() instanceof Activity) {
            ImageLoader.load(getContext(), url, sheetImage, R.drawable.ic_controller_live_ring_cover_default);
        }
        onlineNum.setText(ringSheetInfo.getOnline()+"人在线");
        sheetName.setText(ringSheetInfo.getSheetTitle());
    }

    /**
     * Maps the service's numeric status to the visible controls. Status 1 shows only the download
     * spinner, 2 shows the pause buttons and the progress bar, and 3 through 6 show the play
     * buttons with the progress bar. Each ring-item button mirrors its main counterpart, and any
     * other value leaves every view as it was.
     */
    private void setViewVisibilityByStatus(int status) {
        switch (status) {
            case 1:
                ringItemPlayButton.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                ringItemDownloadProgress.setVisibility(View.VISIBLE);
                ringItemPauseButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                playProgressBar.setVisibility(View.INVISIBLE);
                break;

            case 2:
                // Of all status values, only 2 makes the whole bar visible, so a bar hidden at
                // attach first appears here once playback starts.
                setVisibility(VISIBLE);
                ringItemPlayButton.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                ringItemPauseButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                playProgressBar.setVisibility(View.VISIBLE);
                ringItemDownloadProgress.setVisibility(View.INVISIBLE);
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                ringItemPlayButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                ringItemPauseButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                playProgressBar.setVisibility(View.VISIBLE);
                ringItemDownloadProgress.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Order matters: the timer is scheduled first, then the bar is filled from the service's
        // current state, and the listeners are registered last so later changes update what was
        // just shown.
        if (supportController) {
            startProgressTimer();
            if (progressTask != null) {
                progressTask.setProgressBar(playProgressBar);
            }
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            // Visibility, rows, names and buttons are restored only when the service already holds
            // cached data; the cover is refreshed whenever a service exists.
            if (service != null && service.getCurrentCache() != null) {
                setVisibility(View.VISIBLE);
                if (progressTask != null) {
                    progressTask.setPlaying(true);
                }
                if (RoomRole.LIST_ID.equals(service.getCurrentListId())) {
                    playControllerContainer.setVisibility(GONE);
                    liveRingController.setVisibility(VISIBLE);
                    // On attach, the live row also reloads its sheet details from
                    // LiveSheetManager's current sheet, since no showLiveSheet callback may
                    // arrive.
                    setRingSheetView(LiveSheetManager.getInstance().getCurrentSheet());
                }else {
                    playControllerContainer.setVisibility(VISIBLE);
                    liveRingController.setVisibility(GONE);
                }
                RingData ringData = service.getCurrentRing();
                // With no current ring both text views are cleared to an empty string.
                songText.setText(ringData != null ? ringData.name : "");
                songName.setText(ringData != null ? ringData.name : "");

                setViewVisibilityByStatus(service.getStatus());
            }

            if (service != null) {
                setRingCover(service);
            }
            ObserverManager.getInstance().addObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
            LiveSheetManager.getInstance().addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // timer is non-null only between an attach with supportController set and the next detach,
        // so the listeners are removed only when they were added.
        if (timer != null) {
            ObserverManager.getInstance().removeObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
            LiveSheetManager.getInstance().removeListener(this);
            stopProgressTimer();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Reuses an existing timer or task if one is present. Otherwise it creates fresh ones, binds
     * the progress bar, and schedules the task with no delay and a 250 ms period.
     */
    private void startProgressTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new ProgressUpdateTask();
            if (playProgressBar != null) {
                progressTask.setProgressBar(playProgressBar);
            }
        }

        if (timer!= null && progressTask != null) {
            Logger.debug(TAG,"schedule timer");
            timer.schedule(progressTask, 0L, 250L);
        }
    }

    /**
     * Cancels both and sets them to null: a cancelled Timer or TimerTask cannot be scheduled
     * again, so startProgressTimer must build new ones on the next attach.
     */
    private void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }
}
