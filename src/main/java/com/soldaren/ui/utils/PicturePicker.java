/*
 * Lets a user take a photo or choose a gallery image, crops it to outputWidth by outputHeight and
 * writes the result as a JPEG, reporting the path through OnImageSavedListener. show3 stores the
 * file-name prefix and opens a two-button dialog. The camera button checks the CAMERA permission,
 * with a rationale and a settings fallback; the album button asks for storage permission through
 * PermissionUtil. Both launch with REQUEST_PICK. The host Activity or Fragment must forward its
 * onActivityResult here, which starts CropImageActivity with REQUEST_CROP and then decodes and
 * saves what comes back. The prefix, cameraFileName and crop size are kept in fields between these
 * calls, so one instance has to outlive the round trips.
 */
package com.soldaren.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.settings.CropImageActivity;
import com.soldaren.ui.video.permission.PermissionSettingsHelper;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.PermissionUtil;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片选择器（头像选择器）
 * <p>
 * 支持拍照和相册获取两种方式
 */

public class PicturePicker {

    /**
     * Must differ from REQUEST_PICK (2) and REQUEST_CROP (3), because onActivityResult tells the
     * flows apart only by the request code.
     */
    private final int cameraRequestCode = 10; //从权限设置页返回时的请求码
    private Context context;
    private Fragment fragment;
    private OnImageSavedListener callback;
    private CustomDialog dialog;
    /**
     * Set by startCamera to a millisecond-based name and used to rebuild the photo Uri when the
     * camera returns no data; it is only ever assigned, so it stays set after the first shot.
     */
    private String cameraFileName = null;
    private String fileNamePrefix; //指定生成的临时图片文件名前缀
    /**
     * Both stay 0 until setOutputSize or computeCropSize runs; onActivityResult computes them on
     * demand when either is not positive.
     */
    private int outputWidth, outputHeight;//裁剪后的图片大小

    private static final int REQUEST_PICK = 2;//拍照、相册选择都用同一个请求码，因为拍照是自定义了file都能收到
    private static final int REQUEST_CROP = 3;//裁剪

    public interface OnImageSavedListener {
        //成功回调路径
        void onSaved(String path);
    }

    /**
     * show3 and the launches that run without a fragment cast this context to Activity, so it must
     * be one.
     */
    public PicturePicker(Context context) {
        this.context = context;
    }

    /**
     * With a fragment, results arrive in the fragment's onActivityResult, which must call this
     * class's method; the context is read from the fragment, so a detached fragment leaves it null
     * and show3 then does nothing.
     */
    public PicturePicker(Fragment fragment) {
        this(fragment.getContext());
        this.fragment = fragment;
    }

    /**
     * With CAMERA already granted the camera opens at once; otherwise the rationale dialog
     * explains first, and its callback makes the real request through showCameraRationale.
     */
    private void checkCameraPermission(@android.support.annotation.NonNull final Context context) {
        if (AndPermission.hasPermissions(context, Manifest.permission.CAMERA)) {
            // 有权限检查是否有相机
            startCamera();
        } else {
            new PermissionRationaleDialog(context, () -> showCameraRationale(context))
                    .setPermissionInfo("相机", "拍摄头像需要使用相机权限，请您授予该权限")
                    .show();
        }
    }

