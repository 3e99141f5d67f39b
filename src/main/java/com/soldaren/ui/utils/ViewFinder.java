package com.soldaren.ui.utils;

import android.util.SparseArray;
import android.view.View;

import com.soldaren.ringtone.R;

/**
 * Finds the child views of a list row. Each row keeps the views found in it, so a recycled row
 * finds each child only once.
 */
public class ViewFinder {

    /**
     * The child of row with that id, or null if the row has none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View row, int id) {
        Object tag = row.getTag(R.id.view_finder_cache);
        SparseArray<View> views;
        if (tag instanceof SparseArray) {
            views = (SparseArray<View>) tag;
        } else {
            views = new SparseArray<>();
            row.setTag(R.id.view_finder_cache, views);
        }
        View child = views.get(id);
        if (child == null) {
            child = row.findViewById(id);
            if (child != null) {
                views.put(id, child);
            }
        }
        return (T) child;
    }

    /** find. */
    public static <T extends View> T get(View row, int id) {
        return find(row, id);
    }
}
