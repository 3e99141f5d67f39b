/*
 * Lets the user edit a ring sheet's title, description, cover image, room background and tags,
 * starting from a RingSheetInfo passed in by start2. onCreate reads that extra, builds the views,
 * then loads tags: from the shared SheetTagManager list for ordinary sheets, or through
 * loadRoomTags when the sheet has a room id. Picking an image goes from the source dialog to
 * camera or album, then to cropImage, and finally to compressAndSaveImage, which records coverPath
 * or roomImagePath. Saving passes these paths to RingSheetListUtil. Asynchronous save and tag
 * results are posted to SheetHandler, which is created in onCreate, so they reach the activity on
 * the main thread; onDestroy clears the handler so late callbacks do nothing.
 */
package com.soldaren.ui.sheet.detail;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.SheetTag;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.settings.CropImageActivity;
import com.soldaren.ui.sheet.RingSheetListUtil;
import com.soldaren.ui.sheet.SheetTagManager;
import com.soldaren.ui.utils.PermissionTipDialog;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.widget.CustomAlertDialog;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.ui.video.permission.PermissionSettingsHelper;
import com.soldaren.ringtone.kernel.Logger;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SheetDetailEditActivity extends SwipeBackActivity {
    private static final String TAG = "SheetDetailEditActivity";
    /**
     * Intent key written by start2 and read by loadSheetInfo.
     */
    private static final String EXTRA_SHEET_INFO = "extra_sheet_info";

    /**
     * Used only for the return from the permission settings screen; it differs from 2 and 3, so
     * the result switch skips it.
     */
    private final int REQUEST_CODE_CAMERA_PERMISSION = 10;
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_CROP_IMAGE = 3;

    private ImageView clearTitleButton;
    private ImageView coverImage;

    private ImageView roomImage;
    private View roomImageButton;

    private TextView textNumView;

    private ProgressBar progressView;

    private TextView titleView;
    private EditText titleEdit;
    private EditText descEdit;

    private TextView tagCountTipView;

    private SheetTagAdapter tagAdapter;

    /**
     * Set to null in onDestroy; every callback checks it for null before posting, so results that
     * arrive after teardown are dropped.
     */
    private SheetHandler handler;
    private RingSheetInfo sheetInfo;

    /**
     * Both paths stay null until an image has been cropped and saved here, and a null path is
     * passed to the save call as is; a non-empty roomImagePath also triggers the review toast
     * after a successful save.
     */
    private String coverPath;
    private String roomImagePath;

    /**
     * Assigned only when the shared tag list was not loaded yet; onDestroy unregisters it.
     */
    private SheetTagManager.SheetLoadListener tagsListener;

    /**
     * Holds the most recently shown source dialog, so whichever option is chosen can dismiss it.
     */
    private CustomAlertDialog chooseDialog;

    /**
     * Holds the activity weakly, so a queued message does not keep a closed screen alive, and maps
     * the three message codes to the activity's callbacks.
     */
    private static class SheetHandler extends Handler {
        private WeakReference<SheetDetailEditActivity> activityRef;

        private static final int MSG_SAVE_SUCCESS = 1;
        private static final int MSG_SAVE_FAILED = 2;
        private static final int MSG_TAGS_LOADED = 3;

        private SheetHandler(SheetDetailEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            SheetDetailEditActivity activity = activityRef.get();
            if (null != activity) {
                if (msg.what == MSG_SAVE_SUCCESS) {
                    activity.onSaveSucceeded();
                } else if (msg.what == MSG_SAVE_FAILED) {
                    activity.onSaveFailed();
                } else if (msg.what == MSG_TAGS_LOADED) {
                    List<SheetTag> tags = null;
                    // Any obj that is not a List becomes null, which onTagsLoaded ignores, so the
                    // spinner stays visible.
                    if (msg.obj instanceof List) {
                        tags = (List<SheetTag>) msg.obj;
                    }
                    activity.onTagsLoaded(tags);
                }
            }
        }
    }

    private void bindListeners() {
        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.saveBtn).setOnClickListener(v -> onSaveClicked(v));
        findViewById(R.id.selectPicBtn).setOnClickListener(v -> onSelectCoverClicked(v));

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Shows the current length over 18, for example "5/18" for five characters; this
                // watcher only displays the count and does not shorten the text.
                textNumView.setText(
                        TextUtils.isEmpty(sequence) ? "0/18" : (sequence.length() + "/18"));
                // The clear button is visible only while the title is non-empty.
                clearTitleButton.setVisibility(TextUtils.isEmpty(sequence) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        clearTitleButton.setOnClickListener(v -> onClearTitleClicked(v));

        roomImageButton.setOnClickListener(v -> onSelectRoomImageClicked(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_detail_edit);
        StatusBarUtil.setColor(this,
                getResources().getColor(R.color.bkg_white),
                0);

        // 状态栏图标和文字使用暗色
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isDarkMode(this)) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Everything below reads sheetInfo, so a missing extra closes the screen before any view
        // is set up.
        loadSheetInfo();
        if (null == sheetInfo) {
            finish();
            return;
        }

        initView();
        bindListeners();

        // Created before the tag load starts, so even a loadRoomTags callback that fires at once
        // finds a handler to post to.
        handler = new SheetHandler(this);
        // An empty room id marks an ordinary sheet, which uses the global tag list; if that list
        // is not ready yet, the spinner stays up until the listener fires.
        if (TextUtils.isEmpty(sheetInfo.getRoomId())) {
            if (SheetTagManager.getInstance().isLoaded()) {
                tagAdapter.setTags(SheetTagManager.getInstance().getTags());
            } else {
                progressView.setVisibility(View.VISIBLE);
                // The listener carries no data; showDefaultTags reads the loaded list back from
                // the manager.
                tagsListener = () -> showDefaultTags();
                SheetTagManager.getInstance().addLoadListener(tagsListener);
            }
        } else {
            progressView.setVisibility(View.VISIBLE);
            // Room tags arrive as a list in the callback and go through the handler via
            // sendTagsMessage.
            SheetTagManager.getInstance().loadRoomTags(tags -> sendTagsMessage(tags));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            // A null token removes every pending message; nulling the field afterwards makes later
            // save and tag callbacks skip posting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != tagsListener) {
            SheetTagManager.getInstance().removeLoadListener(tagsListener);
        }
    }

    // 保存铃单
    private void saveSheet() {
        Editable editable = titleEdit.getText();
        // A blank title stops the save with a toast, and no request is sent.
        if (null == editable || TextUtils.isEmpty(editable.toString())) {
            ToastUtils.show("请填写铃单名称");
            return;
        }
        List<Long> selectedTagIds = tagAdapter.getSelectedTagIds();
        String title = editable.toString();
        // A null description is sent as an empty string.
        String desc = descEdit.getText() == null ? "" : descEdit.getText().toString();
        // The spinner stays visible until the handler delivers either the success or the failure
        // message.
        progressView.setVisibility(View.VISIBLE);
        RingSheetListUtil.saveEditedSheetInfo(title, desc, coverPath, roomImagePath, selectedTagIds, sheetInfo,
                new RingSheetListUtil.SheetEditCallback() {
                    @Override
                    public void onError(String error) {
                        if (null != handler) {
                            handler.sendEmptyMessage(SheetHandler.MSG_SAVE_FAILED);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull RingSheetInfo sheet) {
                        if (null != handler) {
                            handler.sendEmptyMessage(SheetHandler.MSG_SAVE_SUCCESS);
                        }
                    }
                });
    }

    private void loadSheetInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            sheetInfo = intent.getParcelableExtra(EXTRA_SHEET_INFO);
        }
    }

    /**
     * Aspect ratio and output size are both set from the requested pixel size; the cropper writes
     * its result to a timestamp-named file under StoragePaths.getDirPath(6) given as save_path,
     * and the result comes back under requestCode.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        String filename = "skin_" + String.valueOf(System.currentTimeMillis()) + ".png";
        String FilePath = StoragePaths.getDirPath(6);
        String path = FilePath + filename;
        intent.putExtra("save_path", path);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Set by takePhoto and used when a camera result carries no data URI, to find the file the
     * camera wrote.
     */
    private String cameraImageName = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code is also passed to openPermissionSettings when camera permission was always denied. Coming back
        // here re-checks the permission and only then opens the camera; the switch below ignores
        // this code.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // The camera opens only if permission was actually granted in settings; otherwise
            // returning does nothing.
            if (AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
                takePhoto();
            }
        }
        Bitmap bitmap = null;
        // Cancelled or failed results are ignored for both the pick and the crop codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    Uri u = null;
                    if (data != null) {
                        u = data.getData();
                    }
                    // A camera started with EXTRA_OUTPUT may return no URI, so the file named in
                    // takePhoto is used instead; with no recorded name, nothing is cropped.
                    if (u == null) {
                        if (cameraImageName == null) {
                            return;
                        }
                        File f = new File(StoragePaths.getDirPath(6), cameraImageName);
                        u = Uri.fromFile(f);
                    }

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    if (u == null) {
                        ToastUtils.show("相机未提供图片,换个相机试试");
                        return;
                    }
                    Logger.debug(TAG, "捕获图片结束，准备截取图片");

                    // Room backgrounds are cropped to the full screen and covers to a square three
                    // quarters of the screen width; on a 1080x1920 display that gives 1080x1920 or
                    // 810x810 (1080*3/4).
                    int outputX = metrics.widthPixels, outputY = metrics.widthPixels;
                    final int coverWidth = metrics.widthPixels;
                    if (pickMode == roomPickMode) {
                        outputX = metrics.widthPixels;
                        outputY = metrics.heightPixels;
                    } else {
                        outputX = coverWidth * 3 / 4;
                        outputY = coverWidth * 3 / 4;
                    }
                    cropImage(u, outputX, outputY, REQUEST_CROP_IMAGE);
                    break;
                case REQUEST_CROP_IMAGE:
                    // First tries to decode the file the returned URI points to, then falls back
                    // to a bitmap in the "data" extra.
                    Uri uri = data.getData();
                    if (uri != null) {
                        bitmap = BitmapFactory.decodeFile(uri.getPath());
                    }
                    if (bitmap == null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            bitmap = extras.get("data") == null ? null : (Bitmap) extras.get("data");
                        }
                    }
                    // If neither source yields a bitmap, nothing changes and no message is shown.
                    if (bitmap != null) {
                        compressAndSaveImage(bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to a file named from the sheet id and a
     * yyyyMMddHHmmss timestamp; only on success is the rounded preview shown and the matching path
     * field updated, so a failed write keeps the earlier path.
     */
    private void compressAndSaveImage(Bitmap bmp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String tm = format.format(new Date());
        // pickMode was set when the source dialog opened, so it still decides whether this result
        // is a cover or a room image.
        boolean isRoomImage = pickMode == roomPickMode;
        String imagePath = isRoomImage ? (StoragePaths.getDirPath(2) + "room_img_"
                + sheetInfo.getSheetId() + "_" + tm + ".jpg") :
                (StoragePaths.getDirPath(2) + "ring_sheet_" + sheetInfo.getSheetId() + "_" + tm + ".jpg");
        Logger.debug(TAG, " 压缩图片, 路径：" + imagePath);
        if (DeviceUtils.saveBitmap(bmp, Bitmap.CompressFormat.JPEG, 90, imagePath)) {
            Logger.debug(TAG, "保存图片成功");

            if (isRoomImage) {
                // 显示房间背景图
                ImageLoader.displayRoundImage(this, imagePath, roomImage,
                        DeviceUtils.dip2px(5.0F));

                this.roomImagePath = imagePath;
            } else {
                // 显示铃单封面
                ImageLoader.displayRoundImage(this, imagePath, coverImage,
                        DeviceUtils.dip2px(5.0F));
                this.coverPath = imagePath;
            }
        } else {
            Logger.error(TAG, "保存图片出错");
            ToastUtils.show("保存图片出错");
        }
    }

    /**
     * 0 selects the cover and 1 the room background; the click handlers assign these literal
     * values, which equal coverPickMode and roomPickMode.
     */
    private int pickMode = 0;
    private final int coverPickMode = 0;
    private final int roomPickMode = 1;

    private void onAuthorizeClicked(List<String> permissions, DialogInterface dialog, int which) {
        // Cancels the explanation dialog before either opening settings or asking again.
        dialog.cancel();
        // Asking again is pointless once the permission is always denied. In that case openPermissionSettings is
        // called with the request code that onActivityResult checks.
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            PermissionSettingsHelper.openPermissionSettings(this, REQUEST_CODE_CAMERA_PERMISSION);
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Shown when the runtime request is denied; its positive button leads to onAuthorizeClicked,
     * so the user can retry as often as they like.
     */
    private void showPermissionDeniedDialog(List<String> permissions) {
        Logger.debug(TAG, "onDenied");
        // 拍摄头像需要权限
        new AlertDialog.Builder(this)
                .setMessage("拍摄头像需要开启 [相机权限]")
                .setPositiveButton("去授权", (dialog, which) -> onAuthorizeClicked(permissions, dialog, which))
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel()).create()
                .show();
    }

    /**
     * On grant the camera opens straight away; on denial the explanation dialog is shown.
     */
    private void requestCameraPermission() {
        AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA)
                .onGranted(permissions -> onCameraPermissionGranted(permissions))
                .onDenied(permissions -> showPermissionDeniedDialog(permissions))
                .start();
    }

    private void onCameraPermissionGranted(List<String> permissions) {
        // 启动相机
        takePhoto();
    }

    // 关闭界面
    private void onBackClicked(View v) {
        finish();
    }

    // 点击保存按钮，保存铃单
    private void onSaveClicked(View v) {
        saveSheet();
    }

    private void onSelectCoverClicked(View v) {
        // 0 equals coverPickMode.
        pickMode = 0;
        showImageSourceDialog();
    }

    /**
     * Runs when the shared tag list finishes loading; it hides the spinner and shows that list.
     */
    private void showDefaultTags() {
        progressView.setVisibility(View.GONE);
        tagAdapter.setTags(SheetTagManager.getInstance().getTags());
    }

    /**
     * A null list leaves the spinner visible and the adapter unchanged.
     */
    private void onTagsLoaded(List<SheetTag> tags) {
        if (tags != null) {
            progressView.setVisibility(View.GONE);
            tagAdapter.setTags(tags);
        }
    }

    private void onSaveSucceeded() {
        progressView.setVisibility(View.GONE);
        // The toast appears only when a new room image was chosen during this edit.
        if (!TextUtils.isEmpty(roomImagePath)) {
            ToastUtils.show("背景图审核通过后，应用到房间");
        }
        finish();
    }

    private void onSaveFailed() {
        progressView.setVisibility(View.GONE);
        ToastUtils.show("保存失败");
    }

    /**
     * Requires sheetInfo to be set already; it fills each field from the sheet and falls back to
     * hints or default drawables where a value is empty.
     */
    private void initView() {
        // 使用的标签的数量
        tagCountTipView = findViewById(R.id.tagCountTip);
        // The SheetTagAdapter receives the same room flag, so this hint text has to stay in step with
        // it.
        if (TextUtils.isEmpty(sheetInfo.getRoomId())) {
            tagCountTipView.setText("(最多可选择3个适合该铃单的标签)");
        } else {
            tagCountTipView.setText("(最多可选择1个适合该一起听的标签)");
        }

        // 背景图片的选择按钮
        roomImage = findViewById(R.id.roomImage);
        roomImageButton = findViewById(R.id.roomImageButton);

        // 标题
        titleEdit = findViewById(R.id.sheetTitleEt);
        // 描述
        descEdit = findViewById(R.id.sheetDescEt);
        // 清除标题的按钮
        clearTitleButton = findViewById(R.id.clearTextBtn);
        // 封面内容
        coverImage = findViewById(R.id.sheetCover);
        // 进度条
        progressView = findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);
        // 标题的字数
        textNumView = findViewById(R.id.textNum);

        // 标题
        titleView = findViewById(R.id.title);
        if (!TextUtils.isEmpty(sheetInfo.getRoomId())) {
            titleView.setText("编辑一起听");
        }

        // 初始化标题与描述
        if (TextUtils.isEmpty(sheetInfo.getSheetTitle())) {
            titleEdit.setHint("请输入铃单名称");
        } else {
            // The title watcher is added later in bindListeners, so setting the text here does not
            // update the counter or clear button; they are set by hand.
            textNumView.setText(sheetInfo.getSheetTitle().length() + "/18");
            clearTitleButton.setVisibility(View.VISIBLE);
            titleEdit.setText(sheetInfo.getSheetTitle());
        }
        if (TextUtils.isEmpty(sheetInfo.getSheetDesc())) {
            descEdit.setHint("(选填，500字以内)包括推荐理由、感受、音色音质等");
        } else {
            descEdit.setText(sheetInfo.getSheetDesc());
        }
        if (TextUtils.isEmpty(sheetInfo.getCoverImg())) {
            ImageLoader.displayRoundResource(this, R.drawable.ic_sheet_edit_cover_default, coverImage,
                    DeviceUtils.dip2px(5.0F));
        } else {
            ImageLoader.displayRoundImage(this, sheetInfo.getCoverImg(), coverImage,
                    DeviceUtils.dip2px(5.0F));
        }
        if (!TextUtils.isEmpty(sheetInfo.getRoomId())) {
            if (TextUtils.isEmpty(sheetInfo.getRoomImg())) {
                ImageLoader.displayRoundResource(this, R.drawable.ic_edit_chat_room_default_bkg, roomImage,
                        DeviceUtils.dip2px(5.0F));
            } else {
                ImageLoader.displayRoundImage(this, sheetInfo.getRoomImg(), roomImage,
                        DeviceUtils.dip2px(5.0F));
            }
            // The background picker is shown only for sheets that have a room id.
            roomImageButton.setVisibility(View.VISIBLE);
        } else {
            roomImageButton.setVisibility(View.GONE);
        }

        // 标签列表
        RecyclerView tagList = findViewById(R.id.tagList);
        // The adapter gets the room flag and starts with the sheet's current tags selected.
        tagAdapter = new SheetTagAdapter(this, !TextUtils.isEmpty(sheetInfo.getRoomId()));
        tagAdapter.setSelectedTagIds(sheetInfo.getTags());
        // Four tags per row; nested scrolling is turned off so the list scrolls with its parent.
        tagList.setLayoutManager(new GridLayoutManager(this, 4));
        tagList.setAdapter(tagAdapter);
        tagList.setNestedScrollingEnabled(false);
    }

    /**
     * May be called from a loader thread; it passes the list to the main thread and skips posting
     * once onDestroy has run.
     */
    private void sendTagsMessage(List<SheetTag> tags) {
        if (null != handler) {
            Message msg = handler.obtainMessage(SheetHandler.MSG_TAGS_LOADED);
            msg.obj = tags;
            handler.sendMessage(msg);
        }
    }

    private void onClearTitleClicked(View v) {
        // Setting empty text also fires the watcher, which hides the clear button.
        titleEdit.setText("");
        textNumView.setText("0/18");
    }

    private void onSelectRoomImageClicked(View v) {
        // 1 equals roomPickMode.
        pickMode = 1;
        showImageSourceDialog();
    }

    /**
     * Entry point for this screen: it packs the sheet under EXTRA_SHEET_INFO, which onCreate needs
     * or it finishes at once.
     */
    public static void start2(@NonNull Context context, @NonNull RingSheetInfo sheetInfo) {
        Intent intent = new Intent(context, SheetDetailEditActivity.class);
        intent.putExtra(EXTRA_SHEET_INFO, sheetInfo);
        context.startActivity(intent);
    }

    /**
     * With camera permission already granted the camera opens directly; otherwise a tip dialog is
     * shown first, and its confirm action starts the runtime request.
     */
    private void openCamera() {
        if (AndPermission.hasPermissions(this, Manifest.permission.CAMERA)) {
            takePhoto();
        } else {
            new PermissionTipDialog(this, this::requestCameraPermission).setTip("相机", "拍摄头像需要使用相机权限，请您授予该权限").show();
        }
    }

    // 从相册里选择图片
    private void pickImageFromAlbum() {
        // Storage permission is requested first; the picker opens only on grant, and a denial does
        // nothing.
        PermissionHelper.requestStorage(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // No app that can handle the pick intent leads to a toast instead of a crash from
                // startActivityForResult.
                if (RingDDApp.getContext().getApplicationContext().getPackageManager().resolveActivity(
                        pickIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    ToastUtils.show("请先安装相册");
                    return;
                }
                startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);
            }

            @Override
            public String getRationale() {
                return "从相册选取图片需要使用(存储)权限，请您授予该权限";
            }

            @Override
            public void onDenied() {

            }

            @Override
            public String getDeniedMessage() {
                return null;
            }
        });
    }

    // 调用相机拍摄照片
    private void takePhoto() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A new timestamp name is recorded on each launch so onActivityResult can find the photo
        // when the camera returns no URI.
        cameraImageName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File f = new File(StoragePaths.getDirPath(6), cameraImageName);
        Uri uri = DeviceUtils.getFileUri(f);
        // The camera writes the full image to this file rather than returning a thumbnail.
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if (RingDDApp.getContext().getApplicationContext().getPackageManager().resolveActivity(
                pictureIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            ToastUtils.show("请先安装相机");
            return;
        }
        // Uses the album's request code, so photos and picked images both go through the same crop
        // step.
        startActivityForResult(pictureIntent,
                REQUEST_PICK_IMAGE);
    }

    private void onAlbumOptionClick(View v) {
        pickImageFromAlbum();
        // The dialog is dismissed after the action starts; if the storage prompt is still pending,
        // it stays on screen.
        if (null != chooseDialog) {
            chooseDialog.dismiss();
        }
    }

    private void showImageSourceDialog() {
        // A new dialog is inflated on every call, and chooseDialog is replaced with it.
        View dv = LayoutInflater.from(this).inflate(R.layout.choise_choose_pic, null, false);
        dv.findViewById(R.id.camera).
                setOnClickListener(v -> onCameraOptionClick(v));
        dv.findViewById(R.id.album).
                setOnClickListener(v -> onAlbumOptionClick(v));
        chooseDialog = new CustomAlertDialog.Builder(this).setView(dv).create();
        chooseDialog.show();
    }

    private void onCameraOptionClick(View v) {
        openCamera();
        if (null != chooseDialog) {
            chooseDialog.dismiss();
        }
    }
}
