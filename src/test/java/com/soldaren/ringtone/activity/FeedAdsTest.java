package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.startMain;
import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static com.soldaren.ringtone.activity.StartScreensTest.waitForHomeList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.data.list.DataList;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.RingListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Feed ads in the ring lists, with ad SDKs that have no ad to give. */
@RunWith(RobolectricTestRunner.class)
public class FeedAdsTest {

    @Before
    public void setUp() {
        StartScreensTest.prepare();
    }

    @After
    public void tearDown() {
        StartScreensTest.endMain();
    }

    @Test
    public void homeListsAdSlotShowsTheAppsOwnPromotionAndTheRingsGoOn() throws Exception {
        ListView list = waitForHomeList(startMain());
        for (int i = 0; i < 100 && list.getCount() < 7; i++) {
            step(100);
        }
        ListAdapter adapter = list.getAdapter();
        // the config's feed ads start at the sixth row; no SDK delivered one
        View slot = adapter.getView(5, null, list);
        assertNotEquals(adapter.getItemViewType(4), adapter.getItemViewType(5));
        assertEquals("儿歌多多", ((TextView) slot.findViewById(R.id.title)).getText().toString());
        // the row after the slot shows the sixth ring
        View ringAfter = adapter.getView(6, null, list);
        String sixth = ((RingData) list.getItemAtPosition(5)).name;
        assertTrue(((TextView) ringAfter.findViewById(R.id.item_song_name)).getText().toString().contains(sixth));
    }

    @Test
    public void listOfAsManyRingsAsTheAdStartShowsItsLastRingAfterTheAdSlot() throws Exception {
        ListView list = waitForHomeList(startMain());
        for (int i = 0; i < 100 && list.getCount() < 7; i++) {
            step(100);
        }
        ListAdapter a = list.getAdapter();
        RingListAdapter adapter = (RingListAdapter) (a instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
        // six rings, the config's feed ads starting at the sixth row
        List<RingData> rings = new ArrayList<>();
        for (int row = 0; rings.size() < 6; row++) {
            if (list.getItemAtPosition(row) instanceof RingData) {
                rings.add((RingData) list.getItemAtPosition(row));
            }
        }
        DataList six = new DataList(ListType.LIST_TYPE.list_ring_normal, "six", true);
        six.addRings(rings);
        adapter.setRingList(six);
        // the slot is the sixth row, so the sixth ring comes after it
        assertEquals(7, adapter.getCount());
        View last = adapter.getView(6, null, list);
        assertTrue(((TextView) last.findViewById(R.id.item_song_name)).getText().toString().contains(rings.get(5).name));
    }
}
