package com.soldaren.ui.sheet.addring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The add-ring page opened to choose a ring (a room's song request): the ring comes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRingTest {

    @Before
    public void setUp() throws Exception {
        StubServer.startForApp().reset();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void aChosenRingIsHandedBackWithTheRoom() throws Exception {
        RingSheetInfo sheet = new RingSheetInfo();
        sheet.setSheetId(5001);
        sheet.setRoomId("room7");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddRingActivity.startForResult(host, sheet, 101);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        AddRingActivity add = Robolectric.buildActivity(AddRingActivity.class, started.intent).setup().get();

        add.findViewById(R.id.searchButton).performClick();
        waitFor("the search opens", () -> add.findViewById(R.id.searchEdit) != null);
        EditText search = add.findViewById(R.id.searchEdit);
        search.setText("Pixel Choir");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = (RecyclerView) add.findViewById(R.id.searchFragmentContain).findViewById(R.id.recyclerView);
        waitFor("the search lists rings", () -> found.getAdapter() != null && found.getAdapter().getItemCount() > 2);
        found.measure(0, 0);
        found.layout(0, 0, 1080, 1920);
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addButton).performClick();

        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        RingData chosen = result.getParcelableExtra("choose_ring");
        assertEquals("20007", chosen.rid);
        assertEquals("room7", result.getStringExtra("room_id"));
    }
}
