package com.soldaren.player;

import static org.junit.Assert.assertEquals;

import com.soldaren.base.bean.RingData;
import com.soldaren.data.list.SimpleRingList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private static RingData ring(String rid) {
        RingData ring = new RingData();
        ring.rid = rid;
        ring.name = "ring " + rid;
        ring.setMp3URL("/ringres/" + rid + ".mp3");
        ring.setMp3Bitrate(128);
        return ring;
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() {
        StubServer.startForApp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
        SimpleRingList list = new SimpleRingList("test_list");
        list.addRing(ring("20001"));
        list.addRing(ring("20002"));
        list.addRing(ring("20003"));

        player.setPlayMode(PlayerService.PlayMode.circle);
        player.playList(list, 2);
        ShadowLooper.idleMainLooper();
        player.playNext(true);
        assertEquals("circle wraps forward", 0, player.getCurrentIndex());
        player.playPrevious();
        assertEquals("circle wraps back", 2, player.getCurrentIndex());

        player.setPlayMode(PlayerService.PlayMode.one_circle);
        player.playNext(true);
        assertEquals("one_circle keeps the ring", 2, player.getCurrentIndex());
        assertEquals("20003", player.getCurrentRing().rid);
    }
}
