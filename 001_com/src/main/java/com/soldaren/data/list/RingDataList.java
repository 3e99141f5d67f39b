package com.soldaren.data.list;

import android.support.annotation.NonNull;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A list of rings from the server, fetched a page at a time: a top list by its id, or a search
 * by its keyword. Every change is told to the OBSERVER_LIST_DATA observers on the main thread
 * (result codes in ListDataObserver).
 */
public class RingDataList extends RandomAbilityList {

    private static final String TAG = "RingDataList";
    public static final int PAGE_SIZE = 25;

    /** What a search looks for. */
    public enum ContentType {
        ring, cailing, small_video
    }

    protected final ListType.LIST_TYPE listType;
    protected final String listId;
    protected final String from;
    protected final boolean readOnly;
    protected final String extra;
    protected ContentType contentType = ContentType.ring;

    private int nextPage;
    private boolean hasMore = true;
    private volatile boolean retrieving;

    public RingDataList(ListType.LIST_TYPE type, String listId, boolean readOnly) {
        this(type, listId, "", readOnly, "");
    }

    public RingDataList(ListType.LIST_TYPE type, String listId, boolean readOnly, String extra) {
        this(type, listId, "", readOnly, extra);
    }

    public RingDataList(ListType.LIST_TYPE type, String listId, String from, boolean readOnly) {
        this(type, listId, from, readOnly, "");
    }

    public RingDataList(ListType.LIST_TYPE type, String listId, String from, boolean readOnly, String extra) {
        this.listType = type;
        this.listId = listId;
        this.from = from;
        this.readOnly = readOnly;
        this.extra = extra;
        this.mData = new ArrayList<>();
    }

    /** A search list: listId is the keyword. */
    public RingDataList(ListType.LIST_TYPE type, String keyword, String from, ContentType contentType) {
        this(type, keyword, from, false, "");
        this.contentType = contentType;
    }

    @NonNull
    @Override
    protected RandomAbilityList copyDDList() {
        RingDataList copy = new RingDataList(listType, listId, from, readOnly, extra);
        copy.contentType = contentType;
        copy.hasMore = false;
        return copy;
    }

    @Override
    public RingData get(int pos) {
        return mData.get(pos);
    }

    @Override
    public int size() {
        return mData.size();
    }

    @Override
    public void del(int pos) {
        mData.remove(pos);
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

    /** Fetches the next page; tells 0/2 when it came, 1/4 when it failed, 3 when none is left. */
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
        mData.clear();
        nextPage = 0;
        hasMore = true;
        fetch(0, false);
    }

    private synchronized void fetch(final int page, final boolean refresh) {
        if (retrieving || mRandomModeList) {
            return;
        }
        retrieving = true;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String answer = request(page);
                final ListContent<RingData> content = StringUtils.isEmpty(answer) ? null
                        : UserDataParser.parseListContent(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        retrieving = false;
                        if (content == null) {
                            Logger.warn(TAG, "list " + listId + " page " + page + " failed");
                            notifyUpdate(page == 0 && !refresh ? 1 : 4);
                            return;
                        }
                        if (page == 0) {
                            mData.clear();
                        }
                        mData.addAll(content.data);
                        nextPage = page + 1;
                        hasMore = content.hasMore;
                        notifyUpdate(refresh ? 5 : (page == 0 ? 0 : 2));
                    }
                });
            }
        });
    }

    /** The server's answer for one page of this list. */
    protected String request(int page) {
        if (listType == ListType.LIST_TYPE.list_ring_search) {
            return RingHttpRequest.searchRing(listId, from, page, PAGE_SIZE, contentType == ContentType.cailing);
        }
        return RingHttpRequest.getRingList("&listid=" + listId + "&page=" + page + "&pagesize=" + PAGE_SIZE);
    }

    private void notifyUpdate(final int result) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                new ObserverCenter.ObserverCallback<ListDataObserver>() {
                    @Override
                    public void call() {
                        observer.onDataUpdate(RingDataList.this, result);
                    }
                });
    }
}
