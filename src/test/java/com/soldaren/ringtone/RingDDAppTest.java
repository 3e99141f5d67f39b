package com.soldaren.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingDDAppTest {

    @Test
    public void manifestApplicationStartsAndSharesOneStore() {
        // the manifest's Application ran onCreate: its static API answers with it
        assertSame(RuntimeEnvironment.getApplication(), RingDDApp.getInstance());
        assertSame(RingDDApp.getInstance(), RingDDApp.getContext());

        Object list = new Object();
        RingDDApp.getInstance().putCache("video_list", list);
        assertSame(list, RingDDApp.getInstance().getData("video_list"));

        RingDDApp.getDataManager().put("upload_lyric_commentdata", "comment");
        assertEquals("comment", RingDDApp.getSharedData().getExtra("upload_lyric_commentdata"));
    }
}
