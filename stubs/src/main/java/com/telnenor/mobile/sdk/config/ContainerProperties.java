// Stand-in for the Alimama MMU e-commerce SDK (not on Maven Central): where an item list shows.
package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

/** The activity, the ad slot and the container an item list is attached to. */
public class ContainerProperties {
    final Activity activity;
    final String slotId;
    final ViewGroup container;

    public ContainerProperties(Activity activity, String slotId, ViewGroup container) {
        this.activity = activity;
        this.slotId = slotId;
        this.container = container;
    }
}
