// Stand-in for the Alimama MMU e-commerce SDK (not on Maven Central): the SDK's entry.
package com.telnenor.mobile.sdk;

import android.content.Context;

import com.telnenor.mobile.sdk.config.ContainerProperties;

/** The e-commerce SDK: its start, its account service and the item list it shows in a container. */
public interface MmuSDK {
    void init(Context context);

    void accountServiceInit(Context context);

    void attach(ContainerProperties properties);
}
