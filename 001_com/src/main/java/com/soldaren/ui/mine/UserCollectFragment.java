package com.soldaren.ui.mine;

import android.os.Bundle;

import com.soldaren.core.data.DataManager;
import com.soldaren.ui.utils.DDListFragment;

/**
 * The collections the user keeps ("collect_ring_list", on the phone), shown as a collection list;
 * a tap opens the collection.
 */
public class UserCollectFragment extends DDListFragment {

    public UserCollectFragment() {
        Bundle args = new Bundle();
        args.putString(ADAPTER_TYPE_KEY, COLLECT_LIST_ADAPTER_KEY);
        setArguments(args);
        setPlayList(DataManager.getRingListManager().getList("collect_ring_list"));
    }
}
