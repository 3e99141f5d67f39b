package app.ring.user;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.UserCenterObserver;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The rings the user made ("make_ring_list", list id "user_make"): kept on the phone; for a
 * signed-in user the rings uploaded to the server (userringlist) are merged in, and deleting an
 * uploaded ring deletes it there too (userringdel).
 */
public class MakeRingList extends UserFileList<MakeRingData> {

    public static final String LIST_ID = "user_make";

    private final UserCenterObserver loginObserver = new UserCenterObserver() {
        @Override
        public void onLogin(int loginType, boolean success, String message, String code) {
            if (success) {
                load();
            }
        }
    };

    public MakeRingList() {
        this("make_ring.json");
    }

    protected MakeRingList(String fileName) {
        super(fileName, new TypeToken<ArrayList<MakeRingData>>() {
        }.getType());
    }

    /** The user's uploads as the server lists them (XML), or "". */
    protected String fetchRemote() {
        return RingHttpRequest.getUserMakeRingList();
    }

    public void start() {
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, loginObserver);
    }

    public void stop() {
        ObserverCenter.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, loginObserver);
    }

    @Override
    protected String keyOf(MakeRingData item) {
        return item.rid;
    }

    /** The uploaded rings the phone does not know yet are added after its own ones. */
    @Override
    protected void mergeRemote() {
        if (!DataManager.getInstance().isLogin()) {
            return;
        }
        String xml = fetchRemote();
        if (StringUtils.isEmpty(xml)) {
            return;
        }
        ListContent<RingData> remote = UserDataParser.parseListContent(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        if (remote == null || remote.data.isEmpty()) {
            return;
        }
        ArrayList<MakeRingData> merged = new ArrayList<MakeRingData>();
        Gson gson = new Gson();
        for (RingData ring : remote.data) {
            if (!StringUtils.isEmpty(ring.rid) && !containsKey(ring.rid)) {
                MakeRingData made = gson.fromJson(gson.toJsonTree(ring), MakeRingData.class);
                made.upload = 1;
                made.percent = 100;
                merged.add(made);
            }
        }
        synchronized (lock) {
            ArrayList<MakeRingData> current = new ArrayList<MakeRingData>(items);
            for (MakeRingData made : merged) {
                if (!containsKey(made.rid)) {
                    current.add(made);
                }
            }
            replaceItems(current);
        }
    }

    @Override
    protected void onLoaded() {
        notifyRingsLoaded(new ArrayList<RingData>(getItems()));
    }

    public RingData getRingById(String rid) {
        return findByKey(rid);
    }

    public boolean addRing(MakeRingData ring) {
        return ring != null && addItem(ring);
    }

    /** Adds a made ring; false when the ring is not one the user made. */
    public boolean addRingTo(RingData ring) {
        return ring instanceof MakeRingData && addRing((MakeRingData) ring);
    }

    public boolean removeRing(RingData ring) {
        return ring != null && removeRingById(ring.rid);
    }

    public boolean removeRingById(String rid) {
        MakeRingData ring = findByKey(rid);
        boolean removed = removeByKey(rid);
        if (removed) {
            deleteOnServer(ring);
        }
        return removed;
    }

    public boolean removeRingAt(int pos) {
        MakeRingData removed = removeItemAt(pos);
        deleteOnServer(removed);
        return removed != null;
    }

    public boolean removeRingsAt(Collection<Integer> indices) {
        List<MakeRingData> removed = removeItemsAt(indices);
        for (MakeRingData ring : removed) {
            deleteOnServer(ring);
        }
        return !removed.isEmpty();
    }

    protected void deleteOnServer(MakeRingData ring) {
        if (ring != null && ring.upload == 1 && !StringUtils.isEmpty(ring.rid)
                && DataManager.getInstance().isLogin()) {
            RingHttpRequest.delUserRing(ring.rid);
        }
    }

    @Override
    public String getListId() {
        return LIST_ID;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_ring_user_upload;
    }
}
