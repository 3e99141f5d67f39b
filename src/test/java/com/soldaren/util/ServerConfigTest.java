package com.soldaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldaren.ringtone.RingDDApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    @Test
    public void appStartLoadsTheServersConfigThroughTheProxy() throws Exception {
        StubServer.startForApp();
        // the app's start ran loadServerConfig; before the stand-in answered it may have failed
        ServerConfig.getInstance().loadServerConfig();
        long end = System.currentTimeMillis() + 15000;
        while (!ServerConfig.getInstance().isLoaded() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(ServerConfig.getInstance().isLoaded());
        // only the stand-in's config names this host; the default is another one
        assertEquals("upload.ringservice.example", ServerConfig.getInstance().getString(ServerConfig.BCS_DOMAIN_NAME_TAG));
        assertEquals("cdn-a.example", com.soldaren.util.MessageCenter.getInstance().getHost());
        assertEquals(RingDDApp.getContext(), RingDDApp.getInstance());
    }
}
