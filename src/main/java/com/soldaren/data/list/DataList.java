package com.soldaren.data.list;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RandomAbilityList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetDetail;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;

import common.lib.carrier.CarrierService;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A list of rings (or videos, which are rings with a video url), fetched a page at a time: a top
 * list by its id, a search by its keyword, a user's uploads, a sheet's rings, videos of a ring,
 * the system's own sounds. Every change is told to the OBSERVER_LIST_DATA observers on the main
 * thread (result codes in ListDataObserver).
 */
public class DataList extends RandomAbilityList {

    private static final String TAG = "DataList";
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
    /** Video lists: leave out a video that an earlier page already brought. */
    protected boolean filterDuplicate;
    /** Video lists: ask the server to leave out videos this user has watched. */
    protected boolean filterWatched;

    private RingData headRing;
    protected int pageSize = PAGE_SIZE;
    private long updateInterval;
    private long loadedAt;
    private int totalCount;

    private int nextPage;
    private boolean hasMore = true;
    private volatile boolean retrieving;

    /** The system's own sounds of one kind: sys_ringtone, sys_notify or sys_alarm. */
    public DataList(ListType.LIST_TYPE type) {
        this(type, type.name(), "", true, "");
    }

    public DataList(ListType.LIST_TYPE type, String listId, boolean readOnly) {
        this(type, listId, "", readOnly, "");
    }

    public DataList(ListType.LIST_TYPE type, String listId, boolean readOnly, String extra) {
        this(type, listId, "", readOnly, extra);
    }

    public DataList(ListType.LIST_TYPE type, String listId, String from, boolean readOnly) {
        this(type, listId, from, readOnly, "");
    }

    public DataList(ListType.LIST_TYPE type, String listId, String from, boolean readOnly, String extra) {
        this.listType = type;
        this.listId = listId;
        this.from = from;
        this.readOnly = readOnly;
        this.extra = extra;
        this.mData = new ArrayList<>();
    }

    /** A search list: listId is the keyword, from where the search came. */
    public DataList(ListType.LIST_TYPE type, String keyword, String from) {
        this(type, keyword, from, ContentType.ring);
    }

    /** A search list: listId is the keyword. */
    public DataList(ListType.LIST_TYPE type, String keyword, String from, ContentType contentType) {
        this(type, keyword, from, false, "");
        this.contentType = contentType;
    }

    /** A video list that may leave out repeated and already watched videos. */
    public DataList(ListType.LIST_TYPE type, String listId, boolean readOnly, boolean filterDuplicate,
                    boolean filterWatched) {
        this(type, listId, "", readOnly, "");
        this.filterDuplicate = filterDuplicate;
        this.filterWatched = filterWatched;
    }

    @NonNull
    @Override
    protected RandomAbilityList copyDDList() {
        DataList copy = new DataList(listType, listId, from, readOnly, extra);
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

    /** The rings the list holds, in order; changes to it change the list. */
    public ArrayList<RingData> getRingList() {
        return mData;
    }

    /** Empties the list; the next retrieveData starts at the first page. */
    public void clear() {
        mData.clear();
        nextPage = 0;
        hasMore = true;
        loadedAt = 0;
    }

    /** Adds rings at the end. */
    public void addRings(List<RingData> rings) {
        if (rings != null) {
            mData.addAll(rings);
        }
    }

    /** Adds rings at a position. */
    public void addRings(int pos, List<RingData> rings) {
        if (rings != null) {
            mData.addAll(Math.max(0, Math.min(pos, mData.size())), rings);
        }
    }

    /** Takes these rings (the same objects, or rings with the same rid) out of the list. */
    public void removeRings(List<RingData> rings) {
        if (rings == null || rings.isEmpty()) {
            return;
        }
        Set<String> rids = new HashSet<>();
        for (RingData r : rings) {
            rids.add(r.rid);
        }
        for (Iterator<RingData> it = mData.iterator(); it.hasNext(); ) {
            RingData r = it.next();
            if (rings.contains(r) || rids.contains(r.rid)) {
                it.remove();
            }
        }
    }

    /**
     * Puts a ring first: shown at once, and kept first when the first page comes, which then
     * leaves it out (a video list headed by the video that was tapped).
     */
    public void setHeadRing(RingData ring) {
        if (headRing != null) {
            mData.remove(headRing);
        }
        headRing = ring;
        if (ring != null) {
            mData.add(0, ring);
        }
    }

    /** How many items a page asks for. */
    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
    }

