/*
 * Frame layout with no behavior of its own; its three constructors only pass the context,
 * attributes and default style attribute on to FrameLayout.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HotListHeadView extends FrameLayout {

    public HotListHeadView(@NonNull Context context) {
        super(context, null);
    }

    public HotListHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public HotListHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
