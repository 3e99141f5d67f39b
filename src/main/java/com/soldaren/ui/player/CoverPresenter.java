package com.soldaren.ui.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.UserDataParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the newest comments on the playing ring for the floating comment line over the player's
 * cover, and keeps the user's choice whether that line is shown.
 */
class CoverPresenter {

    private static final String PREF_COMMENT_ENABLED = "player_float_comment_enabled";
    private static final int COMMENT_COUNT = 20;

    private CoverListener listener;
    /** The ring whose comments were asked for last; older answers are dropped. */
    private String loadingRid;

    public void attach(CoverListener listener) {
        this.listener = listener;
    }

    public void detach() {
        listener = null;
        loadingRid = null;
    }

    public boolean isCommentEnabled() {
        return PrefsUtils.getInt(RingDDApp.getContext(), PREF_COMMENT_ENABLED, 1) == 1;
    }

    public void setCommentEnabled(boolean enabled) {
        PrefsUtils.putInt(RingDDApp.getContext(), PREF_COMMENT_ENABLED, enabled ? 1 : 0);
    }

    /** Asks the server for the ring's newest comments, if the floating comments are on. */
    public void loadComments(RingData ring) {
        if (ring == null || TextUtils.isEmpty(ring.rid) || !isCommentEnabled()) {
            return;
        }
        final String rid = ring.rid;
        loadingRid = rid;
        AsyncExecutor.execute(() -> {
            String answer = HttpUtils.request(RingHttpRequest.GET_COMMENT_LIST,
                    "&rid=" + rid + "&source=0&page=0&pagesize=" + COMMENT_COUNT);
            ListContent<CommentData> content = TextUtils.isEmpty(answer) ? null
                    : UserDataParser.parseCommentList(
                    new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)), false, false);
            final List<String> texts = new ArrayList<>();
            if (content != null) {
                for (CommentData comment : content.data) {
                    if (comment != null && !TextUtils.isEmpty(comment.comment)) {
                        texts.add(comment.comment);
                    }
                }
            }
            final boolean failed = content == null;
            RingDDApp.getMainHandler().post(() -> {
                if (listener == null || !rid.equals(loadingRid)) {
                    return;
                }
                if (failed) {
                    listener.onFail();
                } else {
                    listener.onCommentsUpdate(rid, texts);
                }
            });
        });
    }

    public interface CoverListener {
        /** The comments of the ring rid (possibly none). */
        void onCommentsUpdate(@NonNull String rid, List<String> comments);

        /** The comments could not be loaded. */
        void onFail();
    }
}
