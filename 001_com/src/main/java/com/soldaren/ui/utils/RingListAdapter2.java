package com.soldaren.ui.utils;

import android.content.Context;

/** Another name of RingListAdapter (the ring list rows); the work is RingListAdapter's. */
public class RingListAdapter2 extends RingListAdapter {
    public RingListAdapter2(Context context) {
        super(context);
    }
}
