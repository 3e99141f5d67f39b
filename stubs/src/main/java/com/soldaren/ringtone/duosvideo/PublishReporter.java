// Stand-in for the short-video recorder module (com.soldaren.ringtone.duosvideo over the Aliyun short-video SDK, not served): a recording reports that it could not start.
package com.soldaren.ringtone.duosvideo;

import android.app.Activity;

import com.aliyun.svideo.base.resource.SvideoResourceManager;
import com.soldaren.ringtone.kernel.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry of the short-video recorder: records a video to a ring's song and tells the registered
 * PublishListeners what became of it. The recorder (the Aliyun short-video SDK and its native
 * encoder) is not part of this build, so a recording reports that it could not start.
 */
public class PublishReporter {
    private static final String TAG = "PublishReporter";
    private static final List<PublishListener> listeners = new CopyOnWriteArrayList<>();

    private PublishReporter() {
    }

    public static void addListener(PublishListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(PublishListener listener) {
        listeners.remove(listener);
    }

    /**
     * Records a video over the song {@code mp3Path} of ring {@code ringId} ({@code name}),
     * at most {@code durationMs} long. The recorder first fetches its filter pack (once); then
     * its encoder cannot start.
     */
    public static void startRecord(Activity activity, String ringId, String name, String mp3Path, long durationMs) {
        Logger.debug(TAG, "startRecord: " + ringId + ", " + name + ", " + mp3Path + ", " + durationMs);
        SvideoResourceManager.getInstance().downloadResource(activity, SvideoResourceManager.COLOR_FILTER);
        for (PublishListener listener : listeners) {
            listener.onRecordFailed(ringId, "当前版本不支持拍摄同款视频");
        }
    }
}
