package com.soldaren.ui.utils;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support fragments (the main page, chat and list pages, and the
 * sliding pages through SlidingActivity).
 */
public class BaseFragmentActivity extends FragmentActivity {
    /** Log tag of the running screen: its class's simple name. */
    protected final String TAG = getClass().getSimpleName();
}
