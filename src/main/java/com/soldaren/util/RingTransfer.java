package com.soldaren.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Shares rings, videos, ring sheets, comments and the app: a text with the item's share page
 * (the server config "share_url" / "share_comment") goes to the apps the user picks in the
 * system's share sheet. Also ends a social platform's sign-in.
 */
public class RingTransfer {

    private static final RingTransfer INSTANCE = new RingTransfer();

    protected RingTransfer() {
    }

    public static RingTransfer getInstance() {
        return INSTANCE;
    }

    /** Shares a ring; from is the list it was shared from. */
    public void shareRing(Activity activity, RingData ring, String from) {
        if (ring == null) {
            return;
        }
        String link = shareUrl() + "rid=" + ring.rid + "&from=" + HttpUtils.urlEncode(nonNull(from));
        share(activity, ring.name, "分享铃声《" + ring.name + "》" + artist(ring) + " " + link);
    }

    /** Shares a short video (a ring with a video). */
    public void shareVideo(Activity activity, RingData video, String from) {
        if (video == null) {
            return;
        }
        String link = shareUrl() + "rid=" + video.rid + "&type=video&from=" + HttpUtils.urlEncode(nonNull(from));
        share(activity, video.name, "分享视频《" + video.name + "》 " + link);
    }

    /** Shares a ring sheet. */
    public void shareSheet(Activity activity, RingSheetInfo sheet) {
        if (sheet == null) {
            return;
        }
        String link = shareUrl() + "sheetid=" + sheet.getSheetId();
        share(activity, sheet.getSheetTitle(), "分享铃单《" + nonNull(sheet.getSheetTitle()) + "》 " + link);
    }

    /** Shares a comment on the ring ringName, linking the comment page (or the ring's url). */
    public void shareComment(Activity activity, CommentData comment, String url, String ringName) {
        if (comment == null) {
            return;
        }
        String page = ServerConfig.getInstance().getString("share_comment");
        String link = StringUtils.isEmpty(page)
                ? (StringUtils.isEmpty(url) ? shareUrl() + "rid=" + comment.rid : url)
                : page + (page.contains("?") ? "&" : "?") + "cid=" + comment.cid + "&rid=" + comment.rid;
        share(activity, ringName, comment.name + " 评论《" + nonNull(ringName) + "》：" + comment.comment + " " + link);
    }

    /** Shares the app itself: its name and the share page. */
    public void shareApp(Activity activity) {
        String name = activity.getString(R.string.app_name);
        share(activity, name, "推荐一个好用的应用：" + name + " " + ServerConfig.getInstance().getString("share_url"));
    }

    /** Ends the app's sign-in with the platform. */
    public void deleteAuth(Activity activity, SHARE_MEDIA platform) {
        UMShareAPI.get(activity).deleteOauth(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
            }
        });
    }

    private static void share(Activity activity, String subject, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, nonNull(subject));
        send.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(send, "分享到"));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("没有可以分享的应用");
        }
    }

    private static String shareUrl() {
        String url = ServerConfig.getInstance().getString("share_url");
        return url + (url.contains("?") ? "&" : "?");
    }

    private static String artist(RingData ring) {
        return StringUtils.isEmpty(ring.artist) ? "" : " - " + ring.artist;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