    private void pickFromAlbum(@android.support.annotation.NonNull final Context context) {
        PermissionUtil.requestStoragePermission(context, new PermissionUtil.PermissionCallback2() {

            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // A null result means no app handles ACTION_PICK for images; launching anyway
                // would throw ActivityNotFoundException.
                ResolveInfo infos = RingDDApp.getInstance().getApplicationContext()
                        .getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (infos == null) {
                    ToastUtils.showToast("请先安装相册");
                    return;
                }
                if (fragment != null) {
                    fragment.startActivityForResult(intent, REQUEST_PICK);
                } else {
                    ((Activity) PicturePicker.this.context).startActivityForResult(intent, REQUEST_PICK);
                }
            }

            @Override
            public void onCanceled() {

            }

            @Override
            public String getMessage() {
                return "从相册选取图片需要使用(存储)权限，请您授予该权限";
            }

            @Override
            public String getSettingUrl() {
                return null;
            }
        });
    }

    /**
     * For prefix "avatar" the file is named "avatar_" plus a 14-digit timestamp plus ".jpg", at
     * JPEG quality 90; the callback runs only when the write succeeds, otherwise only a toast is
     * shown.
     */
    private void saveBitmap(Bitmap bitmap) {
        // 图片名以当前时间戳结尾
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        String imagePath = StoragePaths.getDirectory(2) + fileNamePrefix + "_" + timeStamp + ".jpg";
        if (DeviceUtils.saveBitmap(bitmap,
                Bitmap.CompressFormat.JPEG, 90, imagePath)) {
            if (callback != null) {
                callback.onSaved(imagePath);
            }
        } else {
            ToastUtils.showToast("保存图片出错");
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri    源图片的Uri
     * @param width  裁剪输出的宽度
     * @param height 裁剪输出的高度
     */
    private void startCrop(Uri uri, int width, int height, int requestCode) {
        // The aspect ratio is taken from the output size, so 810x810 crops square and 400x300
        // crops at 4:3; the target file is named from the prefix and the current milliseconds.
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        intent.putExtra("save_path", StoragePaths.getDirectory(6) + fileNamePrefix + "_" +
                System.currentTimeMillis() + ".png");
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returning null lets computeCropSize carry on with empty metrics instead of failing.
     */
    private WindowManager getWindowManager() {
        if (context == null) {
            return null;
        }

        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 计算要生产的图片大小
     */
    private void computeCropSize() {
        // Without a WindowManager the metrics keep their default of 0, so the output size comes
        // out as 0x0.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        int width = dm.widthPixels;
        // Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives 3240
        // / 4 = 810, so the crop is 810x810; a 720 width gives 540.
        outputWidth = width * 3 / 4;//默认输出为屏幕的3/4
        outputHeight = width * 3 / 4;
    }

    /**
     * 启动相机
     */
    private void startCamera() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用相机
        // A fresh name is made on every call; onActivityResult rebuilds the Uri from this name and
        // the same directory, so the two must stay in sync.
        cameraFileName = System.currentTimeMillis() + ".jpg";

        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, DeviceUtils.getFileUri(new File(
                StoragePaths.getDirectory(6), cameraFileName)));

        //确保有相机
        ResolveInfo infos = RingDDApp.getInstance().getApplicationContext().getPackageManager()
                .resolveActivity(takePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The file name above is already assigned even when no camera app exists, so a later album
        // result still sees a pending camera name.
        if (infos == null) {
            ToastUtils.showToast("请先安装相机");
            return;
        }

        if (fragment != null) {
            fragment.startActivityForResult(takePhotoIntent, REQUEST_PICK);
        } else {
            ((Activity) context).startActivityForResult(takePhotoIntent, REQUEST_PICK);
        }
    }

    /**
     * 使用弹窗提示出来
     */
    private void showCameraRationale(@android.support.annotation.NonNull final Context context) {
        // After a denial the dialog offers to retry. If Android will no longer show the prompt
        // (hasAlwaysDeniedPermission), it opens the system settings with cameraRequestCode;
        // otherwise it calls this method again to ask once more. Cancel ends the flow.
        AndPermission.with(context)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(permissions -> {
                    startCamera();
                })
                .onDenied(permissions -> {
                    new AlertDialog.Builder(context)
                            .setMessage("拍摄头像需要开启 [相机权限]")
                            .setPositiveButton("去授权", (dialog1, which) -> {
                                        //去系统页
                                        dialog1.cancel();
                                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                                            if (fragment != null) {
                                                PermissionSettingsHelper.openPermissionSettings(fragment, cameraRequestCode);
                                            } else {
                                                PermissionSettingsHelper.openPermissionSettings((Activity) context, cameraRequestCode);
                                            }
                                        } else {
                                            showCameraRationale(context);
                                        }
                                    }
                            )
                            .setNegativeButton("取消", (dialog12, which) -> dialog12.cancel())
                            .create()
                            .show();
                })
                .start();
    }

    /**
     * 传入指定字符串，生成的头像文件名
     *
     * @param prefix 文件名前缀
     * @return 链式调用
     */
    public PicturePicker show3(String prefix) {
        // The prefix is stored before the guards, so it is kept even when no dialog can be shown.
        fileNamePrefix = prefix;

        // The dialog needs a live Activity window; in any other case the call returns without
        // showing anything.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return this;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.choise_choose_pic, null, false);
        // The dialog closes after each choice whatever the permission outcome; any further UI
        // comes from the permission flow.
        view.findViewById(R.id.camera).setOnClickListener(v -> {
            checkCameraPermission(context);
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.album).setOnClickListener(v -> {
            pickFromAlbum(context);
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        // Each call builds a new dialog and replaces the field, so the buttons dismiss the latest
        // one.
        dialog = new CustomDialog.AlertDialogBuilder(context).setView(view).create();
        dialog.show();

        return this;
    }

    /**
     * 提供外界调用以处理选择结果
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回的数据Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == cameraRequestCode) {
            // Only the current permission state decides, not resultCode; code 10 matches neither
            // branch below, so nothing else happens for it.
            boolean useful = AndPermission.hasPermissions(context, Manifest.permission.CAMERA);
            if (useful) {
                startCamera();
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK) {//照相和相册的返回值
                Uri uri;
                // Camera and album share REQUEST_PICK, so a null data Intent, or one without a
                // Uri while a camera file name is pending, is what marks the camera case.
                if (data != null && (data.getData() != null || cameraFileName == null)) {//相册时能够拿到
                    uri = data.getData();
                } else {//相机返回空，需要手动拼装
                    // The camera branch with no pending name has nothing to rebuild, so the result
                    // is dropped silently.
                    if (cameraFileName == null) {
                        return;
                    }

                    uri = Uri.fromFile(
                            new File(StoragePaths.getDirectory(6),
                                    cameraFileName));
                }
                // Because the size is computed only when missing, a size given earlier through
                // setOutputSize is kept.
                if (outputWidth <= 0 || outputHeight <= 0) {//裁剪之前必须算出大小
                    computeCropSize();
                }
                // A null Uri is possible here: data present, getData() null and no pending camera
                // name takes the first branch and yields null.
                if (uri == null) {
                    ToastUtils.showToast("相机未提供图片,换个相机试试");
                    return;
                }
                startCrop(uri, outputWidth, outputHeight, REQUEST_CROP);
            } else if (requestCode == REQUEST_CROP) {//裁剪返回
                //取得裁剪后的图片
                Bitmap bitmap = null;
                // The cropped file's path is tried first; if decoding fails, a bitmap in the
                // "data" extra is used, and if both are missing nothing is saved and no message is
                // shown.
                Uri uri = data.getData();
                if (uri != null) {
                    bitmap = BitmapFactory.decodeFile(uri.getPath());
                }
                if (bitmap == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.get("data");
                    }
                }
                if (bitmap != null) {
                    saveBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 如果自定义输出大小，必须在startCrop之前调用
     *
     * @param width  输出的宽
     * @param height 输出的高
     */
    public void setOutputSize(int width, int height) {
        // A value of 0 or less in either dimension is replaced by the screen-based size when the
        // pick result arrives; the two values also set the crop's aspect ratio.
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * 设置自定义的回调
     *
     * @param callback 成功回调
     * @return 链式调用
     */
    public PicturePicker setCallback(OnImageSavedListener callback) {
        // The callback is read only when saving, so it may be set any time before the crop
        // returns; if it is null the file is still written but nobody is told.
        this.callback = callback;
        return this;
    }
}
