/*
 * Previews a local video in a looping full-screen player and lets the user apply it as the
 * incoming-call video, for the whole device or for picked contacts, optionally also setting the
 * video's audio as the ringtone. onCreate reads the path and aspect from the Intent, pauses the
 * shared player service if it reports status 2, and wires the views; the player itself is created
 * only once the texture's surface exists, and playback starts from the prepared callback unless
 * the screen is paused. The drawer's radio groups and the contact picker write into one shared
 * settings object. The set button runs a version check, runtime permissions and a
 * PermissionManager check, then SetCallShowTask applies the settings on a background thread. Its
 * result returns through onSetTaskFinished and onSetResult, which on success may send the user to
 * a system screen before the success dialog.
 */
package com.soldaren.ui.video.callshow;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.callshow.CallShowManager;
import com.soldaren.callshow.ui.CallShowRingtoneTarget;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.core.ringtone.RingtoneSetManager;
import com.soldaren.core.ringtone.RingtoneSetCallback;
import com.soldaren.core.ringtone.RingtoneSetTask;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.PermissionDialog;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.ReplaceSettingUtil;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.util.widget.SlideDrawerLayout;
import com.soldaren.util.widget.CustomAlertDialog;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.SimpleSurfaceTextureListener;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.CommonUtils;
import com.yanzhenjie.permission.runtime.Permission;
import com.umeng.umzid.pro.VideoAudioExtractor;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频来电秀预览界面
 */

public class LocalCSPreviewActivity extends SwipeBackActivity {
    /**
     * Request code for the contact picker; onActivityResult tests it before the requestCode field,
     * so the two values must stay different.
     */
    public static final int CONTACTS_REQUEST_CODE = 11;
    private CustomTextureView textureView;
    private SlideDrawerLayout drawerLayout;
    private VideoCoverImageView coverImage;
    private AliPlayer player;
    /**
     * Wraps the texture's SurfaceTexture for the player; it is owned here and released in
     * releasePlayer together with the player.
     */
    private Surface playerSurface;
    private String localPath;
    private float videoAspect;
    private TextView contactsText;
    /**
     * Player-service status captured in onCreate; the default 3 means onDestroy resumes the
     * service only when onCreate read status 2.
     */
    private int serviceState = 3;
    private CallShowLoadingDialog loadingDialog;
    /**
     * Set in onPause and cleared in onResume; onPlayerPrepared reads it so a preparation that
     * finishes while the screen is paused does not start playback.
     */
    private boolean paused;
    /**
     * Must stay equal to the value passed to ReplaceSettingUtil.requestEnable in
     * openSystemSettings, so that screen's result is routed to the branch below.
     */
    private final int requestCode = 1;
    /**
     * Becomes true once the player reports it is prepared; onResume starts playback only after
     * that point and otherwise leaves the start to onPlayerPrepared.
     */
    private boolean prepared;

    private static final String EXTRA_LOCAL_PATH = "extra_local_path";
    private static final String EXTRA_VIDEO_ASPECT = "extra_video_aspect";

    /**
     * Single mutable settings object: the contact picker result, the SIM card radio group and the
     * ringtone radio group all write into it, and executeSetTask hands this same instance to the
     * background task.
     */
    private CallShowSettings settings = new CallShowSettings();

