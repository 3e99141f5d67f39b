/*
 * Runs a carrier video ring-back DIY for one ring. startVideoDiy checks the bound phone number and
 * carrier, then queries monthly status. On success it downloads the ring's video; on failure it
 * starts a VIP subscription instead. After the download, applyDiyVideo uploads the local file, and
 * setDiyVideo submits the returned URL with the cleaned ring name and artist. Every step shares
 * one loading dialog, and each final callback dismisses it. Dialogs appear only while the weakly
 * held context is still an unfinished Activity.
 */
package com.soldaren.util.ctcc;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ui.utils.SimpleTipDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.OrderDialog;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.cailing.ApiCallback;
import com.soldaren.util.cailing.CailingApiResult;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtils;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.lang.ref.WeakReference;

/**
 * 处理电信视频彩铃 DIY
 */
public class CtccVideoDiyProcessor {

  private static final String LOG_TAG = "CtccVideoDiyProcessor";


  /**
   * Created on the first showLoading that finds a live Activity, then reused with only its message
   * changed. It stays null if no Activity was available, so every use checks for null.
   */
  private LoadingDialog loadingDialog;
  /**
   * Callbacks from the manager and the downloader re-read this reference and skip dialogs once it
   * is cleared or no longer an unfinished Activity.
   */
  private final WeakReference<Context> contextRef;
  private BaseDownloadTask downloadTask;

  public CtccVideoDiyProcessor(@NonNull Context context) {
    this.contextRef = new WeakReference<>(context);
  }

