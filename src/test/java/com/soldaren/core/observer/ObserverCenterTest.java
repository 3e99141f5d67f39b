package com.soldaren.core.observer;

import static org.junit.Assert.assertEquals;

import com.soldaren.core.observers.AppListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ObserverCenterTest {

    private final List<String> exits = new ArrayList<>();

    private AppListener listener(final String name) {
        return new AppListener() {
            @Override
            public void onAppExit() {
                exits.add(name);
            }
        };
    }

    @Test
    public void deliversToAttachedObserversOnly() {
        AppListener kept = listener("kept");
        AppListener gone = listener("gone");
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_APP, kept);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_APP, gone);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_APP, gone);

        // RingDDApp.exitApp notifies every app observer, on the main thread after the caller
        com.soldaren.ringtone.RingDDApp.exitApp();
        assertEquals(0, exits.size());
        ShadowLooper.idleMainLooper();
        assertEquals(1, exits.size());
        assertEquals("kept", exits.get(0));

        // the synchronous form arrives at once
        ObserverCenter.getInstance().notifySync(ObserverType.OBSERVER_APP,
                new ObserverCenter.ObserverCallback<AppListener>() {
                    @Override
                    public void call() {
                        observer.onAppExit();
                    }
                });
        assertEquals(2, exits.size());
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_APP, kept);
    }
}
