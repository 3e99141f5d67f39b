// Stand-in for the Kuaishou content SDK (not served): the view of the current trend (hot topic).
package com.kwad.sdk.contentalliance.trends.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TrendView extends LinearLayout {

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
