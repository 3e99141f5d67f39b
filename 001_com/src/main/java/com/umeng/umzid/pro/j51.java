package com.umeng.umzid.pro;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/** Another name of LinePagerIndicator; the work is LinePagerIndicator's. */
public class j51 extends LinePagerIndicator implements g51 {
    public j51(Context context) {
        super(context);
    }
}
