package com.soldaren.data.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.UserDataParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RingDataListTest {

    private final List<Integer> results = new ArrayList<>();
    private final ListDataObserver observer = new ListDataObserver() {
        @Override
        public void onDataUpdate(DDList list, int result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() {
        StubServer.startForApp();
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_LIST_DATA, observer);
    }

    @After
    public void tearDown() {
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_LIST_DATA, observer);
    }

    private void retrieve(DDList list, int expectedUpdates) throws InterruptedException {
        list.retrieveData();
        long end = System.currentTimeMillis() + 15000;
        while (results.size() < expectedUpdates && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(expectedUpdates, results.size());
    }

    @Test
    public void pagesComeInOrderUntilNoMore() throws Exception {
        DataList list = new DataList(ListType.LIST_TYPE.list_ring_normal, "1", false);
        retrieve(list, 1);
        assertEquals(0, (int) results.get(0));
        assertEquals(DataList.PAGE_SIZE, list.size());
        assertTrue(list.hasMoreData());

        retrieve(list, 2);
        assertEquals(0, (int) results.get(1));
        assertFalse(list.hasMoreData());

        // the two pages hold the whole list in the server's order
        ListContent<RingData> whole = UserDataParser.parseListContent(new ByteArrayInputStream(
                RingHttpRequest.getRingList("&listid=1&page=0&pagesize=1000").getBytes(StandardCharsets.UTF_8)));
        assertEquals(whole.data.size(), list.size());
        for (int i = 0; i < list.size(); i++) {
            assertEquals(whole.data.get(i).rid, list.get(i).rid);
        }

        retrieve(list, 3);
        assertEquals(3, (int) results.get(2));
    }

    @Test
    public void serverErrorReachesTheFailurePath() throws Exception {
        DataList list = new DataList(ListType.LIST_TYPE.list_ring_normal, "no-such-list", false);
        retrieve(list, 1);
        assertEquals(1, (int) results.get(0));
        assertEquals(0, list.size());
        assertFalse(list.isRetrieving());
    }

    @Test
    public void reloadWhileAPageIsOnItsWayStartsAgainFromTheFirstPage() throws Exception {
        final CountDownLatch reloaded = new CountDownLatch(1);
        PagedList<String> list = new PagedList<String>(ListType.LIST_TYPE.list_ring_normal, "paged") {
            @Override
            protected String request(int page) {
                try {
                    if (page == 1) reloaded.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "page" + page;
            }

            @Override
            protected ListContent<String> parse(String answer) {
                ListContent<String> content = new ListContent<>();
                content.data.add(answer);
                content.hasMore = true;
                return content;
            }
        };
        retrieve(list, 1);
        list.retrieveData();
        list.reloadData();
        reloaded.countDown();
        long end = System.currentTimeMillis() + 15000;
        while ((results.size() < 2 || list.isRetrieving()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, list.size());
        assertEquals("page0", list.get(0));
    }
}
