package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.soldaren.ringtone.R;
import com.soldaren.ui.makevideo.UploadVideoActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.widget.CustomAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** A video from the phone uploaded with its words: once per video, at most 20 a day. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {

    private Application app;
    private File video;

    @Before
    public void setUp() throws Exception {
        StartScreensTest.prepare();
        StubServer.startForApp().reset();
        app = RuntimeEnvironment.getApplication();
        video = new File(app.getExternalFilesDir("Movies"), "海边" + System.nanoTime() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        StartScreensTest.signIn("1001", "林小雨");
    }

    /** The upload page as the video picker opens it for a video on the phone. */
    private UploadVideoActivity open() {
        Intent intent = new Intent(app, UploadVideoActivity.class)
                .putExtra("video_source", "local")
                .putExtra("video_path", video.getAbsolutePath())
                .putExtra("duration", 15000L)
                .putExtra("video_album", "0");
        return Robolectric.buildActivity(UploadVideoActivity.class, intent).setup().get();
    }

    private static void share(UploadVideoActivity page, String words) {
        ShadowToast.reset();
        ((EditText) page.findViewById(R.id.share_text)).setText(words);
        StartScreensTest.withText(page.getWindow().getDecorView(), "上传").performClick();
    }

    /** Shares the video with the words and waits for the toast that answers. */
    private static void share(UploadVideoActivity page, String words, String answer) throws InterruptedException {
        share(page, words);
        for (int i = 0; i < 150 && !answer.equals(ShadowToast.getTextOfLatestToast()); i++) {
            step(100);
        }
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localVideoIsUploadedToUsersVideos() throws Exception {
        share(open(), "海边的早晨很美");
        Dialog done = null;
        for (int i = 0; i < 150 && done == null; i++) {
            step(100);
            if (ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                done = ShadowDialog.getLatestDialog();
            }
        }
        assertNotNull("the upload's success dialog", done);
        String mine = HttpUtils.request("uservideolist", "&tuid=1001");
        assertTrue(mine, mine.contains("海边的早晨很美"));

        share(open(), "再传一次这个视频", "该视频已经上传过啦！审核通过后会出现在个人主页。");
        assertFalse(HttpUtils.request("uservideolist", "&tuid=1001").contains("再传一次这个视频"));
    }

    @Test
    public void aVideoWhoseNameIsPartOfAnUploadedOnesIsStillUploaded() throws Exception {
        // an earlier upload's name begins with this video's name
        String name = video.getName().substring(0, video.getName().length() - ".mp4".length());
        PrefsUtils.putString(app, "user_upload_video_list", "|" + name + "_剪辑");
        share(open(), "海边的早晨很美");
        for (int i = 0; i < 150 && !(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog); i++) {
            step(100);
        }
        assertTrue(HttpUtils.request("uservideolist", "&tuid=1001").contains("海边的早晨很美"));
    }

    @Test
    public void uploadPastDailyLimitIsRefused() throws Exception {
        // twenty videos went up today
        PrefsUtils.putInt(app, DeviceUtils.getDate("yyyyMMdd"), 20);
        share(open(), "今天的第二十一个", "上传失败，每天最多上传20个哦，您已经超过限制！");
        assertFalse(HttpUtils.request("uservideolist", "&tuid=1001").contains("今天的第二十一个"));
    }
}
