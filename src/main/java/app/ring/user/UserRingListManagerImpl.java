/*
 * Implements UserRingListManager over six list objects created in init. init builds them, starts
 * four, registers the play history observers, sets the started flags, runs registerListeners to
 * post onUserRingReady and begin each list's loading, and finally registers permissionObserver.
 * Every other method dereferences the list fields, so init must run first. release stops and
 * unregisters what init started but keeps the objects. The ids each routing method handles differ;
 * for example, removeRingsFrom acts on the favorite list alone.
 */
package app.ring.user;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import app.ring.message.observer.PermissionObserver;
import com.soldaren.core.observers.UserRingObserver;

import java.util.Collection;
import java.util.List;

/**
 * Owns the six user lists and routes calls by list id. Unknown ids return false or null instead
 * of throwing. These ids differ from the lists' own ids: "play_history_ring_list" here,
 * PLAY_HISTORY_LIST_ID "play_history" in the list.
 */
public class UserRingListManagerImpl implements UserRingListManager {
    private static final String TAG = "UserRingListMgrImpl";
    private FavoriteRingList favoriteList;
    private MakeRingList makeList;
    private MakeVideoList makeVideoList;
    private DownloadRingList downloadList;
    private CollectRingList collectList;
    private PlayHistoryRingList playHistoryList;

    /**
     * Set true by init and false by release; isStarted reports it.
     */
    private boolean started;
    private boolean stopped;

    /**
     * onUserRingReady is posted before any list is asked to load, so observers cannot assume data
     * is present; play history loads on AsyncExecutor and reports onRingsLoaded later.
     */
    private void registerListeners() {
        ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new ObserverManager.ObserverCallback<UserRingObserver>() {
            @Override
            public void onNotify() {
                observer.onUserRingReady();
            }
        });

