package com.soldaren.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line text that keeps scrolling (marquee) even when it does not have the focus. */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