    /**
     * 启动本界面的方法
     */
    public static void start5(Context ctx, String localPath, float aspect) {
        // A null context makes the call do nothing; initData reads both extras back, and a missing
        // aspect becomes 0.
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(ctx, LocalCSPreviewActivity.class);
        intent.putExtra(EXTRA_LOCAL_PATH, localPath);
        intent.putExtra(EXTRA_VIDEO_ASPECT, aspect);
        ctx.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @android.support.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker returns no Intent, the stored contacts and the label are left unchanged.
        if (requestCode == CONTACTS_REQUEST_CODE && data != null) {
            ArrayList<SimpleContact> result = data.getParcelableArrayListExtra("contacts_key");
            // Stored even when null or empty; doInBackground treats a null or empty list as a
            // device-wide setting rather than a per-contact one.
            settings.setContacts(result);
            String resultStr;
            if (result == null || result.isEmpty()) {
                resultStr = "所有联系人";
            } else {
                // Names are joined, each followed by two spaces; for contacts named A and B the
                // label reads "A  B  ".
                StringBuilder contacts = new StringBuilder();
                for (SimpleContact contact : result) {
                    contacts.append(contact.getName());
                    contacts.append("  ");
                }
                resultStr = contacts.toString();
            }
            if (contactsText != null) {
                contactsText.setText(resultStr);
            }
        } else if (requestCode == this.requestCode) {
            if (resultCode != RESULT_OK) {
                ToastUtils.show("设置失败，请从系统的【应用管理->默认应用管理->拨号】位置进行设置");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second press with the drawer hidden leaves the
        // screen.
        if (drawerLayout.getVisibility() == View.VISIBLE) {
            drawerLayout.hide();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_callshow_preview);
        initData();
        // With no path there is nothing to preview, so the screen finishes before the player
        // service is touched; serviceState then keeps its default and onDestroy resumes nothing.
        if (TextUtils.isEmpty(localPath)) {
            finish();
            return;
        }

        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null) {
            serviceState = service.getPlayStatus();
            // The shared service is paused while this preview is open, and serviceState keeps the
            // value so onDestroy can resume it.
            if (serviceState == 2) {
                service.pause();
            }
        }
        initViews();
        initTexture();
        initCardSelection();
        initListeners();


        // The settings drawer slides in 500 ms after creation; showDrawer checks isFinishing
        // because the activity may be closing by then.
        drawerLayout.postDelayed(this::showDrawer, 500);
    }

    private void initCardSelection() {
        RadioGroup cardGroup = findViewById(R.id.selectionCard);
        // On a single-SIM device the card title and group are hidden, so the SIM card in settings
        // keeps whatever default CallShowSettings gives it.
        if (!CallShowManager.isDualSim(getApplicationContext())) {
            findViewById(R.id.selectCardTitle).setVisibility(View.GONE);
            cardGroup.setVisibility(View.GONE);
        } else {
            cardGroup.setOnCheckedChangeListener(this::onCardChecked);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Resumes the service only when onCreate paused it.
        if (serviceState == 2) {
            PlayerService service = PlayerManager.getInstance().getPlayerService();
            if (service != null) {
                service.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (player != null) {
            player.start();
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Before preparation completes nothing is started here; onPlayerPrepared starts playback
        // at that point instead.
        if (player != null && prepared) {
            player.start();
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // 创建播放器
        player = AliPlayerFactory.createAliPlayer(this);
        // 设置缓存
        CacheConfig cacheConfig = new CacheConfig();
        // Caching is enabled with a 100 second duration cap and an 800 MB size cap, in the
        // directory returned by StoragePaths.getDir(11).
        cacheConfig.mEnable = true;
        cacheConfig.mMaxDurationS = 100;
        cacheConfig.mDir = StoragePaths.getDir(11);
        cacheConfig.mMaxSizeMB = 800;
        player.setCacheConfig(cacheConfig);
        // 播放器循环播放
        player.setLoop(true);
        // 打开硬解码
        player.enableHardwareDecoder(true);

        // 画面开始播放后，隐藏封面
        player.setOnRenderingStartListener(this::hideCover);
        // 已经准备好，可以播放了
        player.setOnPreparedListener(this::onPlayerPrepared);
    }

    /**
     * Prepared listener registered in initPlayer; it marks the player ready and starts it right
     * away unless the screen is paused, in which case onResume starts it later.
     */
    private void onPlayerPrepared() {
        prepared = true;
        if (!paused) {
            player.start();
        }
    }

    /**
     * 显示预览，隐藏封面
     */
    private void hideCover() {
        coverImage.setVisibility(View.GONE);
    }

    /**
     * 将播放器释放掉
     */
    private void releasePlayer() {
        // Stops, resets, detaches the surface and releases the player, then nulls it so the next
        // available surface builds a fresh one; the null checks make repeated calls from surface
        // destruction and onDestroy harmless.
        if (player != null) {
            player.stop();
            player.reset();
            player.setSurface(null);
            player.release();
            player = null;
        }
        // The Surface is released after the player has been detached from it.
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
    }

    /**
     * 显示设置抽屉
     */
    private void showDrawer() {
        if (!isFinishing()) {
            drawerLayout.setVisibility(View.VISIBLE);
            drawerLayout.show();
        }
    }

    /**
     * 初始化界面的 View
     */
    private void initViews() {
        contactsText = (TextView) findViewById(R.id.contactsList);
        drawerLayout = (SlideDrawerLayout) findViewById(R.id.slideLayout);
        coverImage = (VideoCoverImageView) findViewById(R.id.videoCover);
        coverImage.setVisibility(View.GONE);

        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this::onBackClicked);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
        // Pushes the back button below the status bar by using its height as the top margin.
        lp.topMargin = DeviceUtils.getStatusBarHeight(this);

        // INVISIBLE rather than GONE keeps the drawer's layout; onBackPressed and toggleDrawer
        // treat VISIBLE as open.
        drawerLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化 Texture，用来显示预览画面
     */
    private void initTexture() {
        textureView = (CustomTextureView) findViewById(R.id.videoTexture);
        // Aspect comes from the Intent and is 0 when the extra was missing.
        textureView.setAspect(videoAspect);
        textureView.setSurfaceTextureListener(new SimpleSurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                super.onSurfaceTextureAvailable(surface, width, height);

                // surface 好了之后，再构建 player
                if (player == null) {
                    // The player is built lazily on the first available surface, and again after a
                    // destroy because releasePlayer sets it to null.
                    initPlayer();
                }

                // Each available surface gets a new Surface wrapper, and the source is set and
                // prepared again each time.
                playerSurface = new Surface(surface);
                player.setSurface(playerSurface);

                UrlSource source = new UrlSource();
                // The local file path is passed unchanged as the source URI.
                source.setUri(localPath);
                player.setDataSource(source);
                // Playback begins from onPlayerPrepared, not from this call.
                player.prepare();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player and its Surface are released as soon as the texture goes away.
                releasePlayer();

                return super.onSurfaceTextureDestroyed(surface);
            }
        });

    }

    /**
     * 初始化界面的监听器
     */
    private void initListeners() {
        View contactsSelect = findViewById(R.id.selectedContacts);
        if (contactsSelect != null) {
            contactsSelect.setOnClickListener(this::onContactsClicked);
        }

        TextView setButton = findViewById(R.id.setButton);
        // The button reads a fixed prefix plus a server-configured title; trySetCallShow's toast
        // reads the same config key.
        String title = ServerConfig.getInstance().getConfig("call_show_title");
        setButton.setText("设置" + title);
        if (setButton != null) {
            setButton.setOnClickListener(this::onSetButtonClicked);
        }

        RadioGroup ringtoneGroup = findViewById(R.id.choseRingtone);
        if (ringtoneGroup != null) {
            ringtoneGroup.setOnCheckedChangeListener(this::onRingtoneChecked);
        }

        // Keeps visibility in step with the slide animation: hiding ends at INVISIBLE, so the
        // VISIBLE checks elsewhere track whether the drawer is open.
        drawerLayout.setSlideOutListener(new SlideDrawerLayout.OnSlideOutListener() {
            @Override
            public void onHidden() {
                drawerLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onShown() {
                drawerLayout.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the preview area opens or closes the drawer.
        findViewById(R.id.previewContainer).setOnClickListener(this::onPreviewClicked);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            localPath = intent.getStringExtra(EXTRA_LOCAL_PATH);
            videoAspect = intent.getFloatExtra(EXTRA_VIDEO_ASPECT, 0);
        }
    }

    /**
     * 显示或者隐藏抽屉
     */
    private void toggleDrawer() {
        // hide() leaves the visibility change to the onHidden callback, while the show path sets
        // VISIBLE first so the drawer is drawn as it slides in.
        if (drawerLayout.getVisibility() == View.VISIBLE) {
            drawerLayout.hide();
        } else {
            drawerLayout.setVisibility(View.VISIBLE);
            drawerLayout.show();
        }
    }

    private void onPreviewClicked(View ignored) {
        toggleDrawer();
    }

    private void onRingtoneChecked(RadioGroup ignored, int checkedId) {
        // The video-sound option sets voice mode 1, which makes the task extract the video's audio
        // and set it as ringtone; any other choice sets 2 and the ringtone step is skipped.
        if (checkedId == R.id.videoVoice) {
            settings.setVoiceMode(1);
        } else {
            settings.setVoiceMode(2);
        }
    }

    private void onSetButtonClicked(View ignored) {
        // Below KitKat the feature is refused with a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            checkPermissionsAndSet();
        } else {
            ToastUtils.show("您的设备不支持该功能");
        }
    }

    private void checkPermissionsAndSet() {
        // Only on API levels above 21 are runtime permissions checked; on 19 to 21 the setting
        // proceeds directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // When every required permission is already held, the explanatory dialog is skipped.
            String[] permissions = getRequiredPermissions();
            // 先检查基本的几个权限
            if (AndPermission.hasPermissions(this, permissions)) {
                onPermissionGranted();
                return;
            }

            // An explanatory dialog comes first; confirming starts the runtime request, cancelling
            // does nothing.
            new PermissionDialog(this, new PermissionDialog.PermissionDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    AndPermission.with(LocalCSPreviewActivity.this).runtime()
                        .permission(getRequiredPermissions())
                        .onGranted(list -> onPermissionsGranted(list))
                        .onDenied(list -> onPermissionsDenied(list))
                        .start();
                }

                private void onPermissionsGranted(List<String> list) {
                    onPermissionGranted();
                }

                private void onPermissionsDenied(List<String> list) {
                    StringBuilder permissionName = new StringBuilder();
                    // Denied permissions are turned into readable names, each wrapped as " [name]
                    // "; two denials give " [A]  [B] ", which becomes part of the settings hint.
                    List<String> permissionNames = Permission.transformText(LocalCSPreviewActivity.this, list);
                    for (String name : permissionNames) {
                        permissionName.append(" [" + name + "] ");
                    }

                    showPermissionDialog(permissionName.toString());
                }
            }).show();
        } else {
            proceedSetting();
        }
    }

    /**
     * 所需的权限
     * @return 权限
     */
    private String[] getRequiredPermissions() {
        // Lists differ by API level: above 28 READ_PHONE_STATE is not requested, 26 to 28 request
        // both READ_PHONE_STATE and ANSWER_PHONE_CALLS, and below 26 ANSWER_PHONE_CALLS is left
        // out.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return new String[] {
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new String[] {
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
            return new String[] {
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
    }

    /**
     * 权限全部打开时的回调
     */
    private void onPermissionGranted() {
        proceedSetting();
    }

    /**
     * 真正开始设置来电秀
     */
    private void proceedSetting() {
        applyCallShow();
    }

    /**
     * Non-cancelable dialog naming the missing permissions; confirming opens the system
     * app-details page for the package from CommonUtils.getProductName.
     */
    private void showPermissionDialog(String permissionName) {
        Dialog dialog = new CustomAlertDialog.Builder(this)
            .setTitle("权限申请")
            .setMessage("在设置-应用-" + getResources().getString(com.qq.e.R.string.app_name) + "-权限中开启" + permissionName + "权限，以正常使用" +
                getResources().getString(com.qq.e.R.string.app_name) + "功能")
            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", CommonUtils.getProductName(), null);
                    i.setData(uri);

                    startActivity(i);
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", (dialog1, which) -> dialog1.dismiss())
            .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * 尝试设置来电秀。
     * 一般是在检查完权限之后调用。
     */
    protected void applyCallShow() {
        // Second permission layer: when PermissionManager reports something missing, its fix flow
        // runs, events "start", "success" or "fail" are reported, and the outcome continues in
        // onPermissionFixResult.
        if (PermissionManager.getInstance().isAllGranted()) {
            executeSetTask(settings);
        } else {
            HttpUtils.reportEvent("permissionFix", "start");
            PermissionManager.getInstance().fixPermissions(this, granted -> onPermissionFixResult(granted));
        }
    }

    /**
     * onSetResult 中，如果判断设置成功后，则需要进一步检查系统设置中是否允许替换来电页面。
     */
    private void trySetCallShow() {
        // The drawer is closed before any follow-up dialog appears.
        if (drawerLayout != null) {
            drawerLayout.hide();
        }

        // Below API 24 success is shown at once; from 24 on, ReplaceSettingUtil must report
        // enabled, otherwise the guide is shown, and its action runs openSystemSettings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            showSetSuccessDialog();
        } else {
            // 检测设置系统设置是否有权限
            if (ReplaceSettingUtil.isEnabled()) {
                showSetSuccessDialog();
            } else {
                // A finishing activity cannot host the guide, so only a toast is shown.
                if (!isFinishing()) {
                    // 需要去系统设置中控制是否替换来电页面
                    WriteSettingsGuide.show(this, this::openSystemSettings);
                } else {
                    ToastUtils.show("建议开启替换来电页面可以防止" + ServerConfig.getInstance().getConfig("call_show_title") + "失效哦");
                }
            }
        }
    }

    /**
     * 跳转到系统设置中的修改系统位置处理的权限页面
     */
    private void openSystemSettings() {
        ReplaceSettingUtil.requestEnable(this, 1);
    }

    /**
     * 处理手动请求逻辑时的权限校验
     */
    private void onPermissionFixResult(boolean result) {
        if (result) {
            HttpUtils.reportEvent("permissionFix", "success");
            executeSetTask(settings);
        } else {
            HttpUtils.reportEvent("permissionFix", "fail");
            ToastUtils.show("设置失败");
        }
    }

    /**
     * 显示设置来电秀成功的弹窗。
     */
    private void showSetSuccessDialog() {
        if (!isFinishing()) {
            SetSuccessDialog dialog = new SetSuccessDialog(this);
            dialog.show();
        } else {
            ToastUtils.show("设置成功");
        }
    }

    /**
     * 处理设置来电秀的结果。
     */
    protected void onSetResult(boolean result) {
        // The loading dialog closes before either outcome is handled.
        dismissLoadingDialog();
        if (result) {
            trySetCallShow();
        } else {
            ToastUtils.show("设置失败");
        }
    }

    /**
     * Settings may be null; doInBackground then calls the setVideo overload without a sound type
     * and skips the ringtone step.
     */
    protected void executeSetTask(@android.support.annotation.Nullable CallShowSettings settings) {
        showLoadingDialog();
        SetCallShowTask task = new SetCallShowTask(this);
        ShowTaskParams params = new ShowTaskParams();
        params.localPath = localPath;
        params.settings = settings;
        task.execute(params);
    }

    private void showLoadingDialog() {
        // Created once and reused, so repeated taps do not stack dialogs; the text is reset on
        // every call.
        if (loadingDialog == null) {
            loadingDialog = new CallShowLoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.updateText("开始设置");
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    private void onBackClicked(View ignored) {
        onBackPressed();
    }

    /**
     * Called from onPostExecute on the main thread; the task argument is not used.
     */
    private void onSetTaskFinished(SetCallShowTask task, boolean result) {
        onSetResult(result);
    }

    /**
     * Applies the settings off the main thread and returns true when the video was set for the
     * device or for at least one contact; it holds the activity only weakly, so a task that
     * outlives the screen does not keep it alive.
     */
    private static class SetCallShowTask extends AsyncTask<ShowTaskParams, Void, Boolean> {
        private RingtoneSetTask pendingTask;
        /**
         * When the activity is collected, doInBackground returns false and onPostExecute skips the
         * callback.
         */
        private WeakReference<LocalCSPreviewActivity> activityRef;

        public SetCallShowTask(LocalCSPreviewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Extracts the video's audio track into the directory from StoragePaths.getDir(12), naming
         * the file after DeviceUtils.getFileName(path) plus ".mp3"; it returns an empty string on
         * IOException, and callers skip the ringtone step in that case.
         */
        private String copyToCache(String path) {
            String destFileStr = StoragePaths.getDir(12);
            destFileStr += DeviceUtils.getFileName(path) + ".mp3";
            try {
                VideoAudioExtractor.extractAudio(path, destFileStr);
                return destFileStr;
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected Boolean doInBackground(ShowTaskParams... params) {
            LocalCSPreviewActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            // Only the first parameter set is used.
            ShowTaskParams thisParams = params[0];
            if (thisParams == null) {
                return false;
            }
            CallShowSettings mSettings = thisParams.settings;
            String localPath = thisParams.localPath;
            if (TextUtils.isEmpty(localPath)) {
                return false;
            }

            // No settings or no contacts means a device-wide call show; otherwise it is applied
            // per contact.
            if (mSettings == null || mSettings.getContacts() == null || mSettings.getContacts().isEmpty()) {
                boolean callMeSuc = CallShowManager.SystemCallSetter.setEnabled(activity, true);
                boolean callSetSuc = false;
                if (mSettings != null) {
                    int soundType;
                    // Sound type follows the SIM card: 0 gives 0, 1 gives 1, and anything else,
                    // such as the 2 chosen by the all-cards option, gives 2.
                    if (mSettings.getSimCard() == 0) {
                        soundType = 0;
                    } else if (mSettings.getSimCard() == 1) {
                        soundType = 1;
                    } else {
                        soundType = 2;
                    }
                    callSetSuc = CallShowManager.SystemCallSetter.setVideo(activity, CallShowRingtoneTarget.class, localPath, soundType);
                } else {
                    callSetSuc = CallShowManager.SystemCallSetter.setVideo(activity, CallShowRingtoneTarget.class, localPath);
                }

                // Both calls must succeed; the return value does not depend on the audio
                // extraction or the ringtone step, whose callbacks do nothing.
                if (callMeSuc && callSetSuc) {
                    if (mSettings != null && mSettings.getVoiceMode() == 1) {
                        int ringType = 0;
                        // Ringtone SIM type is mapped differently: SIM card 0 gives 1, 1 gives 2,
                        // and any other value, e.g. 2, keeps 0.
                        if (mSettings.getSimCard() == 0) {
                            ringType = 1;
                        } else if (mSettings.getSimCard() == 1) {
                            ringType = 2;
                        }

                        // Audio extraction runs synchronously on this background thread.
                        String destFileStr = copyToCache(localPath);
                        String videoName = DeviceUtils.getFileName(localPath);
                        if (!TextUtils.isEmpty(destFileStr)) {
                            RingtoneSetManager.with(activity)
                                .setTypes(1)
                                .setPath(destFileStr)
                                .setName(videoName)
                                .setSimType(ringType)
                                .setCallback(new RingtoneSetCallback() {
                                    @Override
                                    public void onFailure() {

                                    }

                                    @Override
                                    public void onSuccess(int ringType, int item) {

                                    }
                                })
                                .apply();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                // At this point the contact list is non-null and non-empty.
                ArrayList<SimpleContact> contacts = mSettings.getContacts();

                List<String> contactIds = new ArrayList<>();
                for (SimpleContact contact : contacts) {
                    // Both setters run for each contact, and only contacts where both succeed are
                    // collected by id.
                    boolean callMeSuc = CallShowManager.SystemCallSetter.setEnabled(activity, true);
                    // The SIM card value is passed through unchanged, unlike the device-wide
                    // branch, which maps it to a sound type.
                    boolean callSetSuc = CallShowManager.ContactCallSetter.setContactVideo(activity, contact.getPhone(), CallShowRingtoneTarget.class, localPath, mSettings.getSimCard());
                    if (callMeSuc && callSetSuc) {
                        contactIds.add(contact.getContactId());
                    }
                }

                // Success needs at least one contact; with three contacts of which one succeeds,
                // the result is true and the ringtone is set only for that id.
                if (!contactIds.isEmpty()) {
                    // Same audio extraction as the device-wide branch, but the ringtone request is
                    // limited to the collected contact ids.
                    if (mSettings.getVoiceMode() == 1) {
                        int ringType = 0;
                        if (mSettings.getSimCard() == 0) {
                            ringType = 1;
                        } else if (mSettings.getSimCard() == 1) {
                            ringType = 2;
                        }
                        String destFileStr = copyToCache(localPath);
                        String videoName = DeviceUtils.getFileName(localPath);
                        if (!TextUtils.isEmpty(destFileStr)) {
                            RingtoneSetManager.with(activity)
                                .setTypes(8)
                                .setContactIds(contactIds)
                                .setPath(destFileStr)
                                .setName(videoName)
                                .setSimType(ringType)
                                .setCallback(new RingtoneSetCallback() {
                                    @Override
                                    public void onFailure() {

                                    }

                                    @Override
                                    public void onSuccess(int setType, int failedCount) {

                                    }
                                })
                                .apply();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread; the activity may already be gone.
            LocalCSPreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.onSetTaskFinished(this, result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (pendingTask != null) {
                pendingTask.cancel(true);
            }
        }
    }

    /**
     * 显示联系人的选择界面
     */
    private void onContactsClicked(View v) {
        // The picker's list comes back to onActivityResult under "contacts_key" with
        // CONTACTS_REQUEST_CODE.
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        startActivityForResult(intent, CONTACTS_REQUEST_CODE);
    }

    /**
     * The all-cards option stores 2, card one stores 0, and any other id stores 1; choosing card
     * one thus yields sound type 0 and ringtone SIM type 1 in the task.
     */
    private void onCardChecked(RadioGroup root, int id) {
        if (id == R.id.cardAll) {
            settings.setSimCard(2);
        } else if (id == R.id.cardOne) {
            settings.setSimCard(0);
        } else {
            settings.setSimCard(1);
        }
    }

    /**
     * Inputs for one task run, read only by doInBackground.
     */
    private static class ShowTaskParams {
        private CallShowSettings settings;
        private String localPath;
    }
}
