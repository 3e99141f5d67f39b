package com.soldaren.data.list;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.ListDataObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain local list of rings under a list id, filled by the code that makes it (the player puts
 * a single ring in one). Nothing is fetched from a server: a request for data only tells the
 * OBSERVER_LIST_DATA observers what the list already holds (result codes in ListDataObserver).
 */
public class SimpleRingList implements DDList {

    private final String listId;
    private final List<RingData> rings = new ArrayList<>();

    public SimpleRingList(String listId) {
        this.listId = listId;
    }

    public void addRing(RingData ring) {
        rings.add(ring);
    }

    @Override
    public RingData get(int pos) {
        return pos >= 0 && pos < rings.size() ? rings.get(pos) : null;
    }

    @Override
    public int size() {
        return rings.size();
    }

    @Override
    public void del(int pos) {
        rings.remove(pos);
    }

    @Override
    public String getListId() {
        return listId;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_ring_normal;
    }

    @Override
    public String getBaseURL() {
        return "";
    }

    @Override
    public boolean isRetrieving() {
        return false;
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    /** There is no next page: tells 3 (no more data). */
    @Override
    public void retrieveData() {
        notifyUpdate(3);
    }

    /** Tells 5 (refreshed) with the rings the list holds. */
    @Override
    public void refreshData() {
        notifyUpdate(5);
    }

    /** Tells 0 (first page shown) with the rings the list holds. */
    @Override
    public void reloadData() {
        notifyUpdate(0);
    }

    private void notifyUpdate(final int result) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                new ObserverCenter.ObserverCallback<ListDataObserver>() {
                    @Override
                    public void call() {
                        observer.onDataUpdate(SimpleRingList.this, result);
                    }
                });
    }
}
