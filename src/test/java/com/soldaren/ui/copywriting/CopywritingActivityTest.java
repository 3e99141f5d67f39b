package com.soldaren.ui.copywriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.ringtone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CopywritingActivityTest {

    @Before
    public void setUp() {
        StubServer.startForApp();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void pageListsTheServersCopywritingRings() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopywritingActivity.class);
        CopywritingActivity activity = Robolectric.buildActivity(CopywritingActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 3; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> shown = new ArrayList<>();
        texts(list, shown);
        // list 117 holds three rings, and the footer follows them
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(shown.toString(), shown.contains("早安，愿你今天的每一刻都被温柔以待"));
        assertTrue(shown.toString(), shown.contains("有人在想你，记得接电话哦"));
        assertEquals(View.GONE, activity.findViewById(R.id.list_loading_view).getVisibility());
    }

    @Test
    public void aTurnedScreenShowsOneList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopywritingActivity.class);
        ActivityController<CopywritingActivity> controller = Robolectric.buildActivity(CopywritingActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        controller.recreate();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ViewGroup page = controller.get().findViewById(R.id.fragmentContain);
        assertEquals(1, page.getChildCount());
    }
}
