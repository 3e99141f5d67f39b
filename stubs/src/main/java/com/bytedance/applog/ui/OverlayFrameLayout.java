// Stand-in for the AppLog analytics SDK (not served): the base of its overlay windows.
package com.bytedance.applog.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class OverlayFrameLayout extends FrameLayout {

    public OverlayFrameLayout(Context context) {
        super(context);
    }
}
