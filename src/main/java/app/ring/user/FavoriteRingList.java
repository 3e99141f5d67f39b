package app.ring.user;

import com.google.gson.reflect.TypeToken;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.UserCenterObserver;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The user's favourite rings ("favorite_ring_list", list id "user_favorite"): kept on the phone,
 * and for a signed-in user also on the server (adduserfavorite / deluserfavorite /
 * getuserfavorite), whose copy is merged in when the list loads and after each sign-in.
 */
public class FavoriteRingList extends UserFileList<RingData> {

    public static final String LIST_ID = "user_favorite";

    private final UserCenterObserver loginObserver = new UserCenterObserver() {
        @Override
        public void onLogin(int loginType, boolean success, String message, String code) {
            if (success) {
                load();
            }
        }
    };

    public FavoriteRingList() {
        super("favorite_ring.json", new TypeToken<ArrayList<RingData>>() {
        }.getType());
    }

    /** Follows sign-ins, so a new user's server favourites are merged in. */
    public void start() {
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, loginObserver);
    }

    public void stop() {
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, loginObserver);
    }

    @Override
    protected String keyOf(RingData item) {
        return item.rid;
    }

    /** The server's favourites first, then the phone's own ones the server lacks (sent to it). */
    @Override
    protected void mergeRemote() {
        if (!DataManager.getInstance().isLogin()) {
            return;
        }
        List<RingData> local = getItems();
        StringBuilder rids = new StringBuilder();
        for (RingData ring : local) {
            rids.append(rids.length() > 0 ? "," : "").append(ring.rid);
        }
        String xml = RingHttpRequest.getUserFavorite("", "", rids.toString());
        if (StringUtils.isEmpty(xml)) {
            return;
        }
        ListContent<RingData> remote = UserDataParser.parseListContent(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        if (remote == null) {
            return;
        }
        ArrayList<RingData> merged = new ArrayList<>(remote.data);
        List<RingData> unsent = new ArrayList<>();
        synchronized (lock) {
            for (RingData ring : items) {
                if (!contains(merged, ring.rid)) {
                    merged.add(ring);
                    if (contains(local, ring.rid)) {
                        unsent.add(ring);
                    }
                }
            }
            replaceItems(merged);
        }
        for (RingData ring : unsent) {
            RingHttpRequest.addUserFavorite(ring.rid, "");
        }
    }

    private static boolean contains(List<RingData> rings, String rid) {
        for (RingData ring : rings) {
            if (ring.rid != null && ring.rid.equals(rid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onLoaded() {
        notifyRingsLoaded(new ArrayList<RingData>(getItems()));
    }

    /** Adds the ring first in the list, and on the server for a signed-in user. */
    public boolean addRing(final RingData ring) {
        if (ring == null || StringUtils.isEmpty(ring.rid)) {
            return false;
        }
        addItem(ring);
        tellServer(ring.rid, true);
        return true;
    }

    public boolean addRingTo(RingData ring) {
        return addRing(ring);
    }

    public boolean removeRing(RingData ring) {
        return ring != null && removeRingById(ring.rid);
    }

    public boolean removeRingById(String rid) {
        boolean removed = removeByKey(rid);
        if (removed) {
            tellServer(rid, false);
        }
        return removed;
    }

    public boolean removeRingAt(int pos) {
        RingData removed = removeItemAt(pos);
        if (removed != null) {
            tellServer(removed.rid, false);
        }
        return removed != null;
    }

    public boolean removeRingsAt(Collection<Integer> indices) {
        List<RingData> removed = removeItemsAt(indices);
        for (RingData ring : removed) {
            tellServer(ring.rid, false);
        }
        return !removed.isEmpty();
    }

    public boolean removeRings(List<RingData> rings) {
        List<RingData> removed = removeItems(rings);
        for (RingData ring : removed) {
            tellServer(ring.rid, false);
        }
        return !removed.isEmpty();
    }

    public boolean contains(RingData ring) {
        return ring != null && containsKey(ring.rid);
    }

    public boolean containsRid(String rid) {
        return containsKey(rid);
    }

    private void tellServer(final String rid, final boolean add) {
        if (!DataManager.getInstance().isLogin()) {
            return;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (add) {
                    RingHttpRequest.addUserFavorite(rid, "");
                } else {
                    RingHttpRequest.delUserFavorite(rid, "");
                }
            }
        });
    }

    @Override
    public String getListId() {
        return LIST_ID;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_user_favorite;
    }
}
