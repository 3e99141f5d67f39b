package app.feed.ad;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad module (UserManager.getAdMgr()): the feed ads of each list kind (1 ring list,
 * 2 favourites, 3 comments, 4 toutiao), each from its own FeedAdManager, and the app's own ads
 * (app promotions and search ads). No request in this build serves the app's own ads, so those
 * are never ready and the lists show their built-in promotion instead.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private final SparseArray<FeedAdManager> feedAdManagers = new SparseArray<>();
    /** The ads handed out through getAd, in order, per list kind. */
    private final SparseArray<List<FeedAdManager.FeedAdItem>> handedOut = new SparseArray<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * The next feed ad for list kind {@code feedType}, or null when none is loaded. The first call
     * for a kind reads its config and starts loading, and gives null.
     */
    public synchronized FeedAdManager.FeedAdItem getFeedAd(int feedType) {
        FeedAdManager manager = feedAdManagers.get(feedType);
        if (manager == null) {
            manager = new FeedAdManager(feedType);
            manager.readConfig();
            feedAdManagers.put(feedType, manager);
        }
        return manager.getNextAdItem();
    }

    /** How many feed ads of list kind {@code feedType} getAd has handed out. */
    public synchronized int getAdCount(int feedType) {
        List<FeedAdManager.FeedAdItem> items = handedOut.get(feedType);
        return items == null ? 0 : items.size();
    }

    /**
     * The {@code index}-th feed ad handed out for list kind {@code feedType}. An index past the
     * last one takes the next ad (getFeedAd) and keeps it; null when there is none.
     */
    public synchronized FeedAdManager.FeedAdItem getAd(int feedType, int index) {
        List<FeedAdManager.FeedAdItem> items = handedOut.get(feedType);
        if (items == null) {
            items = new ArrayList<>();
            handedOut.put(feedType, items);
        }
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        FeedAdManager.FeedAdItem item = getFeedAd(feedType);
        if (item != null) {
            items.add(item);
        }
        return item;
    }

    /** Whether the app's own ads have been loaded. */
    public boolean isAdDataReady() {
        return false;
    }

    /** An app promotion for a list row, or null when there is none. */
    public AdResponse.AdInfo getAdInfo() {
        return null;
    }

    /** Whether the search ads have been loaded. */
    public boolean hasSearchAdData() {
        return false;
    }

    /** A search ad for the search result page, or null when there is none. */
    public AdResponse.AdInfo getSearchAdInfo() {
        return null;
    }
}
