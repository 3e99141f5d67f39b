package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.soldaren.base.bean.DDList;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.player.PlayerService;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.PlayerManager;

/**
 * The older version's ring list page: a plain View for a View pager, showing one list through the
 * program's list rows (RingListAdapter here). It loads the list's first page when it gets the
 * list, shows it when the list tells OBSERVER_LIST_DATA, and plays a tapped row. The fragment form
 * of the same page is DDListFragment.
 */
public class RingtoneListPage extends FrameLayout {
    private final ListView listView;
    private final BaseListAdapter adapter;
    private DDList list;

    private final ListDataObserver dataObserver = new ListDataObserver() {
        @Override
        public void onDataUpdate(DDList retList, int result) {
            if (list == null || !retList.getListId().equals(list.getListId())) {
                return;
            }
            if (result == 0 || result == 5) {
                adapter.setContentState(BaseListAdapter.ListContentState.LIST_CONTENT);
            } else if (result == 1) {
                adapter.setContentState(BaseListAdapter.ListContentState.LIST_FAILED);
            }
        }
    };

    /**
     * The flags and the handler are the older home page's (an area list posts
     * HomepageScene.MSG_REFRESH_AREA after the user picks an area); this page has no area button,
     * so it keeps none of them.
     */
    public RingtoneListPage(Activity activity, boolean flag, boolean isAreaList, Handler handler) {
        this(activity, new RingListAdapter(activity));
    }

    public RingtoneListPage(Activity activity, boolean flag, boolean isAreaList) {
        this(activity, new RingListAdapter(activity));
    }

    protected RingtoneListPage(Activity activity, BaseListAdapter listAdapter) {
        super(activity);
        adapter = listAdapter;
        listView = new ListView(activity);
        addView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayerService service = PlayerManager.getInstance().getPlayerService();
                if (list != null && id >= 0 && service != null) {
                    service.playList(list, (int) id);
                }
            }
        });
    }

    /** Shows the list; an empty one shows the loading row and fetches its first page. */
    public void setList(DDList ringList) {
        list = ringList;
        adapter.setList(ringList);
        listView.setAdapter(adapter);
        if (ringList == null) {
            return;
        }
        if (ringList.size() == 0) {
            adapter.setContentState(BaseListAdapter.ListContentState.LIST_LOADING);
            if (!ringList.isRetrieving()) {
                ringList.retrieveData();
            }
        } else {
            adapter.setContentState(BaseListAdapter.ListContentState.LIST_CONTENT);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        adapter.init();
        ObserverCenter.getInstance().addObserver(ObserverType.OBSERVER_LIST_DATA, dataObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        ObserverCenter.getInstance().removeObserver(ObserverType.OBSERVER_LIST_DATA, dataObserver);
        adapter.release();
        super.onDetachedFromWindow();
    }
}
