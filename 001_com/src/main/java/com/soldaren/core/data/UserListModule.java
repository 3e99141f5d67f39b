package com.soldaren.core.data;

import app.feed.ad.AdManager;
import app.ring.user.UserRingListManager;
import app.ring.user.UserRingListManagerImpl;

/**
 * The user's ring lists and the ad modules. Work in progress: UserRingListManagerImpl and
 * AdManager are part of the screens' compile cycle (through PlayHistoryRingList / PlayerService
 * and FeedAdManager), so these members join DataManager (as DataManager.getUserListMgr(),
 * getAdMgr() etc.) when that cycle comes into the build.
 */
public class UserListModule {

    private static UserRingListManager userListMgr;

    /**
     * The user's own ring lists: favourites, made rings, downloads, play history and the kept
     * collections. Made and started on first use.
     */
    public static synchronized UserRingListManager getUserListMgr() {
        if (userListMgr == null) {
            userListMgr = new UserRingListManagerImpl();
            userListMgr.init();
        }
        return userListMgr;
    }

    /** Another name of getUserListMgr. */
    public static UserRingListManager getUserListManager() {
        return getUserListMgr();
    }

    /** Another name of getUserListMgr. */
    public static UserRingListManager getRingListManager() {
        return getUserListMgr();
    }

    /** Starts reading the user's ring lists, as the splash does. */
    public static void preloadUserList() {
        getUserListMgr();
    }

    /** The ring lists are read together with the user lists. */
    public static void preloadRingList() {
        getUserListMgr();
    }

    /** The kept collections are read together with the user lists. */
    public static void preloadCollectList() {
        getUserListMgr();
    }

    /** The ad module: feed ads per list kind and the app's own ads. */
    public static AdManager getAdMgr() {
        return AdManager.getInstance();
    }

    /** Another name of getAdMgr. */
    public static AdManager getAdManager() {
        return getAdMgr();
    }
}
