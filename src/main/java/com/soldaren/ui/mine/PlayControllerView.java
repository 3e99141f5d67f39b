/*
 * Drives the mini player bar of an activity. It mirrors the PlayerService from PlayerManager in
 * the bar's buttons, title, cover and progress, and turns taps into player calls, downloads and
 * dialogs. The constructor binds the views, starts the progress timer and, when a ring is already
 * cached, shows the bar in the state matching the service status. After registerObserver,
 * playStatusObserver keeps the bar in sync; release detaches it and stops the timer. progressTask
 * is shared by the constructor, the observer and the timer methods, and each stop/start cycle
 * replaces it.
 */
package com.soldaren.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.PlayModeDialog;
import com.soldaren.ui.utils.ProgressUpdateTask;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DownloadRewardManager;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.StringUtils;
import com.soldaren.util.cmcc.CmccRingManager;
import com.soldaren.util.cmcc.CmccChecker;
import com.soldaren.util.cmcc.CmccVipActivity;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.DownloadConfirmDialog;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.CarrierUtils;
import com.umeng.analytics.MobclickAgent;

import com.soldaren.core.listener.PlayStatusObserver;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.DataList;
import com.soldaren.ringtone.kernel.Logger;

import java.util.Timer;

/**
 * PlayControllerView负责控制播放控制条视图，完成播放、暂停、下一首、下载等功能
 */
public class PlayControllerView implements View.OnClickListener {
    private static final String TAG = "PlayControllerView";
    /**
     * Corner radius in pixels for the rounded cover, converted once from 2 dp.
     */
    private int coverRadius = CommonUtils.dip2px(2);
    private Activity activity;
    private boolean autoUpdate = true;
    /**
     * Refreshes playProgress. startTimer schedules it every 250 ms, and stopTimer cancels it and
     * sets it back to null.
     */
    private ProgressUpdateTask progressTask;
    private Timer timer;
    private boolean hasFocus;
    private ImageView coverImage;
    private LinearLayout container;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ProgressBar downloadProgress;
    private ProgressBar playProgress;
    private TextView songText;

    private DataList callback;

