package com.soldaren.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * Not a test: the start command (README). Starts the stand-in server, launches the manifest's
 * LAUNCHER activity, follows it to the screen it opens, waits for the home tab's list and prints
 * what the screen shows. Its name matches no surefire include, so `mvn test` skips it; run it with
 * `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.startForApp();
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        // a phone with its shared storage mounted
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // the host creates the player service when the main screen binds it; Robolectric needs
        // the service handed in, and media files of any source to "play" for 30 s
        Service player = Robolectric.buildService(Class.forName("com.soldaren.player.PlayerService")
                .asSubclass(Service.class)).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, player.getClass()), player.onBind(new Intent()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + splash.getClass().getName());

        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            idle(500);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("The splash opened no other screen.");
            print(splash.getWindow().getDecorView());
            return;
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("Then " + main.getClass().getName());
        // the home tab loads its lists from the stand-in server in the background
        idle(6000);
        print(main.getWindow().getDecorView());
        ListView home = homeList(main.getWindow().getDecorView());
        if (home != null) {
            System.out.println("The home tab's list (" + home.getCount() + " rings):");
            for (int i = 0; i < home.getCount(); i++) {
                Object item = home.getItemAtPosition(i);
                if (item instanceof com.soldaren.base.bean.RingData) {
                    com.soldaren.base.bean.RingData ring = (com.soldaren.base.bean.RingData) item;
                    System.out.println("  " + (i + 1) + ". " + ring.name + " - " + ring.artist);
                }
            }
        }
    }

    /** The first ring list that has items: the home tab's first list. */
    private static ListView homeList(View view) {
        if (view instanceof ListView && ((ListView) view).getCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = homeList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
