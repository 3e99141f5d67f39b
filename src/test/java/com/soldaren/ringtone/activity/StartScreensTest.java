package com.soldaren.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.home.MusicAlbumActivity;
import com.soldaren.util.PlayerManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private static Application app;
    private static ActivityController<RingToneMelnodexActivity> main;
    private static ServiceController<PlayerService> playerService;

    @Before
    public void setUp() {
        prepare();
    }

    /** The stand-in server, the player service bound on demand, media and storage as on a phone. */
    static void prepare() {
        StubServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        // each test starts as a new user: the app keeps its user in memory across one run's tests
        DataManager.getInstance().saveUserInfo(new UserInfo());
        // the host binds the player service on demand; Robolectric needs it handed in
        playerService = Robolectric.buildService(PlayerService.class).create();
        PlayerService service = playerService.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(new Intent()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** Signs the user in as the app keeps a signed-in user. */
    public static UserInfo signIn(String uid, String name) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setUserName(name);
        user.setLoginStatus(1);
        DataManager.getInstance().saveUserInfo(user);
        return user;
    }

    /** Signs the user in as the login page does: the user saved, then OBSERVER_USER_CENTER told. */
    public static void signInAndTell(String uid, String name) throws InterruptedException {
        signIn(uid, name);
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
                new ObserverCenter.ObserverCallback<UserCenterListener>() {
                    @Override
                    public void call() {
                        listener.onLogin(0, true, "", "");
                    }
                });
        step(500);
    }

    /** Lets the main looper's clock run on by step ms, with a moment for background work. */
    public static void step(long stepMillis) throws InterruptedException {
        ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
    }

    /** Lets the clock run on until done holds (10 s at most): a server's answer has come. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            step(100);
        }
    }

    /** The texts of the view and of the views in it that are visible, in order. */
    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first shown text view under root that reads text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        endMain();
    }

    /** Ends the main screen a test started, so that its pages leave the observers of the app's data. */
    static void endMain() {
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        main = null;
    }

    static RingToneMelnodexActivity startMain() throws InterruptedException {
        return startMain(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app from the intent (the launcher's, or a notification's) through its splash. */
    static RingToneMelnodexActivity startMain(Intent launch) throws InterruptedException {
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        Intent next = null;
        // the splash waits for its ad timeout (seconds of the looper's clock)
        for (int i = 0; i < 100 && next == null; i++) {
            step(500);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash opens the main screen", next);
        assertEquals(RingToneMelnodexActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(RingToneMelnodexActivity.class, next).setup();
        return main.get();
    }

    private static ListView homeList(View root) {
        if (root instanceof ListView && root.getId() == R.id.list_view && ((ListView) root).getCount() > 0) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = homeList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list's first ring and waits until the player plays it. */
    static PlayerService playFirstRing(ListView list) throws InterruptedException {
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        for (int i = 0; i < 300 && player.getPlayStatus() != PlayerService.STATUS_PLAYING; i++) {
            step(100);
        }
        return player;
    }

    static ListView waitForHomeList(RingToneMelnodexActivity main) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 300 && list == null; i++) {
            step(100);
            list = homeList(main.getWindow().getDecorView());
        }
        assertNotNull("the home tab lists rings from the server", list);
        return list;
    }

    @Test
    public void splashLeadsToMainScreenWhoseHomeTabListsRings() throws Exception {
        RingToneMelnodexActivity main = startMain();
        ListView list = waitForHomeList(main);
        RingData first = (RingData) list.getItemAtPosition(0);
        assertEquals("Morning Bell", first.name);
    }

    @Test
    public void headersMusicAlbumButtonSaysWhatItOpens() throws Exception {
        TextView album = startMain().findViewById(R.id.tv_MusicAlbum);
        assertEquals("音乐相册", album.getText().toString());
        album.performClick();
        assertEquals(MusicAlbumActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappedRingPlaysAndThePlayBarShowsIt() throws Exception {
        RingToneMelnodexActivity main = startMain();
        ListView list = waitForHomeList(main);
        RingData ring = (RingData) list.getItemAtPosition(1);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        for (int i = 0; i < 300 && player.getPlayStatus() != PlayerService.STATUS_PLAYING; i++) {
            step(100);
        }
        assertEquals(ring.rid, player.getCurrentRing().rid);
        assertEquals(PlayerService.STATUS_PLAYING, player.getPlayStatus());
        // the main screen's own play bar (pages of its tabs have bars with the same ids)
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        View bar = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.play_controller) {
                bar = root.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextView songName = bar.findViewById(R.id.tv_play_controller_song_text);
        assertEquals(ring.name, songName.getText().toString());
    }

    @Test
    public void notificationExitStopsPlayback() throws Exception {
        RingToneMelnodexActivity main = startMain();
        ListView list = waitForHomeList(main);
        PlayerService player = playFirstRing(list);
        assertEquals(PlayerService.STATUS_PLAYING, player.getPlayStatus());
        // what the exit button of the player's notification sends
        app.sendBroadcast(new Intent(PlayerService.ACTION_EXIT_APP));
        step(500);
        assertTrue(main.isFinishing());
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        playerService.destroy();   // the system ends the stopped, unbound service
        assertNotEquals(PlayerService.STATUS_PLAYING, player.getPlayStatus());
    }

    @Test
    public void playbackPausedByALostAudioFocusGoesOnWhenItComesBack() throws Exception {
        RingToneMelnodexActivity main = startMain();
        ListView list = waitForHomeList(main);
        PlayerService player = playFirstRing(list);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(main.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);   // a call comes in
        assertEquals(PlayerService.STATUS_PAUSED, player.getPlayStatus());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);   // the call has ended
        assertEquals(PlayerService.STATUS_PLAYING, player.getPlayStatus());
        // a pause of the user's own stays through a loss and gain of the focus
        player.pause();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerService.STATUS_PAUSED, player.getPlayStatus());
    }
}
