package com.soldaren.core.data;

import android.support.annotation.NonNull;

import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.base.bean.SheetListContent;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ui.sheet.SheetApi;

import app.sheet.SheetStore;
import core.lib.app.listener.SheetListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's ring sheets: the ones made ("mine") and the favourite ones, read from the
 * server through SheetApi after sign-in and kept in step with the sheet changes SheetApi reports
 * (OBSERVER_MY_RING_SHEET_LIST). Sheets are matched by sheet id. Changes made here are reported
 * the same way.
 */
public class UserSheetStore implements SheetStore {

    private final List<RingSheetInfo> mineSheets = new ArrayList<>();
    private final List<RingSheetInfo> favoriteSheets = new ArrayList<>();
    private boolean loaded;
    private boolean loading;

    private final UserCenterListener userObserver = new UserCenterListener() {
        @Override
        public void onLogin(int loginType, boolean success, String message, String code) {
            if (success) {
                loaded = false;
                loading = false;
                mineSheets.clear();
                favoriteSheets.clear();
                fetchSheets();
            }
        }

        @Override
        public void onLogout(int loginType) {
            loaded = false;
            mineSheets.clear();
            favoriteSheets.clear();
        }
    };

    /** Follows the changes SheetApi makes on the server. */
    private final SheetListListener sheetObserver = new SheetListListener() {
        @Override
        public void onSheetsAdded(String sheetType, List<RingSheetInfo> sheets) {
            List<RingSheetInfo> list = listOf(sheetType);
            if (list == null || sheets == null) {
                return;
            }
            for (int i = sheets.size() - 1; i >= 0; i--) {
                RingSheetInfo sheet = sheets.get(i);
                if (sheet != null && indexOf(list, sheet) < 0) {
                    list.add(0, sheet);
                }
            }
        }

        @Override
        public void onSheetsRemoved(String sheetType, List<RingSheetInfo> sheets) {
            List<RingSheetInfo> list = listOf(sheetType);
            if (list == null || sheets == null) {
                return;
            }
            for (RingSheetInfo sheet : sheets) {
                int i = sheet == null ? -1 : indexOf(list, sheet);
                if (i >= 0) {
                    list.remove(i);
                }
            }
        }

        @Override
        public void onSheetInfoChanged(String sheetType, RingSheetInfo sheet) {
            if (sheet == null) {
                return;
            }
            for (List<RingSheetInfo> list : lists()) {
                int i = indexOf(list, sheet);
                if (i >= 0 && list.get(i) != sheet) {
                    sheet.copyTo(list.get(i));
                }
            }
        }
    };

