package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The older version's ring kind picker, started by its Intent. */
@RunWith(RobolectricTestRunner.class)
public class OldRingPickerTest {

    @Before
    public void setUp() {
        StartScreensTest.prepare();
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    @Test
    public void oldPickerListsTheHotRingsOfItsType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MyRingtoneSettingActivity.class).putExtra("type", 0);
        ActivityController<MyRingtoneSettingActivity> controller =
                Robolectric.buildActivity(MyRingtoneSettingActivity.class, intent).setup();
        MyRingtoneSettingActivity screen = controller.get();
        ViewPager pager = screen.findViewById(R.id.vp_myring_setting_pager);
        ListView hot = null;
        for (int i = 0; i < 100 && (hot == null || !(hot.getItemAtPosition(0) instanceof RingData)); i++) {
            step(100);
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (pager.getChildAt(c).getClass() == RingtoneListPage.class) {
                    hot = (ListView) ((RingtoneListPage) pager.getChildAt(c)).getChildAt(0);
                }
            }
        }
        assertEquals("来电铃声", ((TextView) screen.findViewById(R.id.header_text)).getText().toString());
        assertEquals("Morning Bell", ((RingData) hot.getItemAtPosition(0)).name);   // list 1 of the server
        controller.pause().stop().destroy();
    }
}
