package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.playFirstRing;
import static com.soldaren.ringtone.activity.StartScreensTest.signIn;
import static com.soldaren.ringtone.activity.StartScreensTest.startMain;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static com.soldaren.ringtone.activity.StartScreensTest.waitForHomeList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.ui.comment.ReplyCommentActivity;
import com.soldaren.ui.comment.ReplyCommentV2Activity;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.user.CommentActivity;
import com.soldaren.ui.user.LyricActivity;
import com.soldaren.ui.user.LyricUploadActivity;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.UserDataParser;
import com.soldaren.util.widget.MyEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

import stubserver.StubServer;

/** Comments and lyrics of a ring: the comment page, replies, votes, deletes and lyric uploads. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StartScreensTest.prepare();
        StubServer.startForApp().reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    /** The comment page of the home list's first ring, opened from its row as a user does. */
    private CommentActivity openComments() throws InterruptedException {
        RingToneMelnodexActivity main = startMain();
        ListView list = waitForHomeList(main);
        playFirstRing(list);
        step(100);
        list.getChildAt(0).findViewById(R.id.iv_comment).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        CommentActivity page = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        step(500);
        return page;
    }

    /** The comment list once it holds min rows. */
    private static ListView comments(CommentActivity page, int min) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 100; i++) {
            step(100);
            list = page.findViewById(R.id.list_view);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= min) {
                break;
            }
        }
        return list;
    }

    private static void post(CommentActivity page, String text) throws InterruptedException {
        MyEditText edit = page.findViewById(R.id.et_write_comment);
        edit.setText(text);
        page.findViewById(R.id.btn_commit).performClick();
        if (!text.isEmpty()) {
            toast("发表成功");
        }
        step(300);
    }

    /**
     * Sends the text from a reply page; the page keeps ten seconds (of the real clock) between two
     * comments, another test's too, so a send it refuses so is tried again a second later.
     */
    private static void send(Activity page, String text) throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            ShadowToast.reset();
            ((TextView) page.findViewById(R.id.video_comment_edit)).setText(text);
            page.findViewById(R.id.video_comment_send).performClick();
            for (int j = 0; j < 50 && ShadowToast.getTextOfLatestToast() == null; j++) {
                step(100);
            }
            if (!"您提交评论太频繁了，请过一会儿再试试".equals(ShadowToast.getTextOfLatestToast())) {
                break;
            }
            Thread.sleep(1000);
        }
        toast("发表成功");
    }

    /** Waits for the server's answer to show as this toast. */
    private static void toast(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            step(100);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void postedCommentIsListedFirst() throws Exception {
        signIn("1001", "林小雨");
        CommentActivity page = openComments();
        post(page, "first one");
        post(page, "second one");
        ListView list = comments(page, 3);
        // the ring's lyric row (here: one to add a lyric), then the comments, newest first
        CommentData lyricRow = (CommentData) list.getItemAtPosition(list.getHeaderViewsCount());
        CommentData first = (CommentData) list.getItemAtPosition(list.getHeaderViewsCount() + 1);
        assertEquals(1, lyricRow.islyric);
        assertEquals("second one", first.comment);
        assertEquals("林小雨", first.name);
    }

    /** The ring's comments as the server keeps them, newest first. */
    private static List<CommentData> serverComments(String rid) {
        String xml = RingHttpRequest.requestWithUser("getcommentlist", "&rid=" + rid + "&source=1");
        return UserDataParser.parseCommentList(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false, false).data;
    }

    /** The comment at row pos of the list (below the header) clicked: its action dialog. */
    private static View clickComment(ListView list, int pos) throws InterruptedException {
        int row = list.getHeaderViewsCount() + pos;
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        step(100);
        return ShadowDialog.getLatestDialog().findViewById(R.id.del_comment);
    }

    @Test
    public void deleteIsOfferedToTheAuthorAndRefusedToAnotherUser() throws Exception {
        signIn("1001", "林小雨");
        CommentActivity page = openComments();
        String rid = page.getIntent().getStringExtra("rid");
        post(page, "keep me");
        post(page, "delete me");
        ListView list = comments(page, 3);
        View delete = clickComment(list, 1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        toast("删除成功");
        List<CommentData> kept = serverComments(rid);
        assertEquals(1, kept.size());
        assertEquals("keep me", kept.get(0).comment);

        signIn("1003", "阿木");
        assertEquals(View.GONE, clickComment(list, 2).getVisibility());
        // nor does the server take it from another user
        String answer = RingHttpRequest.requestWithUser("delcomment", "&rid=" + rid + "&cid=" + kept.get(0).cid);
        assertTrue(answer.contains("fail"));
        assertEquals(1, serverComments(rid).size());
    }

    @Test
    public void secondUpvoteOfOneCommentIsNotCounted() throws Exception {
        signIn("1001", "林小雨");
        CommentActivity page = openComments();
        String rid = page.getIntent().getStringExtra("rid");
        post(page, "vote for me");
        signIn("1003", "阿木");
        ListView list = comments(page, 2);
        View row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
        row.findViewById(R.id.vote_layout).performClick();
        step(300);
        row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
        row.findViewById(R.id.vote_layout).performClick();
        step(300);
        assertEquals("1", ((TextView) row.findViewById(R.id.vote_num)).getText().toString());
        assertEquals(1, serverComments(rid).get(0).upvote);
        // the server, too, counts one vote a user
        assertTrue(RingHttpRequest.requestWithUser("upvote", "&rid=" + rid + "&cid=" + serverComments(rid).get(0).cid).contains("fail"));
        assertEquals(1, serverComments(rid).get(0).upvote);
    }

    @Test
    public void aVoteForAnotherCommentDoesNotMarkThisOneVoted() throws Exception {
        signIn("1001", "林小雨");
        JSONObject comment = new JSONObject().put("rid", "20001").put("uid", "1001").put("comment", "vote for me");
        RingHttpRequest.postRequest("comment", "&rid=20001", comment);
        String cid = serverComments("20001").get(0).cid;
        // an earlier vote, for a comment whose cid begins with this one's
        PrefsUtils.setString(app, "upvote_comment_list", cid + "0");
        signIn("1003", "阿木");
        RecyclerView list = playerComments(playerOnTab(2), 1);
        list.getChildAt(0).findViewById(R.id.voteLayout).performClick();
        step(300);
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.voteNum)).getText().toString());
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        signIn("1001", "林小雨");
        CommentActivity page = openComments();
        post(page, "");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverComments(page.getIntent().getStringExtra("rid")).size());
    }

    /** The player screen, opened on the home list's first ring, which plays; the given tab shown. */
    private DuoPlayerActivity playerOnTab(int tab) throws Exception {
        RingToneMelnodexActivity main = startMain();
        ListView list = waitForHomeList(main);
        playFirstRing(list);
        DuoPlayerActivity screen = Robolectric.buildActivity(DuoPlayerActivity.class, new Intent(app, DuoPlayerActivity.class))
                .setup().get();
        step(500);
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(tab);
        step(500);
        return screen;
    }

    /** The player's comment list once it shows min rows. */
    private static RecyclerView playerComments(DuoPlayerActivity screen, int min) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() < min); i++) {
            step(100);
            list = findComments(screen.getWindow().getDecorView());
        }
        return list;
    }

    /** The comment tab's list: a recycler view whose rows have a reply button. */
    private static RecyclerView findComments(View root) {
        if (root instanceof RecyclerView && root.getId() == R.id.recyclerView && ((RecyclerView) root).getChildCount() > 0
                && ((RecyclerView) root).getChildAt(0).findViewById(R.id.replay) != null) {
            return (RecyclerView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findComments(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void replyShowsUnderItsComment() throws Exception {
        signIn("1001", "林小雨");
        String rid = "20001";
        JSONObject comment = new JSONObject().put("rid", rid).put("uid", "1001").put("comment", "who sings this?");
        RingHttpRequest.postRequest("comment", "&rid=" + rid, comment);
        signIn("1003", "阿木");
        DuoPlayerActivity screen = playerOnTab(2);
        RecyclerView list = playerComments(screen, 1);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ReplyCommentV2Activity.class.getName(), open.getComponent().getClassName());
        ReplyCommentV2Activity reply = Robolectric.buildActivity(ReplyCommentV2Activity.class, open).setup().get();
        step(500);
        send(reply, "a band from the south");
        RecyclerView thread = reply.findViewById(R.id.recyclerView);
        assertEquals(2, thread.getAdapter().getItemCount());
        reply.finish();
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        step(300);
        assertEquals("1条回复", ((TextView) list.getChildAt(0).findViewById(R.id.replay)).getText().toString());
        // the server keeps it as a reply to that comment
        List<CommentData> all = serverComments(rid);
        String xml = RingHttpRequest.requestWithUser("getcommentlist", "&tcid=" + all.get(all.size() - 1).cid);
        CommentData kept = UserDataParser.parseCommentList(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false, false).data.get(0);
        assertEquals("a band from the south", kept.comment);
        assertEquals("who sings this?", kept.tcomment);
    }

    @Test
    public void uploadedLyricIsListedForItsRing() throws Exception {
        signIn("1003", "阿木");
        DuoPlayerActivity screen = playerOnTab(1);
        screen.findViewById(R.id.uploadLyric).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LyricUploadActivity.class.getName(), open.getComponent().getClassName());
        LyricUploadActivity upload = Robolectric.buildActivity(LyricUploadActivity.class, open).setup().get();
        ((TextView) upload.findViewById(R.id.et_lyric)).setText("Ring ring, the morning bell");
        ((TextView) upload.findViewById(R.id.et_song_name)).setText("Morning Bell");
        ((TextView) upload.findViewById(R.id.et_artist)).setText("Studio Nine");
        upload.findViewById(R.id.positiveButton).performClick();
        toast("歌词提交成功");
        assertTrue(upload.isFinishing());

        // the lyric page of the same ring (what the lyric tab's "more" opens) lists it
        LyricActivity lyrics = Robolectric.buildActivity(LyricActivity.class, new Intent(app, LyricActivity.class)).setup().get();
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getCount() == 0); i++) {
            step(100);
            list = lyrics.findViewById(R.id.list_view);
        }
        CommentData lyric = (CommentData) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("Ring ring, the morning bell", lyric.comment);
        assertEquals("Morning Bell", lyric.songname);
        assertEquals("20001", lyric.rid);
    }

    @Test
    public void olderReplyPageListsTheReplyBelowTheComment() throws Exception {
        signIn("1001", "林小雨");
        JSONObject comment = new JSONObject().put("rid", "20002").put("uid", "1001").put("comment", "so calm");
        RingHttpRequest.postRequest("comment", "&rid=20002", comment);
        signIn("1003", "阿木");
        Intent open = new Intent(app, ReplyCommentActivity.class).putExtra("org_comment", serverComments("20002").get(0));
        ReplyCommentActivity page = Robolectric.buildActivity(ReplyCommentActivity.class, open).setup().get();
        step(500);
        send(page, "like a lake");
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getCount() <= list.getHeaderViewsCount()); i++) {
            step(100);
            list = page.findViewById(R.id.list_view);
        }
        // the comment is the list's header, its reply the first row
        TextView header = list.getChildAt(0).findViewById(R.id.user_name);
        CommentData reply = (CommentData) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("林小雨", header.getText().toString());
        assertEquals("like a lake", reply.comment);
        assertEquals("so calm", reply.tcomment);
    }

    @Test
    public void olderReplyPageUpvotesACommentWhoseIdIsPartOfAnUpvotedOne() throws Exception {
        signIn("1001", "林小雨");
        JSONObject comment = new JSONObject().put("rid", "20002").put("uid", "1001").put("comment", "so calm");
        RingHttpRequest.postRequest("comment", "&rid=20002", comment);
        signIn("1003", "阿木");
        CommentData origin = serverComments("20002").get(0);
        // an upvote given before, to another comment whose id begins with this one's
        PrefsUtils.putString(app, "upvote_comment_list", origin.cid + "0");
        Intent open = new Intent(app, ReplyCommentActivity.class).putExtra("org_comment", origin);
        ReplyCommentActivity page = Robolectric.buildActivity(ReplyCommentActivity.class, open).setup().get();
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            step(100);
            list = page.findViewById(R.id.list_view);
        }
        list.getChildAt(0).findViewById(R.id.vote_layout).performClick();
        for (int i = 0; i < 100 && serverComments("20002").get(0).upvote == 0; i++) {
            step(100);
        }
        assertEquals(1, serverComments("20002").get(0).upvote);
    }

    /** Sends the text from the player's comment tab; the page keeps ten seconds (of the real clock) between two comments, another test's too. */
    private static void comment(DuoPlayerActivity screen, String text) throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            ShadowToast.reset();
            ShadowDialog.reset();
            ((TextView) screen.findViewById(R.id.editText)).setText(text);
            screen.findViewById(R.id.sendButton).performClick();
            StartScreensTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null);
            if (!"您提交评论太频繁了，请过一会儿再试试".equals(ShadowToast.getTextOfLatestToast())) {
                return;
            }
            Thread.sleep(1000);
        }
    }

    @Test
    public void aNewPhoneUserBindsItsPhoneBeforeCommentingAndItsCommentShowsItsName() throws Exception {
        DuoPlayerActivity screen = playerOnTab(2);
        signIn("phone_13912345678", "13912345678");   // signed in now, as the phone sign-in names a user: new to the server
        comment(screen, "first words here");
        Dialog bind = ShadowDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) ((ViewGroup) bind.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(2)).setText("13912345678");
        ((ViewGroup) form.getChildAt(3)).getChildAt(1).performClick();   // 确定
        toast("绑定成功，现在可以发布评论啦");
        assertEquals(0, serverComments("20001").size());
        // now the server takes the user's comment, and knows the user by the name the sign-in gave
        comment(screen, "now I may speak");
        toast("发表成功");
        DuoPlayerActivity again = Robolectric.buildActivity(DuoPlayerActivity.class, new Intent(app, DuoPlayerActivity.class)).setup().get();
        step(500);
        ((ViewPager) again.findViewById(R.id.viewPager)).setCurrentItem(2);   // the comment tab, opened again
        TextView author = playerComments(again, 1).getChildAt(0).findViewById(R.id.userName);
        assertEquals("13912345678", author.getText().toString());
    }
}
