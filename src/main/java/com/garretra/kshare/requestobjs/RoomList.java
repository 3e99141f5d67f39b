package com.garretra.kshare.requestobjs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of live rooms, loaded page by page: from the backend (command getrooms, by kind) or from
 * a list url of the tab's config. getRooms gives the rooms of the last answer.
 */
public class RoomList extends BaseRequest {
    private static final long serialVersionUID = 1L;
    public static final String CMD_ROOMS = "getrooms";
    private static final int PAGE_SIZE = 20;

    /** The kinds of room lists the backend gives. */
    public enum RoomType {
        HOT("hot");

        private final String value;

        RoomType(String value) {
            this.value = value;
        }
    }

    private final RoomType mType;
    private final String mUrl;
    private List<LiveRoom> mRooms = new ArrayList<LiveRoom>();
    /** The next page to ask for, and the page of the request on its way. */
    private int mNextPage = 0;
    private int mRequestPage = 0;
    private boolean mHasMore = true;

    public RoomList(RoomType type) {
        this(type, null);
    }

    public RoomList(RoomType type, String url) {
        mType = type;
        mUrl = url;
    }

    /** Asks for the page after the last one loaded. */
    public void loadNext() {
        request(mNextPage);
    }

    /** Asks for the first page again. */
    public void refresh() {
        request(0);
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public List<LiveRoom> getRooms() {
        return mRooms;
    }

    /** Reads an answer: its status, and on success its rooms and whether more pages follow. */
    public void parseJson(JSONObject json) {
        mRooms = new ArrayList<LiveRoom>();
        if (!parseStatus(json)) {
            return;
        }
        JSONArray list = json.optJSONArray("rooms");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                LiveRoom room = new LiveRoom();
                room.parse(item);
                mRooms.add(room);
            }
        }
        mHasMore = json.optInt("hasmore", 0) == 1;
        mNextPage = mRequestPage + 1;
    }

    private void request(int page) {
        String params = "&page=" + page + "&pagesize=" + PAGE_SIZE;
        String url;
        if (mUrl != null && mUrl.length() > 0) {
            url = mUrl + (mUrl.contains("?") ? "" : "?") + params;
        } else {
            url = commandUrl(CMD_ROOMS, "&roomtype=" + mType.value + params);
        }
        if (send(url)) {
            mRequestPage = page;
        }
    }
}
