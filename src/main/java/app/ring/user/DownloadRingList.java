package app.ring.user;

import com.google.gson.reflect.TypeToken;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StoragePaths;

import java.util.ArrayList;

/**
 * The rings the user downloaded ("download_ring_list", list id "download_ring"), kept on the
 * phone; removing one also deletes its file from the ring folder.
 */
public class DownloadRingList extends UserFileList<RingData> {

    public static final String LIST_ID = "download_ring";

    public DownloadRingList() {
        super("download_ring.json", new TypeToken<ArrayList<RingData>>() {
        }.getType());
    }

    public void start() {
    }

    public void stop() {
    }

    @Override
    protected String keyOf(RingData item) {
        return item.rid;
    }

    @Override
    protected void onLoaded() {
        notifyRingsLoaded(new ArrayList<RingData>(getItems()));
    }

    public boolean addRing(RingData ring) {
        return ring != null && addItem(ring);
    }

    public boolean removeRing(RingData ring) {
        if (ring == null || !removeByKey(ring.rid)) {
            return false;
        }
        FileUtils.deleteFile(StoragePaths.getDirPath(9) + CommonUtils.getRingFileName(ring));
        return true;
    }

    @Override
    public String getListId() {
        return LIST_ID;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_user_download;
    }
}