    @Override
    public void init() {
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userObserver);
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetObserver);
        if (DataManager.getInstance().isLogin()) {
            fetchSheets();
        }
    }

    @Override
    public void release() {
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userObserver);
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_MY_RING_SHEET_LIST, sheetObserver);
    }

    /** Asks the server again, when signed in; a fetch already running is not repeated. */
    @Override
    public void reload() {
        if (DataManager.getInstance().isLogin()) {
            fetchSheets();
        }
    }

    private void fetchSheets() {
        if (loading) {
            return;
        }
        loading = true;
        SheetApi.loadUserSheetList(DataManager.getInstance().getUid(), true, false, new SheetApi.SheetListCallback() {
            @Override
            public void onSuccess(@NonNull SheetListContent content) {
                loading = false;
                loaded = true;
                if (content.getCreateList() != null) {
                    mineSheets.clear();
                    mineSheets.addAll(content.getCreateList());
                    notifyRefreshed(SheetApi.TYPE_MINE, mineSheets);
                }
                if (content.getFavoriteList() != null) {
                    favoriteSheets.clear();
                    favoriteSheets.addAll(content.getFavoriteList());
                    notifyRefreshed(SheetApi.TYPE_FAVORITE, favoriteSheets);
                }
            }

            @Override
            public void onError(String msg) {
                loading = false;
                loaded = false;
            }
        });
    }

    /** The live list; before the first load it also starts one. */
    @NonNull
    @Override
    public List<RingSheetInfo> getMine() {
        if (!loaded) {
            reload();
        }
        return mineSheets;
    }

    /** The live list; before the first load it also starts one. */
    @NonNull
    @Override
    public List<RingSheetInfo> getFavorites() {
        if (!loaded) {
            reload();
        }
        return favoriteSheets;
    }

    @Override
    public boolean isMine(@NonNull RingSheetInfo sheet) {
        return indexOf(mineSheets, sheet) >= 0;
    }

    @Override
    public boolean isFavorited(@NonNull RingSheetInfo sheet) {
        return indexOf(favoriteSheets, sheet) >= 0;
    }

    @Override
    public void addMine(@NonNull RingSheetInfo mine) {
        add(SheetApi.TYPE_MINE, mine);
    }

    @Override
    public void addFavorite(@NonNull RingSheetInfo favorite) {
        add(SheetApi.TYPE_FAVORITE, favorite);
    }

    @Override
    public void updateMine(@NonNull RingSheetInfo mine) {
        update(SheetApi.TYPE_MINE, mine);
    }

    @Override
    public void updateFavorite(@NonNull RingSheetInfo favorite) {
        update(SheetApi.TYPE_FAVORITE, favorite);
    }

    @Override
    public void removeMine(@NonNull RingSheetInfo mine) {
        remove(SheetApi.TYPE_MINE, single(mine));
    }

    @Override
    public void removeMines(@NonNull List<RingSheetInfo> mines) {
        remove(SheetApi.TYPE_MINE, mines);
    }

    @Override
    public void removeFavorite(@NonNull RingSheetInfo favorite) {
        remove(SheetApi.TYPE_FAVORITE, single(favorite));
    }

    @Override
    public void removeFavorites(@NonNull List<RingSheetInfo> favorites) {
        remove(SheetApi.TYPE_FAVORITE, favorites);
    }

    private void add(String type, RingSheetInfo sheet) {
        if (indexOf(listOf(type), sheet) < 0) {
            notifySheets(true, type, single(sheet));
        }
    }

    private void update(String type, RingSheetInfo sheet) {
        int i = indexOf(listOf(type), sheet);
        if (i >= 0) {
            RingSheetInfo kept = listOf(type).get(i);
            sheet.copyTo(kept);
            SheetApi.notifySheetInfoChanged(type, kept);
        }
    }

    /** A removed favourite loses one favourite count. */
    private void remove(String type, List<RingSheetInfo> sheets) {
        List<RingSheetInfo> list = listOf(type);
        List<RingSheetInfo> removed = new ArrayList<>();
        for (RingSheetInfo sheet : sheets) {
            int i = indexOf(list, sheet);
            if (i >= 0) {
                RingSheetInfo kept = list.get(i);
                if (SheetApi.TYPE_FAVORITE.equals(type)) {
                    kept.setFavCount(Math.max(0, kept.getFavCount() - 1));
                }
                removed.add(kept);
            }
        }
        if (!removed.isEmpty()) {
            notifySheets(false, type, removed);
        }
    }

    private List<RingSheetInfo> listOf(String type) {
        if (SheetApi.TYPE_MINE.equals(type)) {
            return mineSheets;
        }
        if (SheetApi.TYPE_FAVORITE.equals(type)) {
            return favoriteSheets;
        }
        return null;
    }

    private List<List<RingSheetInfo>> lists() {
        List<List<RingSheetInfo>> lists = new ArrayList<>();
        lists.add(mineSheets);
        lists.add(favoriteSheets);
        return lists;
    }

    private static int indexOf(List<RingSheetInfo> list, RingSheetInfo sheet) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSheetId() == sheet.getSheetId()) {
                return i;
            }
        }
        return -1;
    }

    private static List<RingSheetInfo> single(RingSheetInfo sheet) {
        List<RingSheetInfo> list = new ArrayList<>();
        list.add(sheet);
        return list;
    }

    /** The sheets were added or removed: the observers (this store among them) apply it. */
    private static void notifySheets(final boolean added, final String type, final List<RingSheetInfo> sheets) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST,
                new ObserverCenter.ObserverCallback<SheetListListener>() {
                    @Override
                    public void call() {
                        if (added) {
                            observer.onSheetsAdded(type, sheets);
                        } else {
                            observer.onSheetsRemoved(type, sheets);
                        }
                    }
                });
    }

    private static void notifyRefreshed(final String type, final List<RingSheetInfo> sheets) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_MY_RING_SHEET_LIST,
                new ObserverCenter.ObserverCallback<SheetListListener>() {
                    @Override
                    public void call() {
                        observer.onSheetsRefreshed(type, sheets);
                    }
                });
    }
}
