package com.soldaren.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldaren.base.bean.TopListData;
import com.soldaren.core.callback.TopListObserver;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.R;
import com.soldaren.ui.user.RingListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's category tab: the server's ring lists by name; a tap opens that list's rings.
 */
public class CategoryFrag extends Fragment {

    private ArrayAdapter<String> adapter;
    private final List<TopListData> categories = new ArrayList<>();

    private final TopListObserver topListObserver = new TopListObserver() {
        @Override
        public void onTopListLoaded(int result) {
            showCategories();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        ListView listView = view.findViewById(R.id.category_list);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TopListData data = categories.get(position);
                Intent intent = new Intent(getActivity(), RingListActivity.class);
                intent.putExtra("list_id", String.valueOf(data.id));
                intent.putExtra("title", data.name);
                startActivity(intent);
            }
        });
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_TOP_LIST, topListObserver);
        if (DataManager.getInstance().isTopListReady()) {
            showCategories();
        } else {
            DataManager.getInstance().loadTopList();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_TOP_LIST, topListObserver);
    }

    /** The lists of type "list", which RingListActivity can show. */
    private void showCategories() {
        categories.clear();
        adapter.clear();
        if (DataManager.getInstance().isTopListReady()) {
            for (TopListData data : DataManager.getInstance().getTopList()) {
                if (TopListData.list_type.equals(data.type)) {
                    categories.add(data);
                    adapter.add(data.name);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
