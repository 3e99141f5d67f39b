package app.ring.user;

import static org.junit.Assert.assertEquals;

import com.soldaren.base.bean.RingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayHistoryRingListTest {

    private static RingData ring(int i) {
        RingData ring = new RingData();
        ring.rid = String.valueOf(i);
        ring.name = "ring " + i;
        return ring;
    }

    @Test
    public void keepsTheLast200PlaysNewestFirstAndARingOnce() {
        PlayHistoryRingList history = new PlayHistoryRingList();
        for (int i = 0; i < 202; i++) {
            history.addRing(ring(i));
        }
        history.addRing(ring(5));
        assertEquals(200, history.size());
        assertEquals("a ring played again moves to the front", "5", history.get(0).rid);
        assertEquals("201", history.get(1).rid);
        assertEquals("the two oldest plays went", "2", history.get(199).rid);
    }
}
