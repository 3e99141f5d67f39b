/*
 * Hosts the ring-setting flow in one container: it first shows RingSettingFragment, and when a
 * type comes back through onChangeRing it sets the header title and swaps in a ChangeRingFragment
 * for that type. The destroyed flag, set in onDestroy, makes that callback do nothing once the
 * activity is gone.
 */
package com.soldaren.ui.mine.changering;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;

public class CurrentRingSettingActivity extends BaseFragmentActivity implements RingSettingFragment.RingSettingListener {
    private TextView titleView;
    private ImageButton backButton;
    /**
     * Set in onDestroy so a late onSettingTypeSelected callback neither touches views nor commits
     * fragments.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_ring);
        StatusBarUtil.setColor(this,  getResources().getColor(R.color.bkg_green), 0);
        destroyed = false;
        titleView = (TextView) findViewById(R.id.header_title);
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On recreation the fragment manager restores its own fragments and back stack, including
        // any pushed ChangeRingFragment, so adding a new RingSettingFragment here would replace
        // the restored screen.
        if (savedInstanceState != null) {
            return;
        }

        RingSettingFragment fragment = new RingSettingFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This first replace is not put on the back stack, so Back from RingSettingFragment closes
        // the activity.
        fragmentTransaction.replace(R.id.frag, fragment);
        // commitAllowingStateLoss avoids the exception a plain commit throws after state has been
        // saved. The transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onChangeRing(int type) {
        // Ends the call before the title view is touched or a transaction starts on a finished
        // activity.
        if (destroyed) {
            return;
        }

        // A type outside 0 to 3 leaves the header title unchanged but still opens
        // ChangeRingFragment, whose own switch fills no lists for it.
        switch(type) {
            case 0:
                titleView.setText(R.string.set_ringtone);
                break;

            case 1:
                titleView.setText(R.string.set_notification);
                break;

            case 2:
                titleView.setText(R.string.set_alarm);
                break;

            case 3:
                titleView.setText(R.string.set_coloring);
                break;
        }

        ChangeRingFragment changeRingFragment = new ChangeRingFragment();
        Bundle data = new Bundle();
        // The key must match the getInt("type", 0) read in ChangeRingFragment.onCreateView, where
        // a missing value falls back to 0.
        data.putInt("type", type);
        changeRingFragment.setArguments(data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frag, changeRingFragment);
        // Adding to the back stack lets Back return to RingSettingFragment instead of closing the
        // activity.
        fragmentTransaction.addToBackStack("changering");
        fragmentTransaction.commitAllowingStateLoss();
	}
}
