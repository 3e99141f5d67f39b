// Stand-in for the Kuaishou content SDK (not served): the vertical pager of the home feed's videos.
package com.kwad.sdk.contentalliance.home.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SlidePlayViewPager extends ViewPager {

    public SlidePlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
