package com.soldaren.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.callback.TopListObserver;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void topListsLoadFromTheServerAndAreAnnounced() throws Exception {
        StubServer.startForApp();
        final List<Integer> results = new ArrayList<>();
        TopListObserver observer = new TopListObserver() {
            @Override
            public void onTopListLoaded(int result) {
                results.add(result);
            }
        };
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_TOP_LIST, observer);
        DataManager.getInstance().loadTopList();
        long end = System.currentTimeMillis() + 15000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_TOP_LIST, observer);
        assertEquals(1, (int) results.get(0));
        assertTrue(DataManager.getInstance().isTopListReady());
        assertEquals(1, DataManager.getInstance().getTopList().get(0).id);
    }

    @Test
    public void signedInUserIsKeptInThePreferencesThatRequestsRead() {
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setUserName("tester");
        user.setLoginStatus(1);
        user.setVipType(2);
        DataManager.getUserInfoMgr().saveUserInfo(user);

        // requests and the splash read these keys directly
        assertEquals("1001", PrefsUtils.getString(RingDDApp.getContext(), "user_uid", ""));
        assertEquals(1, PrefsUtils.getInt(RingDDApp.getContext(), "user_loginStatus", 0));
        assertEquals(2, PrefsUtils.getInt(RingDDApp.getContext(), "user_vip_type", 0));
        assertTrue(DataManager.getInstance().isLogin());
        assertTrue(DataManager.getUserCenter().isVip());
    }
}
