package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Another name of com.soldaren.ringtone.util.widget.IndexListView (the list with an A-Z index
 * bar); the work is that class's.
 */
public class IndexListView extends com.soldaren.ringtone.util.widget.IndexListView {
    public IndexListView(Context context) {
        super(context);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
