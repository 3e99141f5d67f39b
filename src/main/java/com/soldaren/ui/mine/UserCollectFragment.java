package com.soldaren.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ring.user.CollectRingList;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.DDListFragment;

/**
 * The collections the user keeps ("collect_ring_list", on the phone), shown as a collection list;
 * a tap opens the collection, or in edit mode removes it.
 */
public class UserCollectFragment extends DDListFragment {

    private boolean editMode;

    public UserCollectFragment() {
        Bundle args = new Bundle();
        args.putString(ADAPTER_TYPE_KEY, COLLECT_LIST_ADAPTER_KEY);
        setArguments(args);
        setPlayList(DataManager.getRingListManager().getList("collect_ring_list"));
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        final AdapterView.OnItemClickListener open = listView.getOnItemClickListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                CollectRingList collects = (CollectRingList) DataManager.getRingListManager().getList("collect_ring_list");
                if (!editMode) {
                    open.onItemClick(parent, item, position, id);
                } else if (position >= 0 && position < collects.size()) {
                    collects.removeCollectAt(position);
                }
            }
        });
    }
}