    public PlayControllerView(Activity activity) {
        this.activity = activity;
        container = (LinearLayout) activity.findViewById(R.id.play_controller_contain);
        // The bar starts hidden. It becomes visible below only when the service already holds a
        // cached ring, or later when the observer receives status 2.
        container.setVisibility(View.GONE);

        playButton = (ImageButton) container.findViewById(R.id.ringitem_play);
        playButton.setOnClickListener(this);
        pauseButton = (ImageButton) container.findViewById(R.id.ringitem_pause);
        pauseButton.setOnClickListener(this);
        container.findViewById(R.id.iv_download_ring).setOnClickListener(this);

        downloadProgress = (ProgressBar) container.findViewById(R.id.ringitem_download_progress);
        playProgress = (ProgressBar) container.findViewById(R.id.play_progress_bar);
        coverImage = (ImageView) container.findViewById(R.id.ringCover);
        coverImage.setOnClickListener(this);
        songText = (TextView) container.findViewById(R.id.tv_play_controller_song_text);
        songText.setOnClickListener(this);
        container.findViewById(R.id.iv_play_next).setOnClickListener(this);
        container.findViewById(R.id.iv_play_mode).setOnClickListener(this);

        // Progress updates start before any play state is known; the task is marked playing only
        // when a cached ring exists.
        startTimer();
        if (progressTask != null) {
            progressTask.setProgressBar(playProgress);
        }
        PlayerService service = PlayerManager.getInstance().getService();
        // A cached entry means a ring is loaded, so the bar is shown and the task is told to track
        // playback.
        if (service != null && service.getCurrentCache() != null) {
            container.setVisibility(View.VISIBLE);
            if (progressTask != null) {
                progressTask.setPlaying(true);
            }
            RingData ringData = service.getCurrentRing();
            if (ringData != null) {
                songText.setText(ringData.name);
            } else {
                songText.setText("");
            }
            // Uses the same status-to-view mapping as onStatusChange. Status 1 shows only the
            // download spinner, 2 shows pause and the progress bar, and 3 to 6 show play and the
            // progress bar; any other value leaves the views as laid out.
            switch (service.getStatus()) {
                case 1:
                    playButton.setVisibility(View.INVISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    playProgress.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    playButton.setVisibility(View.INVISIBLE);
                    pauseButton.setVisibility(View.VISIBLE);
                    playProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.INVISIBLE);
                    playProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
        // Runs even when nothing is cached; loadCover leaves the image alone when there is no
        // current ring.
        if (service != null) {
            onPlayEvent(service.getPlayMode());
            loadCover(service);
        }
    }

    /**
     * The reward check comes before the service null check, so it can end the call even without a
     * service. On success the download is counted. The click event and the ring action log are
     * sent for any outcome, as long as a current ring exists.
     */
    private void downloadRing(PlayerService service) {
        if (DownloadRewardManager.getInstance().checkRewardBeforeDownload(activity)) {
            return;
        }

        if (service == null) {
            ToastUtils.show("播放服务异常，下载失败");
            return;
        }

        RingData ring = service.getCurrentRing();
        if (ring == null) {
            return;
        }
        // The copy, not the service's own instance, is queued and used for the log below.
        RingData ringCopy = ring.copy();
        boolean success = RingDownloadManager.getInstance(RingDDApp.getContext()).addDownload(activity, ringCopy);
        String msg = "下载失败";
        if (success) {
            msg = "已添加到我的下载";
        }
        ToastUtils.show(msg);
        if (success) {
            DownloadRewardManager.getInstance().countDownload();
        }
        MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_download");

        String fromParam = service.getListId();
        if (ringCopy != null) {
            // The extras form a query-style string: a list id L1, cucid 5 and uid 9 give
            // "&from=L1&cucid=5&tuid=9", and a null list id appears as the text null.
            String pageName = "&from=" + fromParam + "&cucid=" + ringCopy.cucid + "&tuid=" + ringCopy.uid;
            StatisticsHelper.logRingAction(ringCopy.rid, 21, pageName);
        }
    }

    /**
     * Starts a download through CmccRingManager with both flags true and no callback. The toast
     * appears before the download starts, not when it finishes.
     */
    private void startVipDownload(@NonNull final RingData ring) {
        Logger.d(TAG, "download Start : " + ring);
        ToastUtils.show("开始下载高品质铃声");
        CmccRingManager.getInstance().download(activity.getApplicationContext(), ring, true, true, null);
    }

    /**
     * An empty cover URL shows the default drawable. Otherwise the URL is loaded rounded by
     * coverRadius, with the default as placeholder. With no current ring the image stays as it
     * was.
     */
    private void loadCover(PlayerService service) {
        RingData ring = service.getCurrentRing();
        if (ring != null) {
            String url = DeviceUtils.getCoverUrl(ring);
            if (StringUtils.isEmpty(url)) {
                coverImage.setImageResource(R.drawable.ic_ring_play_controller_cover);
            } else {
                ImageLoader.loadRoundImage(activity, url, R.drawable.ic_ring_play_controller_cover, coverImage, coverRadius);
            }
        }
    }

    public void disableAutoUpdate() {
        autoUpdate = false;
    }

    public void enableAutoUpdate() {
        autoUpdate = true;
    }

    @Override
    public void onClick(View v) {
        // The service is fetched once per tap and may be null; each branch checks it or hands it
        // to downloadRing, which checks it.
        PlayerService service = PlayerManager.getInstance().getService();
        switch (v.getId()) {
            case R.id.iv_play_mode:
            case R.id.tv_play_mode:
                Dialog dialog = new PlayModeDialog(activity, R.style.MelnoDexDialog);
                Window window = dialog.getWindow();
                // The play-mode dialog sits at the bottom, sized to its content and raised 50 dp
                // through params.y.
                window.setGravity(Gravity.BOTTOM);
                //设置弹出的对话框的宽高
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.x = 0;
                params.y = CommonUtils.dip2px(50);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                dialog.show();

                MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_mode_new");
                break;
            case R.id.iv_download_ring: {
                // activity and ring are final locals so the anonymous callback below can capture
                // them.
                final Activity activity = this.activity;
                final RingData ring = service != null ? service.getCurrentRing() : null;
                // 普通铃声直接下载，带cid的铃声可选择高品质下载
                if (ring == null || TextUtils.isEmpty(ring.cid) || !CarrierUtils.isCmcc()) {
                    downloadRing(service);
                    break;
                }

                // When download_vip_ring_only is stored as 1 and the user is a logged-in VIP, the
                // dialog is skipped for the high-quality download. With the default 0 the dialog
                // is always shown.
                int vipRingDownload = PrefsUtils.getInt(activity, "download_vip_ring_only", 0);

                if (DataManager.getInstance().isLogin() && DataManager.getInstance().isVip() && vipRingDownload == 1) {
                    startVipDownload(ring);
                    break;
                }

                // The dialog offers a normal download through onConfirm or the VIP path through
                // onCheckVip.
                new DownloadConfirmDialog(activity, new DownloadConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        downloadRing(service);
                    }

                    @Override
                    public void onCheckVip() {
                        UserInfo userInfo = DataManager.getInstance().getUserInfo();
                        // Without a login or a phone number, the login screen opens with
                        // extra_phone_only set and nothing is downloaded, so the user must tap
                        // again after logging in.
                        if (!DataManager.getInstance().isLogin() || userInfo == null || TextUtils.isEmpty(userInfo.getPhoneNum())) {
                            Intent intent = new Intent(activity, UserLoginActivity.class);
                            intent.putExtra("extra_phone_only", true);
                            activity.startActivity(intent);
                            return;
                        }
                        // A CmccChecker user who is VIP downloads at once. A non-VIP one is sent
                        // to CmccVipActivity with type 2 and source download, and any other user
                        // only sees a toast.
                        if (CmccChecker.isCmccUser()) {
                            if (DataManager.getInstance().isVip()) {
                                startVipDownload(ring);
                            } else {
                                CmccVipActivity.launchWithType(activity, true, 2, "download");
                            }
                        } else {
                            ToastUtils.show("目前仅移动运营商支持");
                        }
                    }
                }).show(container);
                break;
            }
            case R.id.ringitem_play:
                if (service == null) {
                    return;
                }
                // Status 3 resumes, status 6 reloads the current list at the current index, and
                // any other status calls play with no arguments.
                int status = service.getStatus();
                if (status == 3) {
                    service.resume();
                } else if (status == 6) {
                    // 重新载入当前列表和位置再播放
                    service.play(service.getCurrentList(), service.getCurrentIndex());
                } else {
                    service.play();
                }
                MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_play");
                break;
            case R.id.ringitem_pause:
                if (service != null) {
                    service.pause();
                    MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_pause");
                }
                break;
            case R.id.tv_play_controller_song_text:
            case R.id.ringCover:
                // Logs ring action 20 only when a ring exists, but opens DuoPlayerActivity
                // whenever a service exists, even with no current ring.
                if (service != null) {
                    RingData ringData = service.getCurrentRing();
                    if (ringData != null) {
                        String fromParam = service.getListId();
                        String pageName = "&from=" + fromParam + "&tuid=" + ringData.uid;
                        StatisticsHelper.logRingAction(ringData.rid, 20, pageName);
                    }

                    DuoPlayerActivity.start(activity);
                    MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_name");
                }
                break;
            case R.id.iv_play_next:
                if (service != null) {
                    service.playNext(true);
                    MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_controller_next");
                }
                break;
            default:
                break;
        }
    }

