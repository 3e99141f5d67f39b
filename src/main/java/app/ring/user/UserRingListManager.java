package app.ring.user;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;

import app.core.base.module.BaseModule;

import java.util.Collection;
import java.util.List;

/**
 * The user's own ring lists, by id: "favorite_ring_list", "make_ring_list", "make_video_list",
 * "download_ring_list", "play_history_ring_list", and the collections in "collect_ring_list".
 */
public interface UserRingListManager extends BaseModule {

    boolean isStarted();

    /** The favourite, made and collect lists have been read. */
    boolean isManagerReady();

    boolean isListSupported(String listId);

    DDList getList(String listId);

    /** Another name of getList. */
    default DDList getRingList(String listId) {
        return getList(listId);
    }

    DDList getCollectList();

    RingData getRingById(String rid);

    boolean addRing(RingData ring, String listId);

    boolean addRingTo(RingData ring, String listId);

    boolean removeRingFrom(String listId, RingData ring);

    boolean removeRingById(String rid, String listId);

    boolean removeRingAt(String listId, int pos);

    boolean removeRingsFrom(String listId, List<RingData> rings);

    boolean removeRingsAt(String listId, Collection<Integer> indices);

    boolean addCollect(CollectData data);

    boolean removeCollect(CollectData data);

    boolean removeCollects(List<CollectData> collects);

    boolean removeCollectAt(int pos);

    boolean removeCollectsAt(Collection<Integer> indices);
}
