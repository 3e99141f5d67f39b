package app.ring.user;

import com.google.gson.reflect.TypeToken;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The collections the user keeps ("collect_ring_list", list id "user_collect"), on the phone. */
public class CollectRingList extends UserFileList<CollectData> {

    public static final String LIST_ID = "user_collect";

    public CollectRingList() {
        super("collect_ring.json", new TypeToken<ArrayList<CollectData>>() {
        }.getType());
    }

    @Override
    protected String keyOf(CollectData item) {
        return item.id;
    }

    public boolean addCollect(CollectData data) {
        return data != null && addItem(data);
    }

    public boolean removeCollect(CollectData data) {
        return removeItem(data);
    }

    public boolean removeCollects(List<CollectData> collects) {
        return !removeItems(collects).isEmpty();
    }

    public boolean removeCollectAt(int pos) {
        return removeItemAt(pos) != null;
    }

    public boolean removeCollectsAt(Collection<Integer> indices) {
        return !removeItemsAt(indices).isEmpty();
    }

    @Override
    public String getListId() {
        return LIST_ID;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_collect;
    }
}