    private void onPlayEvent(PlayerService.PlayMode mode) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.d(TAG, "onWindowFocusChanged: " + hasFocus);
        this.hasFocus = true;
    }

    /**
     * Attached by registerObserver under OBSERVER_PLAY_STATUS. It reads the service from
     * PlayerManager again on each event instead of keeping one.
     */
    private PlayStatusObserver playStatusObserver = new PlayStatusObserver() {
        @Override
        public void onSetPlay(String from, int position) {
            Logger.i(TAG, "onSetPlay");
            PlayerService service = PlayerManager.getInstance().getService();
            if (service != null) {
                // The title comes from the cached entry here but from getCurrentRing in the
                // constructor. The cover is reloaded even when nothing is cached.
                RingCacheData ringData = service.getCurrentCache();
                if (ringData != null) {
                    Logger.d(TAG, "show play controller");
                    if (progressTask != null) {
                        progressTask.setPlaying(true);
                    }
                    songText.setText(ringData.name);
                }
                loadCover(service);
            }
        }

        @Override
        public void onCancelPlay(String from, int position) {
            // Cancelling only stops progress tracking; the buttons and the bar's visibility stay
            // as they were.
            if (progressTask != null) {
                progressTask.setPlaying(false);
            }
        }

        @Override
        public void onStatusChange(String from, int position, int status) {
            final PlayerService service = PlayerManager.getInstance().getService();
            Logger.d(TAG, "onStatusChange, status:" + status);
            if (service != null) {
                // Only status 2 makes the container visible, so a bar hidden at construction
                // appears on the first status 2, not on status 1.
                switch (status) {
                    case 1:
                        // 显示缓冲进度条
                        playButton.setVisibility(View.INVISIBLE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                        playProgress.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        container.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.INVISIBLE);
                        pauseButton.setVisibility(View.VISIBLE);
                        playProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.INVISIBLE);
                        playProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onPlayModeChange(PlayerService.PlayMode mode) {
            // Forwards to onPlayEvent, the same call the constructor makes with the service's
            // initial mode.
            PlayControllerView.this.onPlayEvent(mode);
        }
    };

    /**
     * Pair this with release, which detaches the same observer instance.
     */
    public void registerObserver() {
        ObserverManager.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
    }

    public void setCallback(DataList dataList) {
        this.callback = dataList;
    }

    /**
     * Creates the timer and task only when missing, then schedules with no delay and a 250 ms
     * period. Call stopTimer before calling this again, because java.util.Timer throws
     * IllegalStateException when a task that is already scheduled is scheduled again.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new ProgressUpdateTask();
            if (playProgress != null) {
                progressTask.setProgressBar(playProgress);
            }
        }
        if (timer != null && progressTask != null) {
            Logger.d(TAG, "schedule timer");
            timer.schedule(progressTask, 0, 250L);
        }
    }

    /**
     * Both are set to null after cancel because a cancelled Timer or TimerTask can't be scheduled
     * again; the next startTimer builds fresh ones.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Detaches the observer, then stops the timer. Afterwards startTimer can restart progress
     * updates, but the observer comes back only through registerObserver.
     */
    public void release() {
        ObserverManager.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        stopTimer();
    }
}
