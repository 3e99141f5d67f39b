/*
 * Describes one song list request: where its songs come from, how they are sorted, the keyword,
 * the paging counters and the songs of the most recently parsed page. As a Parcelable,
 * writeToParcel and CREATOR's fromParcel carry name, description, info, infoType, songs and
 * keyword, and encode source and sortOrder as int codes. The paging counters, tags, parent and
 * channelSource are not parcelled. A rooms-tab channel calls reload() or loadMore(), which build a
 * URL and send it through the inherited send(); when a page is sent, parseJson() fills songs and
 * moves currentPage and loadedPages to that page. Requests must therefore come before the answers
 * they describe.
 */
package com.garretra.kshare.requestobjs;

import android.os.Parcel;
import android.os.Parcelable;

import cn.symetix.aichang.api.APIKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Channel extends BaseRequest implements Parcelable {

    private static final String TAG = "Channel";

    private static final long serialVersionUID = 6499984804527361853L;


    public enum SourceType {
        Search, Download, Upload, Local
    }

    public enum SortOrder {BySinger, BySong, ByAll, ByPinYin, ByHotBanZou,ByRank}

    /** Where a song list of the rooms tab comes from: HotUrl, the hot songs (a list url or the backend's). */
    public enum ChannelSource {
        HotUrl
    }

    /** The backend command of the hot songs. */
    public static final String CMD_HOT_SONGS = "gethotsongs";


    /**
     * Raw Creator: createFromParcel delegates to fromParcel, and newArray delegates to
     * createArray.
     */
    public static final Creator<Channel> CREATOR = new Creator() {

        public Object createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public Object[] newArray(int size) {
            return createArray(size);
        }

        // Reads values in exactly the order writeToParcel writes them, so a change to either
        // method must be mirrored in the other.
        public Channel fromParcel(Parcel in) {
            Channel p = new Channel();
            p.name = in.readString();
            p.description = in.readString();

            p.info = (ChannelInfo) in.readSerializable();
            p.infoType = (ChannelInfo.InfoType) in.readSerializable();
            p.songs = in.readArrayList(Song.class.getClassLoader());
            p.keyword = in.readString();

            // Codes 1 to 4 map to SourceType in declaration order; any other code leaves the
            // default, Search.
            int type = in.readInt();
            switch (type) {
                case 1:
                    p.source = SourceType.Search;
                    break;
                case 2:
                    p.source = SourceType.Download;
                    break;

                case 3:
                    p.source = SourceType.Upload;
                    break;

                case 4:
                    p.source = SourceType.Local;
                    break;
            }

            // Code 0 is no sort order (null). Codes 1 to 6 map to SortOrder. Any other value keeps
            // the default, ByAll.
            type = in.readInt();
            switch (type) {
                case 0:
                    p.sortOrder = null;
                    break;
                case 1:
                    p.sortOrder = SortOrder.BySinger;
                    break;
                case 2:
                    p.sortOrder = SortOrder.BySong;
                    break;
                case 3:
                    p.sortOrder = SortOrder.ByAll;
                    break;
                case 4:
                    p.sortOrder = SortOrder.ByPinYin;
                    break;
                case 5:
                    p.sortOrder = SortOrder.ByHotBanZou;
                    break;
                case 6:
                    p.sortOrder = SortOrder.ByRank;
                    break;
            }

            return p;
        }

        public Channel[] createArray(int size) {
            return new Channel[size];
        }

    };


    /**
     * The name of current channel
     */
    public String name = null;

    /**
     * The description
     */
    public String description = null;


    public int offset = 0;

    public int total = 0;

    public int index = 0;

    public int limit = 20;

    public int flags = 0;

    public int rank = 0;

    public int status = 0;

    public int version = 0;

    /**
     * Starts as true, so nextPage() can advance before any answer arrives; parseJson() then sets
     * it from "hasmore".
     */
    public boolean hasMore = true;

    /**
     * getSongs() returns this same list, so changes a caller makes to it change the channel.
     */
    private List<Song> songs = new ArrayList<Song>();

    /**
     * The tags
     */
    public List<String> tags = new ArrayList<String>();

    /**
     * The Parent channel
     */
    public Channel parent = null;

    public ChannelInfo.InfoType infoType = null;

    public ChannelInfo info = null;

    public String keyword = "";

    /**
     * Sent as "pagesize" with every request that requestPage() builds.
     */
    public int pageSize = 20;

    public int currentPage = 0;

    public int loadedPages = 0;

    public SourceType source = SourceType.Search;

    public SortOrder sortOrder = SortOrder.ByAll;

    public Channel() {
        super();
    }

    public Channel(SourceType source, SortOrder sort) {
        this.source = source;
        sortOrder = sort;


    }

    /**
     * source must not be null, because the switch on it throws NullPointerException.
     */
    public Channel(SourceType source, SortOrder sort, String keyword) {
        this.source = source;
        sortOrder = sort;

        this.keyword = keyword;

        switch (source) {
            case Download:

                break;


            case Search:

                break;
        }

    }

    public Channel(SourceType source, SortOrder sort, String keyword, ChannelInfo.InfoType info) {
        this.source = source;
        sortOrder = sort;

        this.keyword = keyword;
        infoType = info;
        switch (source) {
            case Search:
                break;
            case Download:
                break;
        }


    }


    public void reset() {
    }


    /**
     * Has an effect only for Search channels. It empties songs and zeroes currentPage, loadedPages
     * and total, but leaves hasMore unchanged. The switch requires a non-null sortOrder.
     */
    public void resetPaging() {
        if (source == SourceType.Search) {
            clearSongs();
            currentPage = 0;
            loadedPages = 0;
            total = 0;
            switch (sortOrder) {



                case ByRank:
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Increments currentPage only while hasMore is true; for Search channels the switch also
     * requires a non-null sortOrder.
     */
    public void nextPage() {
        if (hasMore) {

            currentPage++;

            if (source == SourceType.Search) {
                switch (sortOrder) {

                    case ByRank:
                        break;

                    default:
                        break;
                }
            }

        }
    }


    public void addSong(Song song) {
        songs.add(song);
    }

    public void clearSongs() {
        songs.clear();
    }

    public Song getSong(int index) {
        // Throws IndexOutOfBoundsException unless index lies in the range 0 to getSongCount() - 1.
        Song ret = songs.get(index);
        return ret;
    }

    public int getSongCount() {
        return songs.size();
    }

    public List<Song> getSongs() {

        return songs;
    }


    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public int describeContents() {
        return 0;
    }


    /**
     * The order of writes here is the order fromParcel reads. Songs go through writeList, so each
     * element must be a type that Parcel can write as a value.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);

        dest.writeSerializable(info);
        dest.writeSerializable(infoType);
        dest.writeList(songs);

        dest.writeString(keyword);

        // Switching on a null source throws NullPointerException, so it must be set before
        // parcelling. A null sortOrder is written as 0.
        switch (source) {
            case Search:
                dest.writeInt(1);
                break;

            case Download:
                dest.writeInt(2);
                break;

            case Upload:
                dest.writeInt(3);
                break;

            case Local:
                dest.writeInt(4);
                break;

        }

        if (sortOrder == null) {
            dest.writeInt(0);
        } else switch (sortOrder) {
            case BySinger:
                dest.writeInt(1);
                break;
            case BySong:
                dest.writeInt(2);
                break;
            case ByAll:
                dest.writeInt(3);
                break;
            case ByPinYin:
                dest.writeInt(4);
                break;
            case ByHotBanZou:
                dest.writeInt(5);
                break;
            case ByRank:
                dest.writeInt(6);
                break;
        }

    }


    /**
     * Set only by the ChannelSource constructor; it stays null for channels built any other way
     * and after unparcelling.
     */
    public ChannelSource channelSource = null;

    /** The page of the request on its way. */
    private int requestPage = 0;

    /**
     * A song list of the rooms tab: with an order, the backend's hot songs in that order; without
     * one, the list at the url {@code keyword}.
     */
    public Channel(ChannelSource source, SortOrder sort, String keyword) {
        this.channelSource = source;
        this.sortOrder = sort;
        this.keyword = keyword;
    }

    /** Asks for the first page again. */
    public void reload() {
        requestPage(0);
    }

    /** Asks for the page after the last one loaded. */
    public void loadMore() {
        // Example: before any page is parsed, loadedPages is 0 and page 0 is requested. After page
        // 2 has been parsed, currentPage is 2 and loadedPages is 3, so page 3 is requested.
        requestPage(loadedPages == 0 ? 0 : currentPage + 1);
    }

    /** Reads an answer: its status, and on success the page's songs (getSongs) and hasMore. */
    public void parseJson(JSONObject json) {
        // Songs are cleared first, so a failed status leaves the list empty. Songs holds only the
        // latest page, never an accumulation of pages.
        clearSongs();
        if (!parseStatus(json)) {
            return;
        }
        JSONArray list = json.optJSONArray("songs");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                Song song = new Song();
                Song.parseInto(APIKey.APIKey_Song_List, song, item);
                addSong(song);
            }
        }
        // Only a "hasmore" of exactly 1 means more pages; a missing value gives false. A missing
        // "total" keeps the previous total.
        hasMore = json.optInt("hasmore", 0) == 1;
        total = json.optInt("total", total);
        // The answer is credited to the last page whose send succeeded. Example: requestPage 3
        // gives currentPage 3 and loadedPages 4.
        currentPage = requestPage;
        loadedPages = requestPage + 1;
    }

    private void requestPage(int page) {
        // Example: page 1 with pageSize 20 gives "&page=1&pagesize=20".
        String params = "&page=" + page + "&pagesize=" + pageSize;
        String url;
        if (sortOrder == null) {
            // "?" is added only when keyword lacks one. Example: keyword "list" gives
            // "list?&page=0&pagesize=20". keyword must not be null here.
            url = keyword + (keyword.contains("?") ? "" : "?") + params;
        } else {
            // The enum constant's name is sent as the order. Example: ByRank on page 0 gives
            // "&order=ByRank&page=0&pagesize=20", appended to the hot-songs command.
            url = commandUrl(CMD_HOT_SONGS, "&order=" + sortOrder.name() + params);
        }
        // requestPage changes only when send reports success, so after a failed send the next
        // answer is still credited to the earlier page.
        if (send(url)) {
            requestPage = page;
        }
    }
}
