/*
 * Shows a grid of videos that share one ring, pages them in from a DataList, and lets the user
 * record a new video over that ring's audio. onCreate reads the ring from the launch Intent,
 * builds the list and adapter, attaches listObserver and requests the first page. Results arrive
 * in listObserver, which refreshes the adapter, the load-more footer and which of the grid,
 * spinner and empty views is visible. Tapping a record button looks for the ring's audio in the
 * download cache, then at a local mp3 path, and otherwise downloads it with FileDownloader, whose
 * listener resumes recording when the file is complete. Recording needs storage, microphone and
 * camera permissions, and goes through a rationale dialog and AndPermission when any is missing.
 */
package com.soldaren.ui.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.duosvideo.PublishListener;
import com.soldaren.ringtone.duosvideo.PublishReporter;
import com.soldaren.ui.makevideo.MakeVideoPublishListener;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.PermissionRationaleDialog;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.RingDownloadManager;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.widget.CustomAlertDialog;
import com.soldaren.util.widget.LoadMoreView;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.LoadingView;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.runtime.Permission;
import com.soldaren.ui.video.permission.PermissionSettingsHelper;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.data.list.DataList;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同款页面
 */
public class SameRingVideoActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Intent extra keys written by start3 and read in onCreate, so both sides always agree.
     */
    private static final String EXTRA_RING_DATA = "ring_data";
    private static final String EXTRA_LIST_ID = "list_id";
    /**
     * Passed to the permission settings screen when a needed permission has been permanently
     * denied.
     */
    private static final int REQUEST_CODE_PERMISSION = 1012;

    private LinearLayout emptyContainer;
    private TextView recordButton;
    private TextView outRecordButton;
    private FrameLayout loadingEmptyContainer;
    private ProgressBar progressBar;
    private TextView videoCountView;
    private DataList videoList;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private LoadMoreView loadMoreView;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private PublishListener videoHelper;
    /**
     * Created on the first download and reused by later taps, then paused and cleared in
     * onDestroy.
     */
    private BaseDownloadTask downloadTask;
    private DownloadListener2 downloadListener;
    private LoadingDialog progressDialog;
    /**
     * Storage permission state as of the latest recordWithSongFile check; later compared with the
     * live state to decide whether PermissionHelper.onStorageGranted must be called.
     */
    private boolean storagePermitted;
    /**
     * Non-null once onCreate gets past its early finish, which every later method relies on.
     */
    private RingData ringData;
    private String listId;

    /**
     * ringData must be non-null, or the new screen finishes at once in onCreate.
     */
    public static void start3(Context context, RingData ringData, String listId) {
        Intent intent = new Intent(context, SameRingVideoActivity.class);
        intent.putExtra(EXTRA_RING_DATA, ringData);
        intent.putExtra(EXTRA_LIST_ID, listId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ColorUtils.getColor(com.bytedance.applog.R.color.white), 0);
        // Dark status bar icons are only requested on API 23 and up and outside dark mode, to
        // match the white status bar color set just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isDarkMode(this)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_same_ring_video);
        Intent intent = getIntent();
        if (intent != null) {
            ringData = intent.getParcelableExtra(EXTRA_RING_DATA);
            listId = intent.getStringExtra(EXTRA_LIST_ID);
        }
        // Every later step reads ringData, so without it the screen closes, and the return keeps
        // the rest of setup from running.
        if (ringData == null) {
            finish();
            return;
        }

        String coverUrl = DeviceUtils.getCoverUrl(ringData);
        String ringName = ringData.name;

        TextView ringNameView = findViewById(R.id.ringName);
        ImageView coverView = findViewById(R.id.ringCover);
        ringNameView.setText(ringName);
        ImageLoader.loadRoundedImage(this, coverUrl, R.drawable.shape_duo_player_ring_list_cover_placehold, coverView, DeviceUtils.dp2px(4.0F));

        recordButton = findViewById(com.soldaren.callshow.R.id.recordButton);
        outRecordButton = findViewById(R.id.outRecordButton);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);
        // Creates videoList and the adapter; the observer and onLoadMore below both read
        // videoList, so this must run before them.
        initRecyclerView();
        emptyContainer = findViewById(R.id.emptyContainer);
        progressBar = findViewById(com.aliyun.svideo.crop.R.id.progressBar);
        loadingEmptyContainer = findViewById(R.id.loadingEmptyContainer);
        videoCountView = findViewById(R.id.videoCount);

        bindListeners();
        // Registered here and removed in onDestroy so that PublishReporter does not keep the
        // listener after the screen is gone.
        videoHelper = new MakeVideoPublishListener();
        PublishReporter.addListener(videoHelper);
        // The list is still empty here, so this shows the spinner and requests the first page.
        onLoadMore();
        // listObserver drops every update whose list does not match videoList, so it is attached
        // only once videoList exists.
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, listObserver);
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(v -> {
            SameRingVideoActivity.this.onBackClick(v);
        });
        recordButton.setOnClickListener(this);
        outRecordButton.setOnClickListener(this);
        // The cast selects which listener interface the lambda implements when it is passed to
        // addOnOffsetChangedListener.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            onToolbarOffsetChanged(appBarLayout, verticalOffset);
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the dialog before the window goes away keeps it from outliving the activity.
        dismissProgressDialog();
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, listObserver);
        super.onDestroy();
        if (videoHelper != null) {
            PublishReporter.removeListener(videoHelper);
        }
        // The task is paused and its listener removed so that no completed or error callback
        // reaches this finished activity.
        if (downloadTask != null) {
            downloadTask.pause();
            downloadTask.setListener(null);
            downloadTask = null;
            downloadListener = null;
        }
    }

    /**
     * 开始下载文件
     */
    private void startDownload(String url, String path) {
        // The listener and task are built once; url and path always come from the same ringData,
        // so a reused task still targets the right file.
        if (downloadListener == null) {
            downloadListener = new DownloadListener2(this);
        }
        if (downloadTask == null) {
            downloadTask = FileDownloader.getImpl()
                    .create(url)
                    .setPath(path)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(downloadListener);
        }

        // A task that has already been started, for example one paused when the dialog was
        // cancelled or one that failed, must be reused before start can run again.
        if (downloadTask.isUsing()) {
            downloadTask.reuse();
        }
        downloadTask.start();
        showDownloadProgress();
    }

    /**
     * The same path is checked before a download, used as the download target and read again in
     * completed, so all three must stay identical.
     */
    private String getLocalMp3Path() {
        return StoragePaths.getDirectory(2) + ringData.name + ".mp3";
    }

    /**
     * ObserverCenter sends updates for any list, and this observer acts only when both equals and
     * the list id match videoList.
     */
    private ListDataObserver listObserver = new ListDataObserver() {
        @Override
        public void onDataUpdate(DDList list, int errorCode) {
            if (list == null || videoList == null || !list.equals(videoList)
                    || !list.getListId().equals(videoList.getListId())) {
                return;
            }
            // Codes 0, 5 and 6 refresh the grid the same way; 1 shows the failed footer plus the
            // empty state; 2 and 4 add a toast; any other code is ignored.
            switch (errorCode) {
                case 0: {
                    updateViewState();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (loadMoreView != null) {
                        loadMoreView.loadComplete();
                    }
                    // loadEnd runs after loadComplete, so a finished list leaves the footer in its
                    // no-more-data state.
                    if (!list.hasMoreData() && loadMoreView != null) {
                        loadMoreView.loadEnd();
                    }
                    break;
                }
                case 1: {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (loadMoreView != null) {
                        loadMoreView.showLoadFailed();
                    }
                    updateViewState();
                    // Running after updateViewState, this hides the grid and the outer record
                    // button even if the list already holds items.
                    showEmptyState();
                    break;
                }
                case 2:
                case 4: {
                    ToastUtils.show("获取失败");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (loadMoreView != null) {
                        loadMoreView.showLoadFailed();
                    }
                    updateViewState();
                    break;
                }
                case 5:
                case 6: {
                    updateViewState();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (loadMoreView != null) {
                        loadMoreView.loadComplete();
                    }
                    if (!list.hasMoreData() && loadMoreView != null) {
                        loadMoreView.loadEnd();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Sets the count text, e.g. a total of 12 reads "12个同款". With items the grid and outer record
     * button show; with none the empty view shows instead.
     */
    private void updateViewState() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

        videoCountView.setText(videoList.getTotalCount() + "个同款");
        if (videoList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingEmptyContainer.setVisibility(View.GONE);
            outRecordButton.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingEmptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both record buttons start the same record flow.
        if (v == recordButton || v == outRecordButton) {
            onRecordButtonClick();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            // cancel also fires the cancel listener set in showDownloadProgress, which pauses
            // downloadTask whenever one exists.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        // Two columns; each video takes one span and the footer takes both.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Positions 0 to size-1 are videos and position size is the load-more footer; with
                // 6 videos, positions 0-5 get span 1 and position 6 gets span 2.
                if (i == videoList.size()) {
                    //最后一个加载更多
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Keyed by the ring id; ringData is non-null here because onCreate already returned on
        // null.
        videoList = new DataList(ListType.LIST_TYPE.list_same_ring_video, ringData.rid, false);
        adapter = new VideoListAdapter(this, videoList);
        loadMoreView = new LoadingView(this);
        // The footer calls onLoadMore when it needs the next page.
        loadMoreView.setOnLoadMoreListener(this::onLoadMore);
        adapter.setLoadMoreView(loadMoreView);
        adapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(int i) {
            }

            @Override
            public void onItemClick(int i) {
                playVideoAt(i);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void onLoadMore() {
        // An empty list means the first page is still pending, so the spinner replaces the grid
        // and empty view.
        if (videoList != null && videoList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            loadingEmptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        // retrieveData runs only while the list reports more data; its result comes back through
        // listObserver.
        if (videoList != null && videoList.hasMoreData()) {
            videoList.retrieveData();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onToolbarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // getTotalScrollRange is positive and a fully collapsed bar reports its negative: with a
        // range of 300, an offset of -300 shows the ring name and any other offset clears the
        // title.
        if (verticalOffset == -appBarLayout.getTotalScrollRange()) {
            //当AppBarLayout完全隐藏，更新Toolbar标题
            toolbar.setTitle(ringData.name);
        } else {
            toolbar.setTitle("");
        }
    }

    private void onRecordButtonClick() {
        // Audio is looked for in order: the cached download's song file, then the local mp3 path,
        // and only then a fresh download.
        if (ringData != null && ringData.rid != null) {
            int tmpId = 0;
            try {
                // If rid is not a number the parse throws, tmpId stays 0 and the cache lookup runs
                // with 0.
                tmpId = Integer.parseInt(ringData.rid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RingCacheData ringCacheData = RingDownloadManager.getInstance(getApplicationContext()).getRingCacheData(tmpId);
            if (ringCacheData != null) {
                String path = ringCacheData.getSongPath();
                if (FileUtils.isFileExists(path)) {
                    recordWithSongFile(ringData.rid, ringData.name, path);
                    return;
                }
            }
            String localMp3Path = getLocalMp3Path();
            if (FileUtils.isFileExists(localMp3Path)) {
                recordWithSongFile(ringData.rid, ringData.name, localMp3Path);
            } else {
                // When this download completes, DownloadListener2 calls recordWithSongFile with
                // the same local path.
                String mp3Url = ringData.getPlayMp3Url();
                startDownload(mp3Url, localMp3Path);
            }
        }
    }

    private void playVideoAt(int position) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        // The list goes through the app-wide parameter map under "video_list" rather than the
        // Intent; position is the tapped adapter index.
        RingDDApp.getInstance().putParam("video_list", videoList);
        intent.putExtra("select_pos", position);
        intent.putExtra("from", "same_ring_video");
        startActivity(intent);
    }

    private void recordWithSongFile(String ringId, String name, String mp3Path) {
        storagePermitted = AndPermission.hasPermissions(this, Permission.Group.STORAGE);
        boolean hasAudioPermission = AndPermission.hasPermissions(this, "android.permission.RECORD_AUDIO");
        boolean hasCameraPermission = AndPermission.hasPermissions(this, "android.permission.CAMERA");
        // All three permissions are needed; if any is missing, confirming the rationale dialog
        // leads to requestRecordPermissions.
        if (!hasAudioPermission || !storagePermitted || !hasCameraPermission) {
            String requestPermission = "录制歌曲需要使用"
                    + "存储，麦克风，相机"
                    + "权限，请您授予权限";
            new PermissionRationaleDialog(this, () -> recordAfterPermissionRationale(ringId, name, mp3Path)).setPermissionInfo("存储，麦克风，相机", requestPermission).show();
            return;
        }
        pauseRingPlayback();
        // ringData.duration is multiplied by 1000 before it is passed, so a duration of 30 becomes
        // 30000.
        PublishReporter.startRecord(this, ringId, name, mp3Path, ringData.duration * 1000);
        // Logs an analytics event tagged with this screen as the entrance.
        Map<String, String> map2 = new HashMap<>(1);
        map2.put("entrance", "sameVideo");
        MobclickAgent.onEvent(getApplicationContext(), "duo_svideo", map2);
    }

    private void recordAfterPermissionRationale(String ringId, String name, String mp3Path) {
        requestRecordPermissions(ringId, name, mp3Path);
    }

    /**
     * Asks for all four permissions together; a grant goes to openRecorder, a denial to
     * showPermissionRationale with the denied list.
     */
    private void requestRecordPermissions(String ringId, String name, String mp3Path) {
        AndPermission.with(this).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.CAMERA")
                .onDenied(permissions -> showPermissionRationale(ringId, name, mp3Path, permissions))
                .onGranted(permissions -> openRecorder(ringId, name, mp3Path, permissions)).start();
    }

    private void showPermissionRationale(String ringId, String name, String mp3Path, List<String> list) {
        Dialog dialog = new CustomAlertDialog.Builder(this).setTitle("提示").setMessage("需要[存储]，[麦克风]，[相机]权限以确保视频正常录制")
                .setNegativeButton("取消", (an, v) -> an.cancel())
                .setPositiveButton("开启", (an, v) -> handlePermissionRationaleResult(list, ringId, name, mp3Path, an, v)).create();
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose one of
        // its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void handlePermissionRationaleResult(List<String> list, String ringId, String name, String mp3Path,
                                                 DialogInterface an, int v) {
        // Storage was missing at the last check but is granted now, so PermissionHelper is told
        // once.
        if (!storagePermitted && AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            PermissionHelper.onStorageGranted();
        }
        // Depending on hasAlwaysDeniedPermission for the list, either openPermissionSettings is called with request
        // code 1012 or the permissions are requested again.
        if (AndPermission.hasAlwaysDeniedPermission(this, list)) {
            PermissionSettingsHelper.openPermissionSettings(this, REQUEST_CODE_PERMISSION);
        } else {
            requestRecordPermissions(ringId, name, mp3Path);
        }
        an.cancel();
    }

    private void openRecorder(String ringId, String name, String mp3Path, List<String> list) {
        // storagePermitted false means storage has only just been granted by this request.
        if (!storagePermitted) {
            PermissionHelper.onStorageGranted();
        }
        pauseRingPlayback();

        // Starts recording with the same arguments as recordWithSongFile, so both routes end up
        // recording the same way.
        PublishReporter.startRecord(this, ringId, name, mp3Path, ringData.duration * 1000);

        Map<String, String> map = new HashMap<>(1);
        map.put("entrance", "sameVideo");
        MobclickAgent.onEvent(getApplicationContext(), "duo_svideo", map);
    }

    private void pauseRingPlayback() {
        PlayerService playerService = PlayerManager.getInstance().getPlayerService();
        if (playerService == null) {
            return;
        }
        // Only status 1 or 2 is paused; any other status leaves the player alone.
        if (playerService.getPlayStatus() == 2 ||
                playerService.getPlayStatus() == 1) {
            playerService.pause();
        }
    }

    private void showDownloadProgress() {
        // The dialog is built once and shown again on later downloads.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage("请稍候...");
            progressDialog.setOnCancelListener(dialog -> onProgressDialogCancel(dialog));
        }
        progressDialog.show();
    }

    private void onProgressDialogCancel(DialogInterface dialog) {
        if (downloadTask != null) {
            // Only pauses; the next record tap reuses the task and restarts it.
            downloadTask.pause();
        }
    }

    /**
     * Holds the activity through a WeakReference, so the download does not keep it alive; once it
     * is collected, every callback returns without acting.
     */
    private static class DownloadListener2 extends FileDownloadSampleListener {
        private final WeakReference<SameRingVideoActivity> activityRef;

        public DownloadListener2(SameRingVideoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            SameRingVideoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.dismissProgressDialog();
            // Continues the record flow with the downloaded file, which checks permissions again.
            activity.recordWithSongFile(activity.ringData.rid, activity.ringData.name, activity.getLocalMp3Path());
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            SameRingVideoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.dismissProgressDialog();
            // No retry is scheduled; another tap on record starts the download again.
            ToastUtils.show("铃声下载失败");
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only delegates, so the dialog shows no byte count.
            super.progress(task, soFarBytes, totalBytes);
        }
    }

    /**
     * Hides the grid and the outer record button and shows the empty view in place of the spinner.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        loadingEmptyContainer.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        outRecordButton.setVisibility(View.GONE);
    }
}