    /**
     * How long (ms) what the list holds stays fresh: reloadData within that time shows it again
     * without asking the server. 0, the default, always asks.
     */
    public void setUpdateInterval(long intervalMs) {
        this.updateInterval = intervalMs;
    }

    /** The number of items the server has for this list (the total of all pages). */
    public int getTotalCount() {
        return Math.max(totalCount, mData.size());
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

    /**
     * Empties the list and fetches it from its first page; while the update interval has not
     * passed since the last load, shows what the list holds instead (0).
     */
    @Override
    public void reloadData() {
        if (updateInterval > 0 && loadedAt > 0 && !mData.isEmpty()
                && System.currentTimeMillis() - loadedAt < updateInterval) {
            notifyUpdate(0);
            return;
        }
        mData.clear();
        if (headRing != null) {
            mData.add(headRing);
        }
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
                final ListContent<RingData> content = load(page);
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        retrieving = false;
                        if (content == null) {
                            Logger.warn(TAG, "list " + listId + " page " + page + " failed");
                            notifyUpdate(refresh ? 4 : (page == 0 ? 1 : 2));
                            return;
                        }
                        if (page == 0) {
                            mData.clear();
                            if (headRing != null) {
                                mData.add(headRing);
                            }
                            loadedAt = System.currentTimeMillis();
                        }
                        addPage(content.data);
                        nextPage = page + 1;
                        hasMore = content.hasMore;
                        notifyUpdate(refresh ? 5 : 0);
                    }
                });
            }
        });
    }

    private void addPage(List<RingData> page) {
        Set<String> held = new HashSet<>();
        if (filterDuplicate) {
            for (RingData r : mData) {
                held.add(r.rid);
            }
        }
        for (RingData r : page) {
            if (headRing != null && headRing.rid.equals(r.rid)) {
                continue;
            }
            if (filterDuplicate && !held.add(r.rid)) {
                continue;
            }
            mData.add(r);
        }
    }

    /** One page of this list, or null when it could not be had. Runs off the main thread. */
    protected ListContent<RingData> load(int page) {
        switch (listType) {
            case sys_ringtone:
                return systemSounds(RingtoneManager.TYPE_RINGTONE);
            case sys_notify:
                return systemSounds(RingtoneManager.TYPE_NOTIFICATION);
            case sys_alarm:
                return systemSounds(RingtoneManager.TYPE_ALARM);
            case list_ring_cmcc:
            case list_ring_ctcc:
            case list_ring_cucc:
                return carrierRings();
            case list_ring_sheet:
                return sheetRings(page);
            default:
                break;
        }
        String answer = request(page);
        if (StringUtils.isEmpty(answer)) {
            return null;
        }
        ListContent<RingData> content = UserDataParser.parseListContent(
                new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
        if (content != null) {
            totalCount = Math.max(UserDataParser.parseListTotal(answer), content.data.size());
        }
        return content;
    }

    /** The server's answer (a ring list) for one page of this list. */
    protected String request(int page) {
        String paging = "&page=" + page + "&pagesize=" + pageSize;
        switch (listType) {
            case list_ring_search:
                return RingHttpRequest.searchRing(listId, from, page, pageSize, contentType == ContentType.cailing);
            case list_search_small_video:
                return RingHttpRequest.searchVideo(listId, from, page, pageSize);
            case list_ring_user_upload:
                return HttpUtils.request(RingHttpRequest.GET_USER_RING_LIST_BY_ID, "&tuid=" + listId + paging);
            case list_video_user_upload:
                return HttpUtils.request(RingHttpRequest.USER_VIDEO_LIST, "&tuid=" + listId + paging);
            case list_user_video_fav:
                return HttpUtils.request(RingHttpRequest.GET_VIDEO_FAVORITE, "&tuid=" + listId + paging);
            case list_same_ring_video:
            case list_ring_related_video:
                return HttpUtils.request(RingHttpRequest.GET_RELATED_VIDEO, "&rid=" + listId + paging + videoFilters());
            case list_video_home:
                return HttpUtils.request(RingHttpRequest.GET_VIDEO_LIST, "&listid=" + listId + paging + videoFilters());
            case list_admin_video:
                return HttpUtils.request(RingHttpRequest.GET_ADMIN_VIDEO_LIST, paging);
            case list_admin_hot_video:
                return HttpUtils.request(RingHttpRequest.GET_ADMIN_HOT_LIST, paging);
            case list_ring_tag:
            case list_ring_search_tag:
                return HttpUtils.request(RingHttpRequest.GET_RING_LIST_BY_ALBUM, "&tagid=" + listId
                        + (StringUtils.isEmpty(extra) ? "" : "&rid=" + extra) + paging);
            case list_ring_collect:
                return RingHttpRequest.getRingList("&listid=" + listId + "&iscol=1" + paging);
            case list_ring_artist:
                return RingHttpRequest.getRingList("&listid=" + listId + "&isartist=1" + paging);
            default:
                break;
        }
        if (StringUtils.isEmpty(extra)) {
            return RingHttpRequest.getRingList("&listid=" + listId + "&page=" + page + "&pagesize=" + pageSize);
        }
        // A top list with an extra (the area of an area list) passes it on.
        return RingHttpRequest.getRingList("&listid=" + listId + "&area=" + RingHttpRequest.urlEncode(extra) + paging);
    }

    private String videoFilters() {
        return (filterWatched ? "&filterwatched=1" : "") + (filterDuplicate ? "&filterduplicate=1" : "");
    }

    /** The colour rings that the user's number has at its carrier, all in one answer. */
    private ListContent<RingData> carrierRings() {
        String phone = DataManager.getInstance().getUserInfo().getPhoneNum();
        if (StringUtils.isEmpty(phone)) {
            Logger.warn(TAG, "carrier list " + listType + ": no phone number");
            return null;
        }
        ListContent<RingData> content = new ListContent<>();
        for (String[] ring : CarrierService.getRings(phone)) {
            RingData data = new RingData();
            data.rid = ring[0];
            if (listType == ListType.LIST_TYPE.list_ring_cmcc) {
                data.cid = ring[0];
            } else if (listType == ListType.LIST_TYPE.list_ring_ctcc) {
                data.ctcid = ring[0];
            } else {
                data.cucid = ring[0];
            }
            data.name = ring[1];
            data.artist = ring[2];
            content.data.add(data);
        }
        return content;
    }

    /** A sheet's rings, all in one answer: listId is the sheet id, alone or after "sheetId_". */
    private ListContent<RingData> sheetRings(int page) {
        String id = listId.startsWith("sheetId_") ? listId.substring("sheetId_".length()) : listId;
        long sheetId;
        try {
            sheetId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "no sheet id in " + listId);
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("sheetId", sheetId);
            body.put("nocache", 0);
            body.put("type", page);
        } catch (JSONException e) {
            return null;
        }
        RingSheetDetail detail = UserDataParser.parseRingSheetDetail(
                HttpUtils.request(RingHttpRequest.GET_RING_SHEET_DETAIL, "", body, false));
        if (detail == null) {
            return null;
        }
        ListContent<RingData> content = new ListContent<>();
        if (detail.getList() != null) {
            content.data.addAll(detail.getList());
        }
        content.hasMore = false;
        return content;
    }

    /** The system's sounds of one RingtoneManager type, each as a ring whose path is its uri. */
    private static ListContent<RingData> systemSounds(int type) {
        Context context = RingDDApp.getContext();
        ListContent<RingData> content = new ListContent<>();
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(type);
        Cursor cursor = null;
        try {
            cursor = manager.getCursor();
            while (cursor != null && cursor.moveToNext()) {
                Uri uri = manager.getRingtoneUri(cursor.getPosition());
                RingData ring = new RingData();
                ring.name = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                ring.localPath = uri == null ? "" : uri.toString();
                ring.rid = "sys_" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                content.data.add(ring);
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "system sounds of type " + type + " unreadable: " + e);
        } finally {
            // The manager would hand the same cursor out again; it is dropped with it here.
            if (cursor != null) {
                cursor.close();
            }
        }
        content.hasMore = false;
        return content;
    }

    private void notifyUpdate(final int result) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                new ObserverCenter.ObserverCallback<ListDataObserver>() {
                    @Override
                    public void call() {
                        observer.onDataUpdate(DataList.this, result);
                    }
                });
    }
}