        favoriteList.load();
        makeList.load();
        makeVideoList.load();
        collectList.load();
        downloadList.load();
        playHistoryList.initData();
    }

    /**
     * Searches only the make list and returns null, without calling it, when that list is null or
     * empty.
     */
    @Override
    public RingData getRingById(String rid) {
        if (makeList != null && makeList.size() > 0) {
            return makeList.getRingById(rid);
        } else {
            return null;
        }
    }

    @Override
    public boolean isManagerReady() {
        // Checks only the favorite, make and collect lists; the download, video and history lists
        // are not consulted.
        return (favoriteList.isReady() && makeList.isReady() && collectList.isReady());
    }

    /**
     *  删除列表内单首或多首铃声
     */
    @Override
    public boolean removeRingsFrom(String listId, List<RingData> ringList) {
        // The make list is rejected here; bulk removal by rings goes only to the favorite list.
        if (listId.equals("make_ring_list")) {
            return false;
        }
        else if (listId.equals("favorite_ring_list")) {
            return favoriteList.removeRings(ringList);
        }

        return false;
    }

    @Override
    public boolean removeRingById(String rid, String listId) {
        if (listId.equals("favorite_ring_list")) {
            return favoriteList.removeRingById(rid);
        }
        else if (listId.equals("make_ring_list")) {
            return makeList.removeRingById(rid);
        }
        return false;
    }

    @Override
    public boolean removeRingFrom(String listId, RingData ring) {
        if (listId.equals("favorite_ring_list")) {
            return favoriteList.removeRing(ring);
        }
        else if (listId.equals("make_ring_list")) {
            // Make rings must be MakeRingData; anything else is logged and ends in false.
            if (ring instanceof MakeRingData) {
                return makeList.removeRing(ring);
            } else {
                Logger.error(TAG, "del make ring, but data is not makeringdata type");
            }
        }
        else if (listId.equals("download_ring_list")) {
            return downloadList.removeRing(ring);
        }

        return false;
    }

    @Override
    public boolean removeRingAt(String listId, int pos) {
        // Positions are passed through unchanged, so each list applies its own ordering to them.
        if (listId.equals("favorite_ring_list")) {
            return favoriteList.removeRingAt(pos);
        }
        else if (listId.equals("make_ring_list")) {
            return makeList.removeRingAt(pos);
        }
        else if (listId.equals("make_video_list")) {
            return makeVideoList.removeRingAt(pos);
        }
        return false;
    }

    @Override
    public boolean removeCollect(CollectData data) {
        return collectList.removeCollect(data);
    }

    @Override
    public void init() {
        favoriteList = new FavoriteRingList();
        makeList = new MakeRingList();
        makeVideoList = new MakeVideoList();
        collectList = new CollectRingList();
        downloadList = new DownloadRingList();
        playHistoryList = new PlayHistoryRingList();

        // The collect and play history lists are not started; play history instead registers for
        // play status and app events.
        favoriteList.start();
        makeList.start();
        makeVideoList.start();
        downloadList.start();
        playHistoryList.registerObservers();

        // The flags are set before registerListeners, so isStarted already returns true during it.
        started = true;
        stopped = false;

        registerListeners();

        ObserverManager.getInstance().registerObserver(ObserverType.OBSERVER_PERMISSION, permissionObserver);
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    /**
     * Returns the list object itself, so callers see its live contents; unknown ids give null.
     */
    @Override
    public DDList getList(String listId) {
        if (listId.equals("favorite_ring_list")) {
            return favoriteList;
        }
        else if (listId.equals("make_ring_list")) {
            return makeList;
        }
        else if (listId.equals("make_video_list")) {
            return makeVideoList;
        }
        else if (listId.equals("collect_ring_list")) {
            return collectList;
        }
        else if (listId.equals("download_ring_list")) {
            return downloadList;
        }
        else if (listId.equals("play_history_ring_list")) {
            return playHistoryList;
        }

        return null;
    }

    @Override
    public boolean addCollect(CollectData data) {
        return collectList.addCollect(data);
    }

    /**
     * Calls the lists' addRingTo, a different method from the one addRing calls.
     */
    @Override
    public boolean addRingTo(RingData ring, String listId) {
        if (listId.equals("favorite_ring_list")) {
            return favoriteList.addRingTo(ring);
        }
        else if (listId.equals("make_ring_list")) {
            return makeList.addRingTo(ring);
        }

        return false;
    }

    @Override
    public boolean removeRingsAt(String listId, Collection<Integer> indices) {
        if (listId.equals("make_ring_list")) {
            return makeList.removeRingsAt(indices);
        }
        else if (listId.equals("favorite_ring_list")) {
            return favoriteList.removeRingsAt(indices);
        }

        return false;
    }

    /**
     * The parameter shadows the field, hence this.collectList for the list object.
     */
    @Override
    public boolean removeCollects(List<CollectData> collectList) {
        return this.collectList.removeCollects(collectList);
    }

    @Override
    public boolean removeCollectAt(int pos) {
        return collectList.removeCollectAt(pos);
    }

    @Override
    public void release() {
        // The fields are kept, so getList still returns the stopped lists after release.
        favoriteList.stop();
        makeList.stop();
        makeVideoList.stop();
        downloadList.stop();
        playHistoryList.unregisterObservers();

        started = false;
        stopped = true;

        ObserverManager.getInstance().unregisterObserver(ObserverType.OBSERVER_PERMISSION, permissionObserver);
    }

    @Override
    public DDList getCollectList() {
        return collectList;
    }

    /**
     * Returns false for every id, including ids that the other methods route.
     */
    @Override
    public boolean isListSupported(String listId) {
        return false;
    }

    @Override
    public boolean removeCollectsAt(Collection<Integer> indices) {
        return collectList.removeCollectsAt(indices);
    }

    /** 将某首铃声加入指定列表。**/
    @Override
    public boolean addRing(RingData ring, String listId) {
        // The only route that adds to the download and history lists; a history add moves the ring
        // to the newest slot by rid.
        if (listId.equals("favorite_ring_list")) {
            return favoriteList.addRing(ring);
        }
        else if (listId.equals("make_ring_list")) {
            if (ring instanceof MakeRingData) {
                return makeList.addRing((MakeRingData) ring);
            } else {
                Logger.error(TAG, "add make ring, but data is not makeringdata type");
            }
        }
        else if(listId.equals("download_ring_list")) {
            return downloadList.addRing(ring);
        }
        else if (listId.equals("play_history_ring_list")) {
            return playHistoryList.addRing(ring);
        }

        return false;
    }

    /**
     * Only logs the grant; no list reacts to it here.
     */
    private PermissionObserver permissionObserver = new PermissionObserver() {
        @Override
        public void onStoragePermissionGranted() {
            Logger.info(TAG, "get storage permission");
        }
    };
}
