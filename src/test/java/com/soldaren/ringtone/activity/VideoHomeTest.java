package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.makering.MyProductionActivity;
import com.soldaren.ui.makevideo.SelectVideoActivity;
import com.soldaren.ui.makevideo.UploadVideoActivity;
import com.soldaren.ui.video.DuoVideoFragment;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.ui.video.local.LocalVideoBean;
import com.soldaren.ui.video.local.LocalVideoFragment;
import com.soldaren.ui.video.local.LocalVideoPlayActivity;
import com.soldaren.util.HttpUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The video home's tabs, and the phone's videos: the picker for an upload and the local list. */
@RunWith(RobolectricTestRunner.class)
public class VideoHomeTest {

    private Application app;
    private ActivityController<AppCompatActivity> host;

    /** The phone's media store with one camera video, as the system's provider answers. */
    public static class PhoneVideos extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, path, "Camera", 15000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        StartScreensTest.prepare();
        StubServer.startForApp().reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = new File(app.getExternalFilesDir("DCIM"), "Camera/VID_0001.mp4");
        video.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/video/30003.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PhoneVideos.path = video.getPath();
        Robolectric.setupContentProvider(PhoneVideos.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        StartScreensTest.endMain();
    }

    /** The fragment shown by a host activity, as a main screen's page is shown. */
    private Fragment show(Fragment page) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        page.setUserVisibleHint(true);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void videoHomeShowsTheServersTabsAfterTheFollowTab() throws Exception {
        StartScreensTest.signIn("1003", "阿木");
        Fragment home = show(new DuoVideoFragment());
        ViewPager pager = home.getView().findViewById(R.id.duo_video_view_pager);
        for (int i = 0; i < 100 && (pager.getAdapter().getCount() == 0 || pager.getChildCount() == 0); i++) {
            step(100);
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // the logged-in user's follow tab, then the tabs of video_tabs.tsv that hold videos
        assertEquals("[关注, 推荐, 来电秀, 壁纸]", titles.toString());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aModeratorDeletesAVideoInTheVideoHomesAdminTab() throws Exception {
        UserInfo moderator = new UserInfo();
        moderator.setUid("1004");
        moderator.setUserName("管理员");
        moderator.setLoginStatus(1);
        moderator.setIsSuperuser(1);
        DataManager.getInstance().saveUserInfo(moderator);
        Fragment home = show(new DuoVideoFragment());
        ViewPager pager = home.getView().findViewById(R.id.duo_video_view_pager);
        for (int i = 0; i < 100 && pager.getAdapter().getCount() == 0; i++) {
            step(100);
        }
        // the moderator's two admin lists after the server's tabs
        assertEquals("管理", pager.getAdapter().getPageTitle(4).toString());
        assertEquals("管理", pager.getAdapter().getPageTitle(5).toString());
        pager.setCurrentItem(4, false);
        Fragment admin = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(4);
        RecyclerView grid = null;
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() == 0); i++) {
            step(100);
            grid = admin.getView() == null ? null : admin.getView().findViewById(R.id.fragment_video_home_rv);
        }
        View first = grid.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.item_video_home_title)).getText().toString();
        int count = grid.getAdapter().getItemCount();
        assertTrue(HttpUtils.request("getadminvideolist", "").contains(name));
        first.findViewById(R.id.item_video_home_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && grid.getAdapter().getItemCount() == count; i++) {
            step(100);
        }
        assertEquals(count - 1, grid.getAdapter().getItemCount());
        assertFalse(HttpUtils.request("getadminvideolist", "").contains(name));
    }

    @Test
    public void theUsersUploadedVideosAreInMyProductionsVideoTab() throws Exception {
        StartScreensTest.signInAndTell("1001", "林小雨");
        MyProductionActivity page = Robolectric.buildActivity(MyProductionActivity.class,
                new Intent(app, MyProductionActivity.class)).setup().get();
        ViewPager tabs = page.findViewById(R.id.viewPager);
        tabs.setCurrentItem(1, false);
        step(300);
        Fragment videos = ((FragmentStatePagerAdapter) tabs.getAdapter()).getItem(1);
        RecyclerView grid = videos.getView().findViewById(R.id.recyclerView);
        // 林小雨's two videos of videos.tsv, newest first
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        RingData video = (RingData) ((DDList) RingDDApp.getDataManager().get("video_list")).get(play.getIntExtra("select_pos", -1));
        assertEquals("清晨跑步", video.name);
    }

    @Test
    public void aPickedPhoneVideoGoesToTheUploadPage() throws Exception {
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        RecyclerView album = picker.findViewById(R.id.recyclerView_album);
        for (int i = 0; i < 50 && (album.getAdapter() == null || album.getChildCount() == 0); i++) {
            step(100);
        }
        assertEquals(1, album.getAdapter().getItemCount());
        album.getChildAt(0).findViewById(R.id.simpleDraweeView).performClick();
        picker.findViewById(R.id.btn_next).performClick();
        Intent upload = shadowOf(app).getNextStartedActivity();
        assertEquals(UploadVideoActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(PhoneVideos.path, upload.getStringExtra("video_path"));
        assertEquals(15000L, upload.getLongExtra("duration", 0));
        assertEquals("Camera", upload.getStringExtra("video_album"));
    }

    @Test
    public void aPhoneVideoOfTheLocalListOpensItsPlayer() throws Exception {
        Fragment local = show(new LocalVideoFragment());
        RecyclerView list = local.getView().findViewById(R.id.local_video_list);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            step(100);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(LocalVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        LocalVideoBean video = play.getParcelableExtra("local_video");
        assertEquals(PhoneVideos.path, video.getPath());
    }
}
