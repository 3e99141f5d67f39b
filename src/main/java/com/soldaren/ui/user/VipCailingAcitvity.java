/*
 * Shows a list of recommended ringtones in the fragment declared in the layout, fed by a DataList
 * of the recommend list type, and stops any playback still running when the activity is destroyed.
 */
package com.soldaren.ui.user;

import android.os.Bundle;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.data.list.DataList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.PlayerManager;

/**
 * VIP彩铃界面的activity
 */
public class VipCailingAcitvity extends BaseFragmentActivity {

    private DDListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_cailing);

        listFragment = (DDListFragment) getSupportFragmentManager().findFragmentById(R.id.vipcaiing_frag);
        RingListAdapter adapter = new RingListAdapter(this);
        listFragment.setAdapter(adapter);
        // The list type and the "21" argument choose which server list the fragment loads; the
        // adapter must already be set on the fragment before the list is handed over.
        DataList ddlist = new DataList(ListType.LIST_TYPE.list_ring_recommon, "21", false, "");
        listFragment.setPlayList(ddlist);

        findViewById(R.id.back).setOnClickListener(new VipCailingBackListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player service can be null, so playback is stopped only when a service exists.
        PlayerService ps = PlayerManager.getInstance().getPlayerService();
        if (ps != null) {
            ps.stopPlay();
        }
    }
}
