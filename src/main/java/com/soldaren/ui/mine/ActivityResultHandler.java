package com.soldaren.ui.mine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Hands a page's activity results on to its fragments: their lists start screens through the
 * activity, so those results arrive at the activity. Results of screens a fragment started
 * itself (request codes the support library tagged with the fragment) already reach it and are
 * not handed on again.
 */
public class ActivityResultHandler {

    private final FragmentActivity activity;

    public ActivityResultHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
