// Stand-in for the Alimama MMU e-commerce SDK (not on Maven Central): the SDK's page system.
package com.telnenor.mobile.sdk.config.system;

import android.support.v4.app.Fragment;

import java.util.Map;

/** Finds the page for an item's detail; the stand-in serves no items, so there is none. */
public class ApfSystem {
    public Fragment findFragment(Map<String, Object> params) {
        return null;
    }
}
