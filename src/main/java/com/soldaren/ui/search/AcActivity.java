/*
 * Shows a screen with a back button that finishes the activity, and places a RoomsEntryFragment
 * into the aichang_layout container during onCreate.
 */
package com.soldaren.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.symetix.aichang.entry.RoomsEntryFragment;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;

public class AcActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("search_ad", "Acactivity onCreate");
        View v = null;

        setContentView(R.layout.activity_aichang);
        v = findViewById(R.id.backButton);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Fragment fragment = RoomsEntryFragment.newInstance(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.aichang_layout, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss does not throw if state has already been saved.
        // executePendingTransactions then runs the replace at once instead of on a later main-loop
        // pass, so the fragment is attached before onCreate returns.
        fragmentTransaction.commitAllowingStateLoss();
        fragment.getFragmentManager().executePendingTransactions();
    }
}
