package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.StartScreensTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.view.View;
import android.widget.TextView;

import com.soldaren.callshow.service.CallShowService;
import com.soldaren.core.incallui.InCallActivity;
import com.soldaren.core.incallui.InCallServiceImpl;
import com.soldaren.ringtone.R;

import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCall;
import org.robolectric.util.ReflectionHelpers;

/** The app as the phone's dialer: the system binds its in-call service for each call. */
@RunWith(RobolectricTestRunner.class)
public class InCallTest {

    private Application app;
    private ServiceController<InCallServiceImpl> service;

    @Before
    public void setUp() {
        StartScreensTest.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        StartScreensTest.endMain();
    }

    @Test
    public void aRingingCallWakesTheCallShowAndShowsTheInCallScreenUntilItEnds() throws Exception {
        // the services the app started on its own before the call
        while (shadowOf(app).getNextStartedService() != null) {
        }
        service = Robolectric.buildService(InCallServiceImpl.class).create();
        step(100);
        Intent wake = shadowOf(app).getNextStartedService();
        assertNotNull("the in-call service's start wakes the call show", wake);
        assertEquals(CallShowService.class.getName(), wake.getComponent().getClassName());

        service.get().onBind(new Intent("android.telecom.InCallService"));
        Call call = ReflectionHelpers.callConstructor(Call.class);
        // what the system's constructor sets up, which the shadow's constructor leaves out
        ReflectionHelpers.setField(call, "mCallbackRecords", new CopyOnWriteArrayList<>());
        ShadowCall ringing = Shadow.extract(call);
        ringing.setState(Call.STATE_RINGING);
        ringing.setDetails(CallDetailsBuilder.newBuilder().setState(Call.STATE_RINGING)
                .setHandle(Uri.parse("tel:13800138000")).build());
        service.get().onCallAdded(call);
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), show.getComponent().getClassName());
        InCallActivity screen = Robolectric.buildActivity(InCallActivity.class, show).setup().get();
        assertEquals("13800138000", ((TextView) screen.findViewById(R.id.in_call_number)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.in_call_answer).getVisibility());

        ringing.setState(Call.STATE_DISCONNECTED);
        service.get().onCallRemoved(call);
        assertTrue("the screen closes with the last call", screen.isFinishing());
    }
}
