package com.umeng.umzid.pro;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/** Another name of CommonNavigator (the tab navigator); the work is CommonNavigator's. */
public class d51 extends CommonNavigator {
    public d51(Context context) {
        super(context);
    }
}
