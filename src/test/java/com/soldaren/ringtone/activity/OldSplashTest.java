package com.soldaren.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older version's splash screen, started by its Intent. */
@RunWith(RobolectricTestRunner.class)
public class OldSplashTest {

    @Before
    public void setUp() {
        StartScreensTest.prepare();
    }

    @Test
    public void oldSplashLeadsToTheMainScreenWithItsLaunchType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, SplashScreenActivity.class).putExtra("launch_type", "push");
        Robolectric.buildActivity(SplashScreenActivity.class, start).setup();
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            StartScreensTest.step(500);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the old splash opens the main screen", next);
        assertEquals(RingToneMelnodexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("push", next.getStringExtra("launch_type"));
    }
}
