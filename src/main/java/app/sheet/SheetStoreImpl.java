/*
 * Keeps the signed-in user's own and favorited ring sheets in two in-memory lists, filled by an
 * asynchronous fetch through RingSheetListUtil and then changed locally. Each local change writes
 * the whole affected list to the cache and broadcasts a notification tagged "mine" or "favorite".
 * A user-center observer clears both lists on login and logout. A generation counter makes replies
 * from a fetch started under an earlier session be ignored. init attaches the observer and release
 * detaches it, and the getters hand out the live lists rather than copies.
 */
package app.sheet;

import android.support.annotation.NonNull;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.SheetListContent;
import com.soldaren.ui.sheet.RingSheetListUtil;

import com.umeng.umzid.pro.BaseObserver;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observers.UserCenterObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SheetStoreImpl implements SheetStore {

    /**
     * Set only by a successful fetch and read by the getters to decide whether to start a fetch.
     */
    private boolean loaded;
    /**
     * Guards fetchSheets so only one request is outstanding at a time.
     */
    private boolean loading;
    /**
     * Bumped on every login and logout; each fetch captures it to detect that the user changed
     * before its reply arrived.
     */
    private int userGeneration;

    /**
     * Entries are matched by sheet id, new ones go to index 0, and getMine returns this same list,
     * so callers see later changes.
     */
    private final List<RingSheetInfo> mineSheets = new ArrayList<>();
    private final List<RingSheetInfo> favoriteSheets = new ArrayList<>();

    // Resets the cached sheets whenever the signed-in user changes
    private BaseObserver observer = new UserCenterObserver() {

        @Override
        public void onLogin(int ret, boolean login, String qqNum, String photoUrl) {
            // Bumped before clearing so a reply for the previous user is dropped: a fetch started
            // at generation 3 sees 4 here and returns without touching the lists.
            userGeneration++;
            loaded = false;
            // Cleared so the fetch below is not blocked by a request still pending from the old
            // session.
            loading = false;
            mineSheets.clear();
            favoriteSheets.clear();
            fetchSheets(false);
        }

        @Override
        public void onLogout(int flag) {
            // loaded is left as is, so if an earlier fetch succeeded the getters return the
            // emptied lists without starting a new fetch.
            userGeneration++;
            loading = false;
            mineSheets.clear();
            favoriteSheets.clear();
        }

        @Override
        public void onFollowingsChange(String info, boolean success) {
        }

        @Override
        public void onUserInfoChanged(int vipType) {
        }

        @Override
        public void onNewMessage(String key) {
        }
    };

    /**
     * Passes force straight to getUserRingSheetList and returns at once if a fetch is already
     * pending.
     */
    private void fetchSheets(boolean force) {
        if (loading) {
            return;
        }
        loading = true;
        final int fetchGeneration = userGeneration;
        RingSheetListUtil.SheetListCallback callback = new RingSheetListUtil.SheetListCallback() {
            @Override
            public void onSuccess(@NonNull SheetListContent content) {
                // A reply from before a login or logout is discarded without clearing loading,
                // since the observer already reset it.
                if (fetchGeneration != userGeneration) {
                    return;
                }
                loaded = true;
                loading = false;

                final List<RingSheetInfo> createList = content.getCreateList();
                final List<RingSheetInfo> favoriteList = content.getFavoriteList();

                // A null list in the reply leaves the matching cached list unchanged; a present
                // list replaces it and announces the refresh.
                if (createList != null) {
                    mineSheets.clear();
                    mineSheets.addAll(createList);
                    RingSheetListUtil.notifySheetsRefreshed("mine", mineSheets);
                }

                if (favoriteList != null) {
                    favoriteSheets.clear();
                    favoriteSheets.addAll(favoriteList);
                    RingSheetListUtil.notifySheetsRefreshed("favorite", favoriteSheets);
                }
            }

            @Override
            public void onError(String errMsg) {
                if (fetchGeneration != userGeneration) {
                    return;
                }
                // Clearing both flags lets the next getter call start a new fetch.
                loading = false;
                loaded = false;
            }
        };
        RingSheetListUtil.getUserRingSheetList(force, callback);
    }

    private void saveMine() {
        saveSheets("mine", mineSheets);
    }

    private void saveFavorite() {
        saveSheets("favorite", favoriteSheets);
    }

    /**
     * Synchronized on this instance, so cache writes from these helpers never overlap each other.
     */
    private synchronized void saveSheets(String type, @NonNull List<RingSheetInfo> sheets) {
        RingSheetListUtil.cacheUserRingSheetList(type, sheets);
    }

    @Override
    public void reload() {
        // Only a signed-in user gets a fetch, and it is forced.
        if (DataManager.getInstance().isLogin()) {
            fetchSheets(true);
        }
    }

    @Override
    public void removeMine(@NonNull RingSheetInfo mine) {
        // Removes only the first entry with the same id. It saves and notifies only when one was
        // found, and the notification carries the stored instance rather than the argument.
        RingSheetInfo removed = null;
        Iterator<RingSheetInfo> iterator = mineSheets.iterator();
        while (iterator.hasNext()) {
            final RingSheetInfo favorite = iterator.next();
            if (favorite.getSheetId() == mine.getSheetId()) {
                iterator.remove();
                removed = favorite;
                break;
            }
        }
        if (removed != null) {
            saveMine();
            RingSheetListUtil.notifySheetRemoved("mine", removed);
        }
    }

    @Override
    public boolean isFavorited(@NonNull RingSheetInfo sheet) {
        for (RingSheetInfo info : favoriteSheets) {
            if (info.getSheetId() == sheet.getSheetId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addMine(@NonNull RingSheetInfo mine) {
        // A sheet whose id is already present is ignored, with no save and no notification.
        for (RingSheetInfo info : mineSheets) {
            if (info.getSheetId() == mine.getSheetId()) {
                return;
            }
        }
        mineSheets.add(0, mine);
        saveMine();
        RingSheetListUtil.notifySheetAdded("mine", mine);
    }

    @Override
    public void updateMine(@NonNull RingSheetInfo mine) {
        // The argument's copyTo is applied to the stored entry, and that stored entry is what gets
        // cached and announced; with no id match nothing happens.
        for (RingSheetInfo info : mineSheets) {
            if (info.getSheetId() == mine.getSheetId()) {
                mine.copyTo(info);
                saveMine();
                RingSheetListUtil.notifySheetInfoChanged("mine", info);
                return;
            }
        }
    }

    @Override
    public boolean isMine(@NonNull RingSheetInfo sheet) {
        for (RingSheetInfo info : mineSheets) {
            if (info.getSheetId() == sheet.getSheetId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void init() {
        // The first fetch is non-forced and only for a signed-in user; the observer is attached
        // either way so a later login triggers loading.
        if (DataManager.getInstance().isLogin()) {
            fetchSheets(false);
        }
        ObserverManager.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, observer);
    }

    @Override
    public void addFavorite(@NonNull RingSheetInfo favorite) {
        for (RingSheetInfo info : favoriteSheets) {
            if (info.getSheetId() == favorite.getSheetId()) {
                return;
            }
        }
        favoriteSheets.add(0, favorite);
        saveFavorite();
        RingSheetListUtil.notifySheetAdded("favorite", favorite);
    }

    @Override
    public void updateFavorite(@NonNull RingSheetInfo favorite) {
        for (RingSheetInfo info : favoriteSheets) {
            if (info.getSheetId() == favorite.getSheetId()) {
                favorite.copyTo(info);
                saveFavorite();
                RingSheetListUtil.notifySheetInfoChanged("favorite", info);
                return;
            }
        }
    }

    @Override
    public void release() {
        ObserverManager.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, observer);
    }

    @NonNull
    @Override
    public List<RingSheetInfo> getFavorites() {
        // When not loaded, this starts a non-forced fetch and still returns the current list at
        // once, possibly empty; the fetched data arrives later through the refresh notification.
        if (loaded) {
            return favoriteSheets;
        } else {
            fetchSheets(false);
            return favoriteSheets;
        }
    }

    @Override
    public void removeFavorite(@NonNull RingSheetInfo favorite) {
        RingSheetInfo removed = null;
        Iterator<RingSheetInfo> iterator = favoriteSheets.iterator();
        while (iterator.hasNext()) {
            final RingSheetInfo next = iterator.next();
            if (next.getSheetId() == favorite.getSheetId()) {
                iterator.remove();
                removed = next;
                final int favCount = removed.getFavCount();
                // The removed sheet's favorite count drops by one but never below zero: 5 becomes
                // 4, 0 stays 0.
                removed.setFavCount((favCount == 0) ? 0 : (favCount - 1));
                break;
            }
        }
        if (removed != null) {
            saveFavorite();
            RingSheetListUtil.notifySheetRemoved("favorite", removed);
        }
    }

    @Override
    public void removeFavorites(@NonNull List<RingSheetInfo> favorites) {
        // Each requested sheet removes at most one stored match, so a repeated id in the input
        // finds nothing the second time. All removals share one save and one bulk notification.
        List<RingSheetInfo> removeList = new ArrayList<>(favorites.size());
        for (RingSheetInfo toBeRemoved : favorites) {
            final Iterator<RingSheetInfo> iterator = favoriteSheets.iterator();
            while (iterator.hasNext()) {
                final RingSheetInfo current = iterator.next();
                if (current.getSheetId() == toBeRemoved.getSheetId()) {
                    final int favCount = current.getFavCount();
                    current.setFavCount((favCount == 0) ? 0 : (favCount - 1));
                    iterator.remove();
                    removeList.add(current);
                    break;
                }
            }
        }
        if (!removeList.isEmpty()) {
            saveFavorite();
            RingSheetListUtil.notifySheetsRemoved("favorite", removeList);
        }
    }

    @NonNull
    @Override
    public List<RingSheetInfo> getMine() {
        if (loaded) {
            return mineSheets;
        } else {
            fetchSheets(false);
            return mineSheets;
        }
    }

    @Override
    public void removeMines(@NonNull List<RingSheetInfo> mines) {
        // Same matching as removeFavorites, without the favorite count change.
        List<RingSheetInfo> removeList = new ArrayList<>(mines.size());
        for (RingSheetInfo toBeRemoved : mines) {
            final Iterator<RingSheetInfo> iterator = mineSheets.iterator();
            while (iterator.hasNext()) {
                final RingSheetInfo current = iterator.next();
                if (current.getSheetId() == toBeRemoved.getSheetId()) {
                    iterator.remove();
                    removeList.add(current);
                    break;
                }
            }
        }
        if (!removeList.isEmpty()) {
            saveMine();
            RingSheetListUtil.notifySheetsRemoved("mine", removeList);
        }
    }
}
