package com.soldaren.data.list;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The paging of the lists that are not ring lists (comments, users, artists, collections, feeds,
 * letters): a subclass asks the server for a page and reads its answer; this fetches pages off
 * the main thread and tells each change to the OBSERVER_LIST_DATA observers on the main thread,
 * with the result codes of ListDataObserver.
 */
public abstract class PagedList<T> implements DDList {

    private static final String TAG = "PagedList";
    public static final int PAGE_SIZE = 25;

    protected final ListType.LIST_TYPE listType;
    protected final String listId;
    protected final ArrayList<T> items = new ArrayList<>();
    protected int pageSize = PAGE_SIZE;

    private int nextPage;
    private boolean hasMore = true;
    private volatile boolean retrieving;
    private int generation;

    protected PagedList(ListType.LIST_TYPE listType, String listId) {
        this.listType = listType;
        this.listId = listId;
    }

    /** The server's answer for one page, or "" when there was none. Runs off the main thread. */
    protected abstract String request(int page);

    /** The items of an answer, or null when it is not one. */
    protected abstract ListContent<T> parse(String answer);

    @Override
    public T get(int pos) {
        return pos >= 0 && pos < items.size() ? items.get(pos) : null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void del(int pos) {
        if (pos >= 0 && pos < items.size()) {
            items.remove(pos);
        }
    }

    @Override
    public String getListId() {
        return listId;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return listType;
    }

    @Override
    public String getBaseURL() {
        return "";
    }

    @Override
    public boolean isRetrieving() {
        return retrieving;
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    /** Fetches the next page; tells 0 when it came, 1 (first page) or 2 when it failed, 3 when none is left. */
    @Override
    public void retrieveData() {
        if (!hasMore) {
            notifyUpdate(3);
            return;
        }
        fetch(nextPage, false);
    }

    /** Fetches the first page again and replaces the list with it: 5, or 4 when it failed. */
    @Override
    public void refreshData() {
        fetch(0, true);
    }

    /** Empties the list and fetches it from its first page. */
    @Override
    public void reloadData() {
        generation++;
        items.clear();
        nextPage = 0;
        hasMore = true;
        retrieving = false;
        fetch(0, false);
    }

    /** Takes a page's items into the list (page 0 replaces what it held). */
    protected void putPage(int page, List<T> pageItems) {
        if (page == 0) {
            items.clear();
        }
        items.addAll(pageItems);
    }

    private synchronized void fetch(final int page, final boolean refresh) {
        if (retrieving) {
            return;
        }
        retrieving = true;
        final int gen = generation;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String answer = request(page);
                final ListContent<T> content = StringUtils.isEmpty(answer) ? null : parse(answer);
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        retrieving = false;
                        if (content == null) {
                            Logger.warn(TAG, "list " + listId + " page " + page + " failed");
                            notifyUpdate(refresh ? 4 : (page == 0 ? 1 : 2));
                            return;
                        }
                        putPage(page, content.data);
                        nextPage = page + 1;
                        hasMore = content.hasMore;
                        notifyUpdate(refresh ? 5 : 0);
                    }
                });
            }
        });
    }

    /** Tells the OBSERVER_LIST_DATA observers that this list changed. */
    protected void notifyUpdate(final int result) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                new ObserverCenter.ObserverCallback<ListDataObserver>() {
                    @Override
                    public void call() {
                        observer.onDataUpdate(PagedList.this, result);
                    }
                });
    }
}
