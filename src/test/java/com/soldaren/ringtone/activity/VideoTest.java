package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static com.soldaren.ringtone.activity.StartScreensTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.fun.FunVideoListActivity;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.video.SameRingVideoActivity;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.ui.video.local.LocalVideoBean;
import com.soldaren.ui.video.local.LocalVideoPlayActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.UserDataParser;
import com.soldaren.ui.utils.WallpaperSettingDialog;
import com.soldaren.ui.wallpaper.WallpaperPreviewActivity;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.soldaren.wallpaper.util.WallpaperUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The videos: a video list's grid, the player, a favourite and the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private Application app;
    /** What the media players were asked to play, in order. */
    private final List<String> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StartScreensTest.prepare();
        StubServer.startForApp().reset();
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(15000, 0);
        });
        StartScreensTest.signIn("1003", "阿木");
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    /** The shown page's grid once it holds min videos. */
    private static RecyclerView grid(ViewPager pager, int min) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            step(100);
            for (int c = 0; c < pager.getChildCount(); c++) {
                RecyclerView g = pager.getChildAt(c).findViewById(R.id.fragment_video_home_rv);
                if (g != null && g.getAdapter() != null && g.getAdapter().getItemCount() >= min && g.getChildCount() > 0) {
                    return g;
                }
            }
        }
        return null;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** Opens the fun page's video list (2 wallpapers, 3 call videos) and plays its first video; names gets the grid's titles. */
    private VideoPlayActivity playFirstVideo(int listId, List<String> names) throws InterruptedException {
        FunVideoListActivity page = Robolectric.buildActivity(FunVideoListActivity.class,
                new Intent(app, FunVideoListActivity.class).putExtra("video_list_id", listId)).setup().get();
        RecyclerView grid = grid(page.findViewById(R.id.viewPager), 3);
        assertNotNull(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.item_video_home_title));
        }
        grid.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        step(500);
        return player;
    }

    @Test
    public void searchedVideosPlayPageAndKeepAFavourite() throws Exception {
        RingToneMelnodexActivity main = StartScreensTest.startMain();
        main.findViewById(R.id.search_entrance).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        step(100);
        ((TextView) search.findViewById(R.id.search_input)).setText("studio nine");
        search.findViewById(R.id.search_button).performClick();
        step(100);
        ViewPager tabs = search.findViewById(R.id.vp_search_result);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if ("小视频".contentEquals(tabs.getAdapter().getPageTitle(i))) tabs.setCurrentItem(i, false);
        }
        RecyclerView grid = grid(tabs, 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(text(grid.getChildAt(i), R.id.item_video_home_title));
        }
        assertEquals("[Morning Bell 日出, City Lights 夜景]", names.toString());
        grid.getChildAt(0).performClick();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitUntil(() -> !played.isEmpty() && played.get(played.size() - 1).endsWith("/videores/30002.mp4"));
        assertTrue(played.toString(), played.get(played.size() - 1).endsWith("/videores/30002.mp4"));

        RecyclerView pages = player.findViewById(R.id.video_play_rv);
        pages.smoothScrollToPosition(1);
        waitUntil(() -> played.get(played.size() - 1).endsWith("/videores/30006.mp4"));
        assertTrue(played.toString(), played.get(played.size() - 1).endsWith("/videores/30006.mp4"));
        View second = pages.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("City Lights 夜景", text(second, R.id.video_play_title));
        second.findViewById(R.id.video_play_like).performClick();
        waitUntil(() -> HttpUtils.request("getvideofavorite", "&tuid=1003").contains("City Lights 夜景"));
        String favourites = HttpUtils.request("getvideofavorite", "&tuid=1003");
        assertTrue(favourites, favourites.contains("City Lights 夜景"));
        assertTrue(favourites, !favourites.contains("Morning Bell 日出"));
    }

    @Test
    public void aVideoSetAsLiveWallpaperIsWhatTheWallpaperPlays() throws Exception {
        List<String> names = new ArrayList<>();
        VideoPlayActivity player = playFirstVideo(2, names);
        // the wallpaper list (2) of the server's videos, newest first
        assertEquals("[雨窗, 夏夜萤火, City Lights 夜景]", names.toString());
        RecyclerView pages = player.findViewById(R.id.video_play_rv);
        View first = pages.findViewHolderForAdapterPosition(0).itemView;
        // the player downloaded this video before (FileDownloader answers once a run under Robolectric)
        String url = played.get(played.size() - 1);
        File saved = new File(StoragePaths.getDir(17) + DeviceUtils.md5(url) + ".mp4");
        saved.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/video/30003.mp4").toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);

        first.findViewById(R.id.video_play_wallpaper).performClick();
        step(500);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(saved.getPath(), WallpaperUtil.getString(app, WallpaperUtil.KEY_VIDEO_PATH));

        WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
        played.clear();
        engine.onSurfaceCreated(new SurfaceView(app).getHolder());
        engine.onVisibilityChanged(true);
        assertEquals("[" + saved.getPath() + "]", played.toString());
    }

    @Test
    public void wallpaperTappedAsTheVideosAreRedrawnLeavesNoLoadingThatHoldsTheBackKey() throws Exception {
        VideoPlayActivity player = playFirstVideo(2, new ArrayList<>());
        RecyclerView pages = player.findViewById(R.id.video_play_rv);
        View first = pages.findViewHolderForAdapterPosition(0).itemView;
        // a page of the list came in: the rows get their positions again at the next layout
        pages.getAdapter().notifyDataSetChanged();
        first.findViewById(R.id.video_play_wallpaper).performClick();
        step(500);
        // while the loading shows, the back key is held
        assertEquals(View.GONE, player.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void aWallpaperVideoThatCannotPlayIsNotRestartedOverAndOver() throws Exception {
        File broken = new File(StoragePaths.getDir(17) + "broken.mp4");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), new byte[16]);
        WallpaperUtil.saveString(app, WallpaperUtil.KEY_VIDEO_PATH, broken.getPath());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
        engine.onSurfaceCreated(new SurfaceView(app).getHolder());
        engine.onVisibilityChanged(true);
        step(500);
        // the phone's decoder fails on it
        players.get(players.size() - 1).invokeErrorListener(1, 0);
        step(500);
        assertEquals("[" + broken.getPath() + "]", played.toString());
    }

    @Test
    public void theSameRingPageListsTheVideosOfThatRing() throws Exception {
        VideoPlayActivity player = playFirstVideo(3, new ArrayList<>());
        RecyclerView pages = player.findViewById(R.id.video_play_rv);
        // 清晨跑步 plays ring 20002, as 起床啦 does
        assertEquals("清晨跑步", text(pages.findViewHolderForAdapterPosition(0).itemView, R.id.video_play_title));
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_play_same_ring).performClick();
        Intent same = shadowOf(app).getNextStartedActivity();
        assertEquals(SameRingVideoActivity.class.getName(), same.getComponent().getClassName());
        SameRingVideoActivity page = Robolectric.buildActivity(SameRingVideoActivity.class, same).setup().get();
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100 && names.size() < 2; i++) {
            step(100);
            names.clear();
            for (int c = 0; c < grid.getChildCount(); c++) {
                TextView title = grid.getChildAt(c).findViewById(R.id.item_video_home_title);
                if (title != null) names.add(title.getText().toString());
            }
        }
        assertEquals("[清晨跑步, 起床啦]", names.toString());
        assertEquals("2个同款", ((TextView) page.findViewById(R.id.videoCount)).getText().toString());
    }

    @Test
    public void theSoundOfAVideoOnThePhoneBecomesTheRingtone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File movie = new File(app.getExternalFilesDir("Movies"), "海边日落.mp4");
        Files.copy(new File("stubs/server/data/video/30007.mp4").toPath(), movie.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // the phone's decoder finds one audio track in it
        byte[] sound = Files.readAllBytes(new File("stubs/server/data/audio/20014.mp3").toPath());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(movie.getPath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1), sound);
        LocalVideoBean video = new LocalVideoBean();
        video.setPath(movie.getPath());
        video.setDuration(22);
        Intent open = new Intent(app, LocalVideoPlayActivity.class).putExtra("local_video", video);
        LocalVideoPlayActivity page = Robolectric.buildActivity(LocalVideoPlayActivity.class, open).setup().get();

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        page.findViewById(R.id.local_video_set).performClick();
        AlertDialog choice = before;
        // the progress of the extraction shows first, then the choice of ring types
        for (int i = 0; i < 50 && (choice == before || choice instanceof ProgressDialog); i++) {
            step(100);
            choice = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("海边日落", shadowOf(choice).getTitle().toString());
        shadowOf(choice).clickOnItem(0);   // 设为来电铃声
        Uri uri = null;
        for (int i = 0; i < 100 && uri == null; i++) {
            step(100);
            uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        }
        assertEquals("海边日落", RingtoneManager.getRingtone(app, uri).getTitle(app));
    }

    @Test
    public void aPreviewedVideoSetAsWallpaperOpensItsSettingsOnceTheSystemUsesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingData video = UserDataParser.parseListContent(new ByteArrayInputStream(
                HttpUtils.request("getvideolist", "&listid=2&page=0&pagesize=25").getBytes(StandardCharsets.UTF_8))).data.get(1);
        assertEquals("夏夜萤火", video.name);
        // as a ring list's wallpaper button opens it
        WallpaperPreviewActivity.start(app, video);
        WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // set once before: the file is kept (FileDownloader answers once a run under Robolectric)
        File saved = new File(StoragePaths.getDir(18) + "wallpaper_" + DeviceUtils.md5(video.getVideoUrl()) + ".mp4");
        saved.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/video/30004.mp4").toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);

        preview.findViewById(R.id.setButton).performClick();
        step(500);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(saved.getPath(), WallpaperUtil.getString(app, WallpaperUtil.KEY_VIDEO_PATH));
        assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof WallpaperSettingDialog));

        // the system page makes ours the live wallpaper (a right of the system's own page)
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        ReflectionHelpers.callInstanceMethod(WallpaperManager.getInstance(app), "setWallpaperComponent",
                ReflectionHelpers.ClassParameter.from(ComponentName.class, new ComponentName(app, LiveWallpaperService.class)));
        shadowOf(preview).receiveResult(chooser, Activity.RESULT_OK, null);
        step(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WallpaperSettingDialog);
    }

    @Test
    public void closingTheWallpaperPreviewReleasesItsPlayer() throws Exception {
        RingData video = UserDataParser.parseListContent(new ByteArrayInputStream(
                HttpUtils.request("getvideolist", "&listid=2&page=0&pagesize=25").getBytes(StandardCharsets.UTF_8))).data.get(1);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        WallpaperPreviewActivity.start(app, video);
        ActivityController<WallpaperPreviewActivity> preview = Robolectric.buildActivity(WallpaperPreviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        step(500);
        assertEquals(1, players.size());
        // closed before its video's surface came up
        preview.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aFavouriteAsksAGuestToSignInAndKeepsNothing() throws Exception {
        DataManager.getInstance().saveUserInfo(new UserInfo());
        VideoPlayActivity player = playFirstVideo(3, new ArrayList<>());
        RecyclerView pages = player.findViewById(R.id.video_play_rv);
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_play_like).performClick();
        step(500);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String favourites = HttpUtils.request("getvideofavorite", "&tuid=1003");
        assertTrue(favourites, !favourites.contains("<ring"));
    }

    @Test
    public void aPhoneVideoThatFailsToPlayIsNotOpenedOverAndOver() throws Exception {
        File movie = new File(app.getExternalFilesDir("Movies"), "坏视频.mp4");
        Files.write(movie.toPath(), new byte[]{0, 0, 0, 24});
        // the phone's decoder gives up on it a moment into playback
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(15000, 0);
            info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
            return info;
        });
        LocalVideoBean video = new LocalVideoBean();
        video.setPath(movie.getPath());
        LocalVideoPlayActivity page = Robolectric.buildActivity(LocalVideoPlayActivity.class,
                new Intent(app, LocalVideoPlayActivity.class).putExtra("local_video", video)).setup().get();
        // the page's texture view has its surface
        page.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        step(2000);

        assertEquals(1, played.stream().filter(movie.getPath()::equals).count());
    }
}
