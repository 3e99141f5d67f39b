package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.soldaren.charge.DuoChargeService;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.charge.ChargeRingtoneActivity;
import com.soldaren.ui.charge.MyChargeRingtoneActivity;
import com.soldaren.util.PlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Charge sounds: one is chosen from the charge list and plays when the power is connected. */
@RunWith(RobolectricTestRunner.class)
public class ChargeSoundTest {
    private Application app;
    /** What the players were handed, in order. */
    private final List<DataSource> sources = new ArrayList<>();

    @Before
    public void setUp() {
        StartScreensTest.prepare();
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(30000, 0);
        });
        // the host creates the downloader's service when a download binds it
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    /** From the charge list: the first ring, set for power-connected; its downloaded file. */
    private File chooseConnectSound(ChargeRingtoneActivity page) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getCount() < 3); i++) {
            step(100);
            list = page.findViewById(R.id.list_view);
        }
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        for (int i = 0; i < 300 && player.getPlayStatus() != PlayerService.STATUS_PLAYING; i++) {
            step(100);
        }
        View charge = list.getChildAt(row).findViewById(R.id.ring_item_button8);
        assertEquals(View.VISIBLE, charge.getVisibility());
        ShadowToast.reset();
        charge.performClick();
        Dialog events = ShadowDialog.getLatestDialog();
        ((CheckBox) events.findViewById(R.id.unconnected)).setChecked(false);   // power-connected alone
        ((CheckBox) events.findViewById(R.id.battery_ok)).setChecked(false);
        ((CheckBox) events.findViewById(R.id.battery_low)).setChecked(false);
        events.findViewById(R.id.okButton).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            step(100);   // the sound downloads
        }
        assertEquals("充电提示音设置成功，最长播放15秒", ShadowToast.getTextOfLatestToast());
        File[] chosen = app.getExternalFilesDir(Environment.DIRECTORY_RINGTONES).listFiles();
        assertEquals(1, chosen.length);
        return chosen[0];
    }

    private ChargeRingtoneActivity chargePage() throws InterruptedException {
        StartScreensTest.startMain();
        // the app binds the charge service as it starts; the host creates it
        Intent charging = null;
        for (Intent bound : shadowOf(app).getAllStartedServices()) {
            if (DuoChargeService.class.getName().equals(bound.getComponent().getClassName())) {
                charging = bound;
            }
        }
        Robolectric.buildService(DuoChargeService.class, charging).create();
        return Robolectric.buildActivity(ChargeRingtoneActivity.class,
                new Intent(app, ChargeRingtoneActivity.class)).setup().get();
    }

    private List<DataSource> powerConnected() throws InterruptedException {
        sources.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        step(500);
        return sources;
    }

    @Test
    public void chosenConnectSoundPlaysOnPowerWhileItsSwitchesAreOn() throws Exception {
        ChargeRingtoneActivity page = chargePage();
        File chosen = chooseConnectSound(page);
        String name = PlayerManager.getInstance().getPlayerService().getCurrentRing().name;
        List<DataSource> sound = Collections.singletonList(DataSource.toDataSource(chosen.getPath()));
        assertTrue(((Switch) page.findViewById(R.id.switchButton)).isChecked());
        assertEquals(sound, powerConnected());

        // the page of the events (from the charge tag's list): preview, and one event off
        MyChargeRingtoneActivity mine = Robolectric.buildActivity(MyChargeRingtoneActivity.class,
                new Intent(app, MyChargeRingtoneActivity.class)).setup().get();
        Switch connect = mine.findViewById(R.id.connectSwitch);
        assertTrue(connect.isChecked());
        assertFalse(((Switch) mine.findViewById(R.id.unconnectSwitch)).isChecked());
        sources.clear();
        assertEquals(name, ((TextView) mine.findViewById(R.id.connectRingName)).getText().toString());
        mine.findViewById(R.id.connectButton).performClick();
        assertEquals(sound, sources);
        step(300);
        List<String> state = new java.util.ArrayList<>();
        StartScreensTest.texts(mine.findViewById(R.id.connectState), state);
        assertEquals(Collections.singletonList("播放中"), state);
        connect.performClick();
        assertTrue(powerConnected().isEmpty());
        connect.performClick();
        assertEquals(sound, powerConnected());

        page.findViewById(R.id.switchButton).performClick();   // 充电音关闭
        assertTrue(powerConnected().isEmpty());
    }
}
