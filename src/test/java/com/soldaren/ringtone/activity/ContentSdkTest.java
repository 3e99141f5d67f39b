package com.soldaren.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bytedance.sdk.dp.act.DPDrawPlayActivity;
import com.bytedance.sdk.dp.proguard.model.DPConfig;
import com.soldaren.ringtone.R;
import com.soldaren.util.AdSdkManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentSdkTest {

    @Test
    public void drawPlayScreenOpensFromTheContentSdkLauncher() throws Exception {
        StartScreensTest.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // the app's start of the content SDK, as the small-video page makes it
        AdSdkManager.getInstance().init(app, success -> { });
        StartScreensTest.step(100);
        DPDrawPlayActivity.launchList(Collections.singletonList(new DPConfig(7L, 3, false)), "code", 0, null, null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DPDrawPlayActivity.class.getName(), next.getComponent().getClassName());
        DPDrawPlayActivity play = Robolectric.buildActivity(DPDrawPlayActivity.class, next).setup().get();
        assertFalse(play.isFinishing());
        assertNotNull(play.getSupportFragmentManager().findFragmentById(R.id.ttdp_draw_play_frame));
    }
}
