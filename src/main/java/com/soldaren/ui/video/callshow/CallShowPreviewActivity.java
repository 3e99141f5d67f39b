/*
 * Previews a call-show video for the ring item passed in the launching intent and, once the user
 * confirms, installs it as the incoming-call video for all calls or for chosen contacts,
 * optionally with its sound as the ringtone. onCreate reads the item, pauses the app's music
 * service if it is playing, and loops the video on a texture surface while a settings drawer
 * slides up. The drawer's radio groups and contact picker all write into one shared
 * CallShowSettings object. Pressing set runs a chain of steps: runtime permissions, the
 * PermissionManager fix flow, a download of the video to a local file keyed by its URL, and then a
 * background PreviewSetTask. The task's result comes back to onSetResult, which logs the action
 * and either guides the user to the call-screen replacement setting or finishes with the ringtone
 * step. onDestroy releases the player and resumes the music if it was paused here.
 */
package com.soldaren.ui.video.callshow;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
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
import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.RingData;
import com.soldaren.callshow.CallShowManager;
import com.soldaren.callshow.ui.CallShowRingtoneTarget;
import com.soldaren.core.permissioncompat.PermissionManager;
import com.soldaren.core.ringtone.RingtoneSetTask;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.PermissionDialog;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingtoneDataHelper;
import com.soldaren.util.RingtoneSetter;
import com.soldaren.util.ReplaceSettingUtil;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomAlertDialog;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.util.widget.SlideDrawerLayout;
import com.soldaren.util.widget.SimpleSurfaceTextureListener;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;
import com.soldaren.util.CommonUtils;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CallShowPreviewActivity extends SwipeBackActivity {
    /**
     * Intent extra keys written by start4 and read back by initData.
     */
    private static final String extraRingDataKey = "extra_ring_data";
    private static final String extraListIdKey = "extra_list_id";

    private RingData ringData;
    private String listId;

    private CustomTextureView textureView;
    private VideoCoverImageView videoCover;
    private SlideDrawerLayout slideLayout;
    private AliPlayer player;
    private Surface decodeSurface;

    private final int initialMode = 1;
    /**
     * prepared is set by the player's prepared callback and paused mirrors onPause/onResume;
     * playback is started only when prepared is true and paused is false.
     */
    private boolean prepared;
    private boolean paused;
    /**
     * The most recent download; startDownload pauses it before creating a new one, so repeated
     * taps do not run two downloads into the same file.
     */
    private BaseDownloadTask downloadTask;

    /**
     * Music service status captured in onCreate. Only the value 2 causes a pause there and a
     * resume in onDestroy, so with no service the default 3 leaves music untouched.
     */
    private int playerState = 3;

    private TextView contactsList;
    /**
     * Shared selection filled by onCardChecked (SIM 0, 1 or 2 for all), onVoiceChecked (voice mode
     * 1 or 2) and the contact picker result; the same object is handed to the set task.
     */
    private CallShowSettings contactSelection = new CallShowSettings();

    private CallShowLoadingDialog loadingDialog;
    /**
     * Directory prefix for downloaded videos, computed once in the constructor and used by
     * getLocalVideoPath.
     */
    private final String cacheDir;
    /**
     * Request code for the contact picker; onActivityResult tells it apart from request code 1,
     * which requestOverlayPermission uses.
     */
    public static final int contactRequestCode = 11;

    /**
     * Preference key under which reportCallShowSet saves the rid of the last applied item.
     */
    public static final String userContentRidKey = "user_call_show_content_rid";

    /**
     * Bundles the selection and the ring data into the single parameter object that the AsyncTask
     * passes to doInBackground.
     */
    private static class SetTaskParams {
        private CallShowSettings selection;
        private RingData ringData;
    }

    /**
     * Runs the call-show setup off the main thread. It holds the activity only weakly, so a closed
     * activity can be collected, and it reports back only if the activity is still reachable.
     */
    private static class PreviewSetTask extends AsyncTask<SetTaskParams, Void, Boolean> {
        private WeakReference<CallShowPreviewActivity> activityRef;
        private String listId;
        /**
         * Task returned by setContactRingtone, kept so that onCancelled can cancel it as well.
         */
        private RingtoneSetTask ringtoneTask;

        public PreviewSetTask(CallShowPreviewActivity activity, String listId) {
            activityRef = new WeakReference<>(activity);
            this.listId = listId;
        }

        @Override
        protected Boolean doInBackground(SetTaskParams... params) {
            // With the activity gone the task returns false, and onPostExecute then finds no
            // activity to notify.
            CallShowPreviewActivity ctx = activityRef.get();
            if (ctx == null) {
                return false;
            }

            if (params[0] == null) {
                return false;
            }

            CallShowSettings call = params[0].selection;
            RingData ringData = params[0].ringData;

            if (ringData == null) {
                return false;
            }

            // A null selection or an empty contact list means the video is applied globally;
            // otherwise it is applied per contact.
            if (call == null || call.getContacts() == null || call.getContacts().isEmpty()) {
                boolean isSystemSuccess = CallShowManager.SystemCallSetter.setEnabled(ctx, true);
                boolean isRingtoneSuccess;
                if (call != null) {
                    // Maps the SIM choice to the setter's argument: 0 stays 0, 1 stays 1, and any
                    // other value, such as 2 for all cards, becomes 2.
                    isRingtoneSuccess = CallShowManager.SystemCallSetter.setVideo(ctx, CallShowRingtoneTarget.class,
                            ctx.getLocalVideoPath(ringData),
                            call.getSimCard() == 0 ? 0 : (call.getSimCard() == 1 ? 1 : 2));
                } else {
                    // Without a selection, the overload that takes no SIM argument is used.
                    isRingtoneSuccess = CallShowManager.SystemCallSetter.setVideo(ctx, CallShowRingtoneTarget.class,
                            ctx.getLocalVideoPath(ringData));
                }

                // 设置铃声
                if (isSystemSuccess && isRingtoneSuccess && call != null && call.getVoiceMode() == 1) {
                    // Ringtone type from the SIM choice: SIM 0 gives 1, SIM 1 gives 2, and
                    // anything else (all cards) keeps 0. The ringtone is only set after both
                    // earlier calls succeed, and its outcome does not change the value returned.
                    int voiceType = 0;
                    if (call.getSimCard() == 0) {
                        voiceType = 1;
                    } else if (call.getSimCard() == 1) {
                        voiceType = 2;
                    }

                    RingtoneSetter.setRingtone(ctx, ringData, listId, 1, voiceType);
                }

                // Global success requires both the enable call and the video call to succeed.
                boolean success = isSystemSuccess && isRingtoneSuccess;
                return success;
            } else {
                // For each contact, the feature is enabled and the contact's video is set. A
                // contact id is collected only when both calls succeed. Here the raw SIM value is
                // passed, unlike the mapped value in the global branch.
                ArrayList<SimpleContact> clickResults = call.getContacts();
                List<String> contactIds = new ArrayList<>();
                for (SimpleContact clickResult : clickResults) {
                    boolean isSystemSuccess = CallShowManager.SystemCallSetter.setEnabled(ctx, true);
                    boolean isContactSuccess = CallShowManager.ContactCallSetter.setContactVideo(ctx, clickResult.getPhone(),
                            CallShowRingtoneTarget.class, ctx.getLocalVideoPath(ringData), call.getSimCard());
                    if (isSystemSuccess && isContactSuccess) {
                        contactIds.add(clickResult.getContactId());
                    }
                }

                //是否至少有一个是成功的
                if (contactIds.isEmpty()) {
                    return false;
                }

                // 设置铃声
                if (call.getVoiceMode() == 1) {
                    // Same SIM-to-type mapping as the global branch: 0 gives 1, 1 gives 2, and
                    // otherwise 0.
                    int type = 0;
                    if (call.getSimCard() == 0) {
                        type = 1;
                    } else if (call.getSimCard() == 1) {
                        type = 2;
                    }
                    // Only the contacts that succeeded receive the ringtone. The returned task is
                    // stored for cancellation, and its outcome is not checked before returning.
                    ringtoneTask = RingtoneDataHelper.setContactRingtone(ctx, ringData,
                            contactIds, type);
                }

                // True once at least one contact succeeded. For example, with three contacts and
                // one success, the result is true and only that one contact gets the ringtone.
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            CallShowPreviewActivity ctx = activityRef.get();
            if (ctx != null) {
                ctx.handleTaskResult(this, success);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Cancelling this task also cancels the nested ringtone task, if one was started.
            if (ringtoneTask != null) {
                ringtoneTask.cancel(true);
            }
        }
    }

    /**
     * The cache directory is resolved at construction, so it is available before onCreate runs.
     */
    public CallShowPreviewActivity() {
        cacheDir = StoragePaths.getDirectory(17);
    }

    private void handleTaskResult(PreviewSetTask task, boolean result) {
        onSetResult(result);
    }

    /**
     * Stops, resets and detaches the player before releasing it, then releases the Surface.
     * Nulling both fields makes a second call a no-op and lets the surface callback build a fresh
     * player through initPlayer.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.reset();
            player.setSurface(null);
            player.release();
            player = null;
        }
        if (decodeSurface != null) {
            decodeSurface.release();
            decodeSurface = null;
        }
    }

    private void startSetup() {
        // Shared continuation reached from both the already-granted path and the runtime grant
        // path.
        checkPermissionAndSetup();
    }

    /**
     * Saves the item's rid and logs action 30 with a query string. For example, listId "hot" and
     * uid 42 give "&from=hot&tuid=42", plus "&titleId=..." when that config value is non-empty.
     */
    private void reportCallShowSet() {
        if (ringData == null) {
            return;
        }

        PrefsUtils.putString(this, userContentRidKey, ringData.rid);

        String data = "&from=" + listId + "&tuid=" + ringData.uid;
        String titleId = ServerConfig.getInstance().getConfig("call_show_title_id");
        if (!StringUtils.isEmpty(titleId)) {
            data = data + "&titleId=" + ServerConfig.getInstance().getConfig("call_show_title_id");
        }
        StatisticsHelper.logRingAction(ringData.rid, 30, data);
    }

    private void bindListeners() {
        View selectedContacts = findViewById(R.id.selectedContacts);
        if (selectedContacts != null) {
            // Method references route each control to the handlers defined further down.
            selectedContacts.setOnClickListener(this::onSelectContactsClicked);
        }

        TextView setButton = (TextView) findViewById(R.id.setButton);
        // The button label is a fixed prefix followed by the server-configured call-show title.
        setButton.setText("设置" + ServerConfig.getInstance().getConfig("call_show_title"));
        if (setButton != null) {
            setButton.setOnClickListener(this::onSetClicked);
        }

        RadioGroup choseRingtone = (RadioGroup) findViewById(R.id.choseRingtone);
        if (choseRingtone != null) {
            choseRingtone.setOnCheckedChangeListener(this::onVoiceChecked);
        }

        // Keeps the drawer's visibility in step with its slide state, because toggleSlideDrawer
        // and onBackPressed decide what to do by checking visibility.
        slideLayout.setSlideOutListener(new SlideDrawerLayout.OnSlideOutListener() {
            @Override
            public void onHidden() {
                slideLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onShown() {
                slideLayout.setVisibility(View.VISIBLE);
            }
        });
        View previewContainer = findViewById(R.id.previewContainer);
        // Tapping the video area opens or closes the drawer.
        previewContainer.setOnClickListener(this::onPreviewClicked);
    }

    /**
     * Launches the preview with the item and the list id it came from. A null context is ignored.
     */
    public static void start4(Context context, RingData ringData, String listId) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, CallShowPreviewActivity.class);
        intent.putExtra(extraRingDataKey, ringData);
        intent.putExtra(extraListIdKey, listId);

        context.startActivity(intent);
    }

    private void showPermissionDeniedDialog(String permission) {
        // Non-cancellable dialog that names the denied permissions; its positive button opens the
        // app-details settings screen for the package name given by CommonUtils.getProductName().
        Dialog dialog = new CustomAlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("在设置-应用-"
                        + getResources().getString(com.qq.e.R.string.app_name)
                        + "-权限中开启" + permission + "权限，以正常使用"
                        + getResources().getString(com.qq.e.R.string.app_name) + "功能")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", CommonUtils.getProductName(), null));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", ((dialog1, which) -> dialog1.dismiss()))
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showLoadingDialog() {
        // The dialog is created once and reused. Each call shows it if it is hidden and resets its
        // text to the starting message.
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

    private void applyCallShow() {
        // Logs the set action and closes the drawer before choosing the next step.
        reportCallShowSet();

        if (slideLayout != null) {
            slideLayout.hide();
        }
        // On Android N and above, if call-screen replacement is not enabled, the user is guided to
        // enable it (or just told via a toast if the activity is finishing), and setCallShowNow is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!ReplaceSettingUtil.isEnabled()) {
                if (!isFinishing()) {
                    WriteSettingsGuide.show(this, this::requestOverlayPermission);
                } else {
                    ToastUtils.show("建议开启替换来电页面可以防止" + ServerConfig.getInstance().getConfig("call_show_title") + "失效哦");
                }
                return;
            }
        }

        setCallShowNow();
    }

    /**
     * Applies the ringtone step with mode 5 and type 0 while the activity is alive. If it is
     * finishing, only a success toast is shown.
     */
    private void setCallShowNow() {
        if (!isFinishing()) {
            RingtoneSetter.setRingtone(this, ringData, listId, 5, 0);
        } else {
            ToastUtils.show("设置成功");
        }
    }

    /**
     * Text updates are dropped once the dialog is gone, so late progress callbacks have no effect.
     */
    private void updateLoadingText(String text) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.updateText(text);
        }
    }

    /**
     * A visible drawer is hidden, and the slide listener then marks it INVISIBLE. Otherwise it is
     * made visible first so that show() animates on screen.
     */
    private void toggleSlideDrawer() {
        if (slideLayout.getVisibility() == View.VISIBLE) {
            slideLayout.hide();
        } else {
            slideLayout.setVisibility(View.VISIBLE);
            slideLayout.show();
        }
    }

    private void requestCallPermissions() {
        // Above Lollipop, runtime permissions are checked through AndPermission. If any are
        // missing, an explanation dialog comes first; confirming it starts the request, and
        // cancelling does nothing. At Lollipop and below, setup continues directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (AndPermission.hasPermissions(this, getRequiredPermissions())) {
                startSetup();
            } else {
                new PermissionDialog(this, new PermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        AndPermission.with(CallShowPreviewActivity.this).runtime()
                                .permission(getRequiredPermissions())
                                .onGranted(CallShowPreviewActivity.this::onPermissionsGranted)
                                .onDenied(CallShowPreviewActivity.this::onPermissionsDenied).start();
                    }
                }).show();
            }
        } else {
            startSetup();
        }
    }

    /**
     * On single-SIM devices the SIM section is hidden, so the selection keeps its initial SIM
     * value.
     */
    private void initSelectionCard() {
        RadioGroup selectionCard = (RadioGroup) findViewById(R.id.selectionCard);
        if (!CallShowManager.isDualSim(getApplicationContext())) {
            findViewById(R.id.selectCardTitle).setVisibility(View.GONE);
            selectionCard.setVisibility(View.GONE);
        } else {
            selectionCard.setOnCheckedChangeListener(this::onCardChecked);
        }
    }

    /**
     * Downloads the video only when no local copy exists; otherwise the set task runs immediately,
     * with no loading dialog.
     */
    private void startDownload() {
        String path = getLocalVideoPath(ringData);
        // 如果下载的话，则需要显示loading
        if (!FileUtils.isFileExists(path)) {
            if (downloadTask != null) {
                FileDownloader.getImpl().pause(downloadTask.getId());
            }

            // setPath with false treats the path as a file, not a directory. Progress is reported
            // at most 300 times, and speed is updated at least 400 ms apart.
            downloadTask = FileDownloader.getImpl().create(ringData.getVideoUrl())
                    .setPath(path, false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(new FileDownloadSampleListener() {

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // The loading dialog appears only when a download is actually needed.
                            showLoadingDialog();
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Percentage of bytes received. For example, 1,500,000 of 3,000,000
                            // gives 50.0, shown as "50 %".
                            float progress = (float) (soFarBytes / (totalBytes * 1.0) * 100);
                            updateLoadingText("下载视频 " + (int) progress + " %");
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // Once the file is complete, the set task runs with the current
                            // selection. The loading dialog stays up until onSetResult dismisses
                            // it.
                            executeSetTask(CallShowPreviewActivity.this, ringData, contactSelection);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            ToastUtils.show("设置失败");
                            dismissLoadingDialog();
                        }
                    });
            downloadTask.start();
        } else {
            executeSetTask(CallShowPreviewActivity.this, ringData, contactSelection);
        }
    }

    /**
     * Permission list by SDK level. Above P it omits READ_PHONE_STATE. From O through P it
     * includes READ_PHONE_STATE and ANSWER_PHONE_CALLS. Below O it omits ANSWER_PHONE_CALLS, which
     * only exists from O onward.
     */
    private String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS,
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS,
            };
        } else {
            return new String[]{
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS,
            };
        }
    }

    /**
     * The file name is the MD5 of the video URL plus ".mp4", so the same URL always maps to the
     * same file. This is what lets startDownload reuse an earlier download and lets the task find
     * the file.
     */
    private String getLocalVideoPath(RingData ringData) {
        return cacheDir + DeviceUtils.md5(ringData.getVideoUrl()) + ".mp4";
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    private void hidePreviewCover() {
        // Called when rendering starts, so the cover image stays up until the first video frame is
        // drawn.
        videoCover.setVisibility(View.GONE);
    }

    /**
     * Pushes the back button down by the status-bar height, and keeps the drawer INVISIBLE until
     * the delayed showDrawer runs.
     */
    private void initViews() {
        contactsList = (TextView) findViewById(R.id.contactsList);
        slideLayout = (SlideDrawerLayout) findViewById(R.id.slideLayout);
        videoCover = (VideoCoverImageView) findViewById(R.id.videoCover);

        ImageView imageView = (ImageView) findViewById(R.id.backButton);
        imageView.setOnClickListener(this::onBackClicked);
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        margin.topMargin = DeviceUtils.getStatusBarHeight(this);
        slideLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the player lazily when the surface appears. It caches up to 100 seconds and 800 MB,
     * loops, and uses hardware decoding; rendering start hides the cover, and prepared leads to
     * startPlayback.
     */
    private void initPlayer() {
        player = AliPlayerFactory.createAliPlayer(this);

        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mEnable = true;
        cacheConfig.mMaxDurationS = 100;
        cacheConfig.mDir = StoragePaths.getDirectory(11);
        cacheConfig.mMaxSizeMB = 800;
        player.setCacheConfig(cacheConfig);
        player.setLoop(true);
        player.enableHardwareDecoder(true);
        player.setOnRenderingStartListener(this::hidePreviewCover);
        player.setOnPreparedListener(this::startPlayback);
    }

    private void initTextureView() {
        textureView = (CustomTextureView) findViewById(R.id.videoTexture);
        // The texture and the cover share the item's aspect, so the cover lines up with the video
        // that replaces it.
        textureView.setAspect(ringData.aspect);
        videoCover.setAspect(ringData.aspect);
        ImageLoader.load(this, ringData.getVideoCoverUrl(), videoCover);
        textureView.setSurfaceTextureListener(new SimpleSurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Each new surface wraps the texture in a Surface, attaches it, sets the video URL
                // as the source, and prepares the player. Playback then begins in startPlayback.
                super.onSurfaceTextureAvailable(surface, width, height);

                if (player == null) {
                    initPlayer();
                }

                decodeSurface = new Surface(surface);
                player.setSurface(decodeSurface);
                UrlSource urlSource = new UrlSource();
                urlSource.setUri(ringData.getVideoUrl());
                player.setDataSource(urlSource);
                player.prepare();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Destroying the surface releases the player, and a later surface rebuilds it
                // through initPlayer.
                releasePlayer();
                return super.onSurfaceTextureDestroyed(surface);
            }
        });
    }

    /**
     * Maps the checked button to a SIM value: cardAll gives 2, cardOne gives 0, and any other
     * button gives 1.
     */
    private void onCardChecked(RadioGroup radioGroup, int id) {
        if (id == R.id.cardAll) {
            contactSelection.setSimCard(2);
        } else if (id == R.id.cardOne) {
            contactSelection.setSimCard(0);
        } else {
            contactSelection.setSimCard(1);
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Marks the player as prepared but starts it only while the activity is not paused. Otherwise
     * onResume starts it later.
     */
    private void startPlayback() {
        prepared = true;
        if (!paused) {
            player.start();
        }
    }

    /**
     * Runs 500 ms after onCreate; the isFinishing check keeps a closing activity from opening the
     * drawer.
     */
    private void showDrawer() {
        if (!isFinishing()) {
            slideLayout.setVisibility(View.VISIBLE);
            slideLayout.show();
        }
    }

    /**
     * A missing intent or missing ring data leaves ringData null, and onCreate then finishes.
     */
    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            ringData = data.getParcelableExtra(extraRingDataKey);
            listId = data.getStringExtra(extraListIdKey);
        }
    }

    private void onSelectContactsClicked(View v) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        startActivityForResult(intent, contactRequestCode);
    }

    private void onSetClicked(View v) {
        // The feature requires KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requestCallPermissions();
        } else {
            ToastUtils.show("您的设备不支持该功能");
        }
    }

    /**
     * videoVoice gives mode 1; any other choice gives 2. Only mode 1 makes the task set a
     * ringtone.
     */
    private void onVoiceChecked(RadioGroup radioGroup, int id) {
        if (id == R.id.videoVoice) {
            contactSelection.setVoiceMode(1);
        } else {
            contactSelection.setVoiceMode(2);
        }
    }

    private void onPreviewClicked(View view) {
        toggleSlideDrawer();
    }

    private void requestOverlayPermission() {
        // Request code 1 matches the branch in onActivityResult that handles a non-OK result.
        ReplaceSettingUtil.requestEnable(this, 1);
    }

    /**
     * Reports the outcome of the permission fix; only success continues on to the download.
     */
    private void onPermissionResult(boolean success) {
        if (success) {
            HttpUtils.reportEvent("permissionFix", "success");
            startDownload();
        } else {
            HttpUtils.reportEvent("permissionFix", "fail");
            ToastUtils.show("设置失败");
        }
    }

    /**
     * Builds readable names for the denied permissions. For example, two denials give " [A]  [B] "
     * in the dialog text.
     */
    protected void onPermissionsDenied(List<String> data) {
        StringBuilder builder = new StringBuilder();
        List<String> permissions = null;
        permissions = Permission.transformText(this, data);
        for (String name : permissions) {
            builder.append(" [" + name + "] ");
        }

        showPermissionDeniedDialog(builder.toString());
    }

    protected void onPermissionsGranted(List<String> data) {
        onPermissionGranted();
    }

    protected void onPermissionGranted() {
        startSetup();
    }

    protected void executeSetTask(@Nullable Context context, RingData ringData, @Nullable CallShowSettings selection) {
        // A new task is built on each call because an AsyncTask instance can only be executed
        // once.
        PreviewSetTask setTask = new PreviewSetTask(this, listId);
        SetTaskParams params = new SetTaskParams();
        params.ringData = ringData;
        params.selection = selection;
        setTask.execute(params);
    }

    /**
     * Second permission layer: if PermissionManager reports everything granted, the download
     * starts; otherwise its fix flow runs, after logging a start event.
     */
    protected void checkPermissionAndSetup() {
        if (PermissionManager.getInstance().isAllGranted()) {
            startDownload();
        } else {
            HttpUtils.reportEvent("permissionFix", "start");
            PermissionManager.getInstance().fixPermissions(this, this::onPermissionResult);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked contacts replace the selection. For example, contacts A and B display "A  B
        // ", while a null or empty list displays the all-contacts label and sends the task down
        // its global branch.
        if (requestCode == contactRequestCode && data != null) {
            ArrayList<SimpleContact> contacts = data.getParcelableArrayListExtra("contacts_key");
            contactSelection.setContacts(contacts);
            String text = "所有联系人";
            if (contacts != null && !contacts.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (SimpleContact contact : contacts) {
                    builder.append(contact.getName()).append("  ");
                }
                text = builder.toString();
            }

            if (contactsList != null) {
                contactsList.setText(text);
            }
        } else if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
            ToastUtils.show("设置失败，请从系统的【应用管理->默认应用管理->拨号】位置进行设置");
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is not
        // visible.
        if (slideLayout.getVisibility() == View.VISIBLE) {
            slideLayout.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSwipeBackEnabled(false);
        // The device check runs before the layout is inflated, and the ringData check runs before
        // any views are set up, because initTextureView reads ringData directly.
        if (!DeviceSupportChecker.isSupported()) {
            ToastUtils.show("对不起，您的设备不支持该功能");
            finish();
            return;
        }

        setContentView(R.layout.activity_callshow_preview);

        initData();
        if (ringData == null) {
            finish();
            return;
        }

        // Pauses the app's music while the preview plays and remembers the earlier state so that
        // onDestroy can restore it.
        PlayerService playerService = PlayerManager.getInstance().getService();
        if (playerService != null) {
            playerState = playerService.getStatus();
            if (playerState == 2) {
                playerService.pause();
            }
        }

        initViews();
        initTextureView();
        initSelectionCard();
        bindListeners();

        slideLayout.postDelayed(this::showDrawer, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the dialog and drops it so that a later showLoadingDialog would create a fresh
        // one.
        dismissLoadingDialog();
        loadingDialog = null;
        releasePlayer();
        // Music resumes only if it was playing (status 2) when this screen opened.
        if (playerState == 2) {
            PlayerService playerService = PlayerManager.getInstance().getService();
            if (playerService != null) {
                playerService.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Setting paused here stops startPlayback from starting the video if preparation finishes
        // while the screen is in the background.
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
        // Restarts only a prepared player; an unprepared one is started later by startPlayback.
        if (player != null && prepared) {
            player.start();
        }
    }

    /**
     * Closes the loading dialog; on success it moves on to applyCallShow, and on failure it shows
     * a failure toast.
     */
    protected void onSetResult(boolean setResult) {
        dismissLoadingDialog();
        if (setResult) {
            applyCallShow();
        } else {
            ToastUtils.show("设置失败");
        }
    }
}
