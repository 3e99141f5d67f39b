package com.soldaren.ui.utils;

import android.app.Activity;

/** Another name of SearchAdBanner; the work is SearchAdBanner's. */
public class SearchAdHelper extends SearchAdBanner {
    public SearchAdHelper(Activity activity) {
        super(activity);
    }
}
