package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.signIn;
import static com.soldaren.ringtone.activity.StartScreensTest.startMain;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.CailingLoginDialog;
import com.soldaren.ui.makering.MakeRingActivity;
import com.soldaren.ui.makering.MyProductionActivity;
import com.soldaren.ui.player.RingCoverEditActivity;
import com.soldaren.util.CloudStorageUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.WavHeaderWriter;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.soundfile.AudioFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The ring maker: a local song cut to a range, saved, uploaded, and listed in my productions. */
@RunWith(RobolectricTestRunner.class)
public class MakeRingTest {

    /** The song on the phone: a ring of the stand-in server repeated to 50 × 0.576 s. */
    private static File song;
    private Application app;
    private ActivityController<MakeRingActivity> makerPage;

    /** The phone's media store, listing the one song. */
    public static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Audio.AudioColumns.TITLE: row[i] = "晴天"; break;
                    case MediaStore.Audio.AudioColumns.ARTIST: row[i] = "林小雨"; break;
                    case MediaStore.Audio.AudioColumns.DURATION: row[i] = 28800; break;
                    case MediaStore.Audio.AudioColumns.MIME_TYPE: row[i] = "audio/mpeg"; break;
                    default: row[i] = song.getAbsolutePath();
                }
            }
            c.addRow(row);
            return c;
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
        byte[] ring = Files.readAllBytes(new File("stubs/server/data/audio/20001.mp3").toPath());
        song = new File(app.getExternalFilesDir("Music"), "晴天.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            for (int i = 0; i < 50; i++) {
                out.write(ring);
            }
        }
        Robolectric.setupContentProvider(Songs.class, "media");
    }

    /** The maker's pages stop listening to uploads when it closes, and so does the main screen. */
    @After
    public void tearDown() {
        if (makerPage != null) {
            makerPage.pause().stop().destroy();
        }
        StartScreensTest.endMain();
    }

    private static int durationMs(File mp3) throws Exception {
        AudioFile f = AudioFile.create(mp3.getAbsolutePath(), null);
        return (int) (f.getNumFrames() * (long) f.getSamplesPerFrame() * 1000 / f.getSampleRate());
    }

    /**
     * Opens the maker from the main screen's record button, picks the song and moves the start of
     * the range on by clicks of the adjust button (0.1 s each for a song under 30 s); the save page
     * is shown.
     */
    private MakeRingActivity cutSong(int startSteps) throws Exception {
        RingToneMelnodexActivity main = startMain();
        main.findViewById(R.id.tv_record).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MakeRingActivity.class.getName(), intent.getComponent().getClassName());
        makerPage = Robolectric.buildActivity(MakeRingActivity.class, intent).setup();
        MakeRingActivity maker = makerPage.get();
        step(100);
        maker.findViewById(R.id.btn_make_by_song).performClick();
        ListView songs = null;
        for (int i = 0; i < 100 && (songs == null || songs.getAdapter() == null); i++) {
            step(100);
            songs = maker.findViewById(R.id.lv_choose_music_list);
        }
        assertEquals(1, songs.getAdapter().getCount());
        songs.performItemClick(null, 0, 0);
        for (int i = 0; i < 100 && maker.findViewById(R.id.ibtn_adjust_back_start) == null; i++) {
            step(100);
        }
        step(300);
        for (int i = 0; i < startSteps; i++) {
            maker.findViewById(R.id.ibtn_adjust_back_start).performClick();
        }
        maker.findViewById(R.id.btn_right).performClick();
        step(300);
        assertNotNull("the save page", maker.findViewById(R.id.saveButton));
        return maker;
    }

    /** The made ring of that name in the phone's list of made rings, or null. */
    private static RingData made(String name) {
        DDList list = DataManager.getUserListManager().getRingList("make_ring_list");
        for (int i = 0; i < list.size(); i++) {
            RingData ring = (RingData) list.get(i);
            if (name.equals(ring.name)) {
                return ring;
            }
        }
        return null;
    }

    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 150 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            step(100);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Clicks upload and waits for the upload's success dialog. */
    private static void upload(MakeRingActivity maker) throws InterruptedException {
        maker.findViewById(R.id.uploadButton).performClick();
        Dialog done = null;
        for (int i = 0; i < 150 && done == null; i++) {
            step(100);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.tipMessage) != null) {
                done = d;
            }
        }
        assertNotNull("the upload's success dialog", done);
    }

    /** The views under root that are of the class. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void cutOfLocalSongKeepsChosenRange() throws Exception {
        MakeRingActivity maker = cutSong(50);
        ((EditText) maker.findViewById(R.id.ringTitleEt)).setText("晴天片段");
        maker.findViewById(R.id.saveButton).performClick();
        waitForToast("保存成功");

        RingData ring = made("晴天片段");
        assertNotNull(ring);
        File cut = new File(ring.localPath);
        // 28.8 s from 5 s on: 23.8 s, to a frame (36 ms)
        assertEquals(23800, durationMs(cut), 40);
        assertEquals(23, ring.duration);
    }

    @Test
    public void wholeMadeRingSavedUnderAnotherNameKeepsTheChosenRing() throws Exception {
        File chosen = new File(StoragePaths.getDirectory(15), "晴天.mp3");
        chosen.getParentFile().mkdirs();
        Files.copy(song.toPath(), chosen.toPath());
        song = chosen;
        MakeRingActivity maker = cutSong(0);
        ((EditText) maker.findViewById(R.id.ringTitleEt)).setText("晴天副本");
        maker.findViewById(R.id.saveButton).performClick();
        waitForToast("保存成功");

        assertNotNull(made("晴天副本"));
        assertTrue("the chosen ring stays in the made rings' folder", chosen.exists());
    }

    @Test
    public void recordedRingIsSavedAsWavWithoutTheMp3Encoder() throws Exception {
        RingToneMelnodexActivity main = startMain();
        main.findViewById(R.id.tv_record).performClick();
        makerPage = Robolectric.buildActivity(MakeRingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        MakeRingActivity maker = makerPage.get();
        step(100);
        maker.findViewById(R.id.btn_make_by_record).performClick();
        step(300);
        maker.findViewById(R.id.btn_rec_record).performClick();
        step(2000);
        maker.findViewById(R.id.btn_rec_pause).performClick();
        step(300);
        maker.findViewById(R.id.btn_right).performClick();
        step(300);
        ((EditText) maker.findViewById(R.id.ringTitleEt)).setText("我的录音");
        maker.findViewById(R.id.saveButton).performClick();
        waitForToast("保存成功");

        RingData ring = made("我的录音");
        assertTrue(ring.localPath, ring.localPath.endsWith("我的录音.wav"));
        byte[] wav = Files.readAllBytes(new File(ring.localPath).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertTrue("the recording's samples are kept", wav.length > WavHeaderWriter.HEADER_SIZE);
    }

    @Test
    public void savedRingIsInMyProductions() throws Exception {
        MakeRingActivity maker = cutSong(0);
        ((EditText) maker.findViewById(R.id.ringTitleEt)).setText("整首晴天");
        maker.findViewById(R.id.saveButton).performClick();
        waitForToast("保存成功");

        MyProductionActivity page = Robolectric.buildActivity(MyProductionActivity.class,
                new Intent(app, MyProductionActivity.class)).setup().get();
        step(500);
        ListView rings = page.findViewById(R.id.my_ringtone_make_list);
        boolean listed = false;
        for (int i = 0; i < rings.getAdapter().getCount(); i++) {
            Object item = rings.getAdapter().getItem(i);
            listed |= item instanceof RingData && "整首晴天".equals(((RingData) item).name);
        }
        assertTrue("the saved ring is listed", listed);
    }

    @Test
    public void uploadedRingIsAmongUsersRingsOnServerWithTheCoverItsOwnerPicks() throws Exception {
        signIn("1001", "林小雨");
        MakeRingActivity maker = cutSong(100);
        ((EditText) maker.findViewById(R.id.ringTitleEt)).setText("雨天铃声");
        upload(maker);
        RingData ring = made("雨天铃声");
        assertEquals(1, ((com.soldaren.base.bean.MakeRingData) ring).upload);

        String mine = RingHttpRequest.getUserMakeRingList();
        assertTrue(mine, mine.contains("雨天铃声") && mine.contains(ring.rid));
        byte[] uploaded = HttpUtils.get(CloudStorageUtils.getUrl(ring.rid + ".mp3", CloudStorageUtils.CloudFileType.editRing));
        assertNotNull("the file is on the server", uploaded);
        assertEquals(new File(ring.localPath).length(), uploaded.length);

        // its owner picks a new cover (the player's cover edit): the server lists the uploaded picture with it
        File picture = new File(app.getExternalFilesDir("Pictures"), "cover.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        while (shadowOf(app).getNextStartedActivity() != null) { }
        RingCoverEditActivity.start(maker, ring.rid, ring.name, "", 1);
        RingCoverEditActivity edit = Robolectric.buildActivity(RingCoverEditActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        edit.onPicked(picture.getPath());
        StartScreensTest.withText(edit.getWindow().getDecorView(), "完成").performClick();
        waitForToast("更换封面成功");
        String cover = CloudStorageUtils.getUrl("cover.png", CloudStorageUtils.CloudFileType.ringCover);
        assertTrue(RingHttpRequest.getUserMakeRingList().contains("ringCover=\"" + cover + "\""));
    }

    @Test
    public void uploadAnsweredNeedphoneAsksForPhoneFirst() throws Exception {
        signIn("5005", "新来的");
        MakeRingActivity maker = cutSong(0);
        ((EditText) maker.findViewById(R.id.ringTitleEt)).setText("第一首");
        maker.findViewById(R.id.uploadButton).performClick();
        Dialog ask = null;
        for (int i = 0; i < 150 && ask == null; i++) {
            step(100);
            if (ShadowDialog.getLatestDialog() instanceof CailingLoginDialog && ShadowDialog.getLatestDialog().isShowing()) {
                ask = ShadowDialog.getLatestDialog();
            }
        }
        assertNotNull("the phone is asked for", ask);
        assertTrue("nothing is uploaded yet", !RingHttpRequest.getUserMakeRingList().contains("第一首"));

        View content = ask.getWindow().getDecorView();
        views(content, EditText.class).get(0).setText("13800138000");
        for (Button b : views(content, Button.class)) {
            if ("确定".contentEquals(b.getText())) {
                b.performClick();
            }
        }
        waitForToast("手机号验证成功，请重新上传铃声");

        upload(maker);
        assertTrue(RingHttpRequest.getUserMakeRingList().contains("第一首"));
    }
}
