/*
 * Runs one ring upload on a worker thread while holding the RingUploader monitor. It starts a 600
 * ms progress timer, gets a rid from the server when the data has none, uploads the audio file to
 * cloud storage under that rid, optionally uploads a cover, then reports the upload to the server
 * with the caller's parameters. Each failure or success goes back through the uploader's callbacks
 * and is logged as a USER_RING_UPLOAD analytics event with a ret value. The phone-verification
 * case cancels the timer and posts PhoneVerifyCallback without an event.
 */
package app.ring.user;

import android.text.TextUtils;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CloudStorageUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

class UploadTask implements Runnable {
    final RingUploader ringUploader;
    final MakeRingData makeRingData;
    /**
     * Query-string fragment from the caller; copywriting and ringCover are appended to it before
     * the server report.
     */
    final String urlParams;
    final boolean copywriting;

    UploadTask(RingUploader ringUploader, MakeRingData makeRingData, String urlParams, boolean copywriting) {
        this.ringUploader = ringUploader;
        this.makeRingData = makeRingData;
        this.urlParams = urlParams;
        this.copywriting = copywriting;
    }

    @Override
    public void run() {
        // Uploads share the uploader's timer and progress, so they run one at a time.
        synchronized (ringUploader) {
            runUpload();
        }
    }

    private void runUpload() {
        Logger.info("RingUploader", "准备开始上传铃声");

        ringUploader.progress = 0;
        // A cancelled java.util.Timer cannot schedule again, so each upload creates its own; the
        // first tick runs immediately, then one runs every 600 ms.
        ringUploader.timer = new Timer();
        ringUploader.timer.schedule(new ProgressTimerTask(this), 0, 600);

        Map<String, String> event = new HashMap<>();

        String rid = makeRingData.rid;
        // An empty rid means the ring has no server id yet; a non-empty rid is reused and genRid
        // is skipped.
        if (makeRingData.rid.equals("")) {
            // 从服务器获取铃声id
            rid = RingHttpRequest.genRid(false);
            // "needphone" from genRid stops the upload until a phone number is verified;
            // PhoneVerifyCallback resets makeRingData when it runs.
            if ("needphone".equals(rid)) {
                ringUploader.timer.cancel();
                ObserverManager.getInstance().notifyObserversAsync(ObserverType.OBSERVER_RING_UPLOAD,
                        new PhoneVerifyCallback(this));
                return;
            } else if (TextUtils.isEmpty(rid) || rid.equals("0")) {
                Logger.error("RingUploader", "genrid error");
                ringUploader.onUploadFailed(makeRingData);
                event.put("ret", "genrid error");
                MobclickAgent.onEvent(RingDDApp.getContext(), "USER_RING_UPLOAD", event);
                return;
            } else {
                Logger.info("RingUploader", "genrid,success. rid:" + rid);
            }
        }

        String localFilePath = makeRingData.localPath;
        String ext = FileUtils.getExtension(localFilePath);
        // 上传铃声文件
        CloudStorageUtils.CloudFileType type = (makeRingData.makeType == 0 ?
                CloudStorageUtils.CloudFileType.recordRing : CloudStorageUtils.CloudFileType.editRing);

        Logger.info("RingUploader", "开始BCS 上传");
        // The remote file name is the rid, a dot and the local file's extension; the type is
        // recordRing for makeType 0 and editRing for any other value.
        if (!CloudStorageUtils.upload(localFilePath, rid + "." + ext, type)) {
            Logger.error("RingUploader", "bcs 上传失败");
            ringUploader.onUploadFailed(makeRingData);
            event.put("ret", "bcs upload error");
            MobclickAgent.onEvent(RingDDApp.getContext(), "USER_RING_UPLOAD", event);
        } else {
            String coverUrl = "";
            // The cover is optional, and a failed cover upload does not fail the ring upload;
            // coverUrl then stays empty and ringCover is built from the empty string.
            if (!StringUtils.isEmpty(makeRingData.coverPath)) {
                if (CloudStorageUtils.upload(makeRingData.coverPath, FileUtils.getFileName(makeRingData.coverPath),
                        CloudStorageUtils.CloudFileType.ringCover)) {
                    coverUrl = CloudStorageUtils.getUrl(FileUtils.getFileName(makeRingData.coverPath), CloudStorageUtils.CloudFileType.ringCover);
                    Logger.info("RingUploader", "上传铃声封面成功， url:" + coverUrl);
                }
                else {
                    Logger.info("RingUploader", "上传铃声封面失败");
                }
            }

            // Example: urlParams "a=1" with copywriting true yields "a=1&copywriting=1&ringCover="
            // followed by the encoded cover URL.
            Logger.info("RingUploader", "bcs 上传成功");
            // 更新服务器
            String serverParams = urlParams +
                    "&copywriting=" + (copywriting ? 1 : 0) +
                    "&ringCover=" +  RingHttpRequest.urlEncode(coverUrl);
            // Once the file is in storage, this server call alone decides the outcome; a false
            // here reports onUploadFailed even though the file was uploaded.
            if (RingHttpRequest.uploadSuccess(makeRingData, serverParams, rid)) {
                Logger.info("RingUploader", "上传后的铃声数据通知服务器。 成功");
                ringUploader.onUploadSucceeded(makeRingData, rid);
                event.put("ret", "success");
                MobclickAgent.onEvent(RingDDApp.getContext(), "USER_RING_UPLOAD", event);
            } else {
                Logger.info("RingUploader", "上传后的铃声数据通知服务器。 失败");
                ringUploader.onUploadFailed(makeRingData);
                event.put("ret", "upload inform error");
                MobclickAgent.onEvent(RingDDApp.getContext(), "USER_RING_UPLOAD", event);
            }
        }
    }
}
