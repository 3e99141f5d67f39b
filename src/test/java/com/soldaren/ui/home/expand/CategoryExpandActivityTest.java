package com.soldaren.ui.home.expand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.soldaren.base.bean.TopListData;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryExpandActivityTest {

    private static List<Integer> loadTopListIds() throws InterruptedException {
        DataManager.getInstance().loadTopList();
        Thread.sleep(300);
        for (int i = 0; i < 100 && !DataManager.getInstance().isTopListReady(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        List<Integer> ids = new ArrayList<>();
        for (TopListData data : DataManager.getInstance().getTopList()) {
            ids.add(data.id);
        }
        return ids;
    }

    @Test
    public void aDraggedTabKeepsItsNewPlaceAndThePickedTabIsReturned() throws Exception {
        StubServer.startForApp();
        assertEquals(24, (int) loadTopListIds().get(5));
        CategoryExpandActivity page = Robolectric.buildActivity(CategoryExpandActivity.class).setup().get();
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // a drag hands its moves to the page's touch callback: tab 6 (list 24) onto tab 8, the last
        Field drag = CategoryExpandActivity.class.getDeclaredField("dragCallback");
        drag.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) drag.get(page);
        assertEquals("a pinned tab does not move", 0,
                callback.getMovementFlags(grid, grid.findViewHolderForAdapterPosition(1)));
        callback.onMove(grid, grid.findViewHolderForAdapterPosition(6), grid.findViewHolderForAdapterPosition(7));
        callback.onMove(grid, grid.findViewHolderForAdapterPosition(7), grid.findViewHolderForAdapterPosition(8));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        TopListData picked = result.getParcelableExtra(CategoryExpandActivity.RESULT_DATA_SELECT_TOPDATA);
        assertEquals(2, picked.id);
        assertTrue(result.getBooleanExtra(CategoryExpandActivity.RESULT_DATA_SELECT_CHANGE, false));

        // the home tab's next load shows the saved order
        List<Integer> ids = loadTopListIds();
        assertEquals(24, (int) ids.get(ids.size() - 1));
        assertEquals(1, (int) ids.get(0));
    }
}