  /**
   * cancel keeps the instance, so a later showLoading can show the same dialog again.
   */
  private void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.cancel();
    }
  }

  /**
   * The dialog is shown only when the context is still a live Activity; otherwise nothing is shown.
   */
  private void showOrderDialog(boolean b) {
    Context context = contextRef.get();
    if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
      new OrderDialog(context, b).show();
    }
  }

  /**
   * Reached when the month-status query fails. Either outcome ends the flow with an order dialog;
   * no video is set.
   */
  private void subscribeVideoVip(String phoneNum) {
    CtccCailingManager.getInstance().subscribeVip(phoneNum, new ApiCallback() {

      @Override
      public void onFailure(CailingApiResult.BaseResult result) {
        super.onFailure(result);
        dismissLoading();
        showOrderDialog(false);
      }

      @Override
      public void onSuccess(CailingApiResult.BaseResult result) {
        super.onSuccess(result);
        dismissLoading();
        // Only a VipResult whose code is "1" opens the dialog with true. Every other successful
        // result passes false.
        boolean currentUserOperator = false;
        if (result instanceof CailingApiResult.VipResult) {
          if ("1".equals(((CailingApiResult.VipResult) result).getCode())) {
            currentUserOperator = true;
          }
        }
        showOrderDialog(currentUserOperator);
      }
    });
  }

  /**
   * 设置视频彩铃
   */
  private void setDiyVideo(String url, @NonNull RingData ringtone) {
    showLoading("视频彩铃设置中");
    Logger.log(LOG_TAG, "setDiyVideo: " + ringtone);
    String ringName = CommonUtils.filterName(ringtone.name);
    Logger.log(LOG_TAG, "setDiyVideo, filtered ringname:" + ringName);
    // 移除掉ringName字符串中所有的空格
    if(!TextUtils.isEmpty(ringName)){
      ringName = ringName.replace(" ", "");
    }
    // Names are stripped of spaces and then cut to 30 characters. For example, "My Song Title"
    // becomes "MySongTitle" (11 characters) and is kept whole, while a 35-character name keeps
    // only its first 30.
    if(ringName.length() > 30){
      ringName = ringName.substring(0, 30);
    }
    String artist = CommonUtils.filterName(ringtone.artist);
    if(!TextUtils.isEmpty(artist)){
      artist = artist.replace(" ", "");
    }
    Logger.log(LOG_TAG, "setDiyVideo, filtered artist:" + artist);
    if(artist.length() > 30){
      artist = artist.substring(0, 30);
    }
    // The phone number is read again from the current user info rather than passed down from
    // startVideoDiy.
    CtccCailingManager.getInstance().setDiyVideo(ringName, DataManager.getInstance().getUserInfo().getPhoneNum(),
      artist, url, new ApiCallback() {

        @Override
        public void onFailure(CailingApiResult.BaseResult result) {
          super.onFailure(result);
          dismissLoading();
          ToastUtils.showToast("视频彩铃设置失败：" + result.getMessage());
        }

        @Override
        public void onSuccess(CailingApiResult.BaseResult result) {
          super.onSuccess(result);
          dismissLoading();
          Context context = contextRef.get();
          // A dialog is preferred. When the screen is gone, a toast with the same message is shown
          // instead.
          if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
            new SimpleTipDialog(context)
              .setMessage("视频彩铃设置成功，设置结果以短信为准。")
              .setConfirmListener(dialog -> dialog.cancel())
              .show();
          } else {
            ToastUtils.showToast("视频彩铃设置成功，设置结果以短信为准。");
          }
        }
      });
  }



  /**
   * Makes a dialog only when none exists and the context is a live Activity. Later calls just
   * replace the message, so download progress updates one dialog in place.
   */
  private void showLoading(String message) {
    if (loadingDialog == null) {
      Context context = contextRef.get();
      if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(message);
      }
    } else {
      loadingDialog.setMessage(message);
    }
    if (loadingDialog != null && !loadingDialog.isShowing()) {
      loadingDialog.show();
    }
  }

  private void downloadVideo(@NonNull RingData ringtone) {
    // Videos are cached by ring id. An existing file skips the download and goes straight to
    // applyDiyVideo.
    String filePath = StoragePaths.getDirectory(11) + ringtone.rid + ".mp4";
    if (FileUtils.isFileExists(filePath)) {
      applyDiyVideo(filePath, ringtone);
    } else {
      showLoading("开始下载视频文件");
      // Passing false to setPath makes filePath the target file rather than a directory.
      downloadTask = FileDownloader.getImpl().create(ringtone.getVideoUrl())
        .setPath(filePath, false)
        .setCallbackProgressTimes(300)
        .setMinIntervalUpdateSpeed(400)
        .setListener(new FileDownloadSampleListener() {
          @Override
          protected void completed(BaseDownloadTask task) {
            super.completed(task);
            // The loading dialog stays open here because applyDiyVideo reuses it with a new
            // message.
            applyDiyVideo(filePath, ringtone);
          }

          @Override
          protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            ToastUtils.showToast("视频下载出错，请稍后重试");
            dismissLoading();
          }

          @Override
          protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            // The percentage is computed in double arithmetic. For example, 3,000 of 10,000 bytes
            // gives 30. Values of 10 or below keep the earlier "start download" message.
            int p = (int) (soFarBytes * 1d / totalBytes * 100);
            if (p > 10) {
              showLoading("下载视频文件" + p + "%");
            }
          }
        });
      downloadTask.start();
    }
  }

  private void applyDiyVideo(String filePath, @NonNull RingData ringtone) {
    showLoading("DIY 视频彩铃");
    CtccCailingManager.getInstance().applyDiyVideo(filePath, new ApiCallback() {

      @Override
      public void onFailure(CailingApiResult.BaseResult result) {
        super.onFailure(result);
        ToastUtils.showToast("视频彩铃设置失败：" + result.getMessage());
        dismissLoading();
      }

      @Override
      public void onSuccess(CailingApiResult.BaseResult result) {
        super.onSuccess(result);
        // The upload counts only when it returns a DiyResult carrying data. That data's url goes
        // to setDiyVideo, which keeps the dialog showing.
        if (result instanceof CailingApiResult.DiyResult) {
          CailingApiResult.DiyResult.DiyInfo data = ((CailingApiResult.DiyResult) result).data;
          if (data != null) {
            setDiyVideo(data.url, ringtone);
            return;
          }
        }
        // A failure is reported for a result of another type or with null data.
        ToastUtils.showToast("视频彩铃设置失败：参数错误");
        dismissLoading();
      }
    });
  }

  /**
   * 处理视频彩铃的 DIY。
   */
  public void startVideoDiy(@NonNull RingData ringtone) {
    // Without user info, nothing happens: no toast and no dialog.
    UserInfo info = DataManager.getInstance().getUserInfo();
    if (info != null) {
      String phoneNum = info.getPhoneNum();
      if (TextUtils.isEmpty(phoneNum)) {
        ToastUtils.showToast("请先绑定手机号码");
      } else {
        // 判断是否是电信
        if (CommonUtils.getCarrierTypeByPhone(phoneNum) != CommonUtils.Carrier.ct) {
          ToastUtils.showToast("目前仅支持电信用户");
        } else {
          // A successful status query moves on to the download. Any failure goes to
          // subscribeVideoVip instead.
          showLoading("检查用户包月状态");
          CtccCailingManager.getInstance().queryMonthStatus(phoneNum, new ApiCallback() {

            @Override
            public void onSuccess(CailingApiResult.BaseResult result) {
              super.onSuccess(result);
              downloadVideo(ringtone);
            }

            @Override
            public void onFailure(CailingApiResult.BaseResult result) {
              super.onFailure(result);
              subscribeVideoVip(phoneNum);
            }
          });
        }
      }
    }
  }
}
