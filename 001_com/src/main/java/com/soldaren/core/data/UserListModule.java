package com.soldaren.core.data;

import app.ring.user.UserRingListManager;
import app.ring.user.UserRingListManagerImpl;

/**
 * The user's ring lists module. Work in progress: UserRingListManagerImpl is part of the screens'
 * compile cycle (it needs PlayHistoryRingList and so PlayerService), so these members join
 * DataManager (as DataManager.getUserListMgr() etc.) when that cycle comes into the build.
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
}
