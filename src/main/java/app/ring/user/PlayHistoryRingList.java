/*
 * Keeps a play history of rings, deduplicated by rid, capped at 200 and persisted as an XML file.
 * ringList is stored oldest first, and get reverses it so position 0 is the newest. Playback
 * events from PlayStatusObserver call addRing, which notifies ListDataObserver listeners and
 * queues an async save on every fifth add; an app exit also saves any pending adds. initData reads
 * a config flag, then loads the file on AsyncExecutor, merges rings played meanwhile, sets ready
 * and posts onRingsLoaded. Mutations hold the lock, but get, findByRid and size read without it.
 */
package app.ring.user;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observers.ListDataObserver;
import app.ring.message.observer.ObserverHub;
import com.soldaren.core.listener.PlayStatusObserver;
import com.soldaren.core.observers.UserRingObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PlayHistoryRingList implements DDList {
    private static final String TAG = "PlayHistoryRingList";

    /**
     * Becomes true once the background load in initData finishes, whether or not a file was found;
     * isRetrieving and retrieveData read it.
     */
    private boolean ready;
    public static final String PLAY_HISTORY_LIST_ID = "play_history";
    /**
     * Path of the XML file that loadFromFile reads and saveToFile rewrites whole.
     */
    private String filePath = StoragePaths.getPath(6);
    /**
     * Oldest ring at index 0, newest at the end; loadFromFile replaces the reference itself, so
     * get copies it before reading it twice.
     */
    private ArrayList<RingData> ringList;
    /**
     * Zero-length array used only as a monitor; it guards list changes, saves and the swap in
     * loadFromFile.
     */
    private final byte[] lock = new byte[0];

    /**
     * The fifth add since the last threshold save triggers saveAsync and resets the count.
     */
    private final int saveThreshold = 5;
    /**
     * Adding a 201st ring drops the oldest one at index 0.
     */
    private final int maxSize = 200;
    /**
     * Counts adds since the last threshold save; removals save directly and leave this count
     * unchanged, and onAppExit saves when it is above zero.
     */
    private int pendingSaveCount;
    /**
     * Read from ServerConfig in initData; when false, playing from the history list itself does
     * not reorder it.
     */
    private boolean jumpEnabled = true;
    private ObserverHub appObserver = new ObserverHub() {
        @Override
        public void onAppExit() {
            // Flushes adds that did not reach the threshold, for example three rings played since
            // the last save.
            if (pendingSaveCount > 0) {
                saveAsync();
            }
        }

        @Override
        public void onNetworkChanged(boolean wifi, boolean available) {

        }

        @Override
        public void onAppResume() {

        }
    };

    private PlayStatusObserver playStatusObserver = new PlayStatusObserver() {
        @Override
        public void onPlayModeChange(PlayerService.PlayMode mode) {
        }

        // Records the ring currently held by the player service, not one looked up by listId and
        // pos. With jumpEnabled false and listId "play_history" the call is ignored, so replaying
        // from history keeps its order; with it true, the replayed ring moves to the newest slot.
        @Override
        public void onSetPlay(String listId, int pos) {
            Logger.info(TAG, "listid:" + listId + ", index:" + pos);
            if (jumpEnabled || !PLAY_HISTORY_LIST_ID.equals(listId)) {
                PlayerService service = PlayerManager.getInstance().getService();
                // With no service or no current ring, nothing is added.
                if (null != service && service.getCurrentRing() != null) {
                    RingData data = service.getCurrentRing();
                    Logger.info(TAG, "current play:" + data.name);
                    addRing(data);
                }
            }
        }

        @Override
        public void onStatusChange(String listId, int startPos, int endPos) {

        }

        @Override
        public void onCancelPlay(String listId, int startPos) {

        }
    };


    /**
     * Synchronous notification; addRing and the remove methods call it while holding the lock, so
     * observers run inside the lock.
     */
    private void notifyDataChanged() {
        ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA, new ObserverManager.ObserverCallback<ListDataObserver>() {
            @Override
            public void onNotify() {
                observer.onDataUpdate(PlayHistoryRingList.this, 0);
            }
        });
    }

    /**
     * Zero is treated as absent and no attribute is written, so a zero field is not stored in the
     * file.
     */
    private void setIntAttribute(Element element, String name, int value) {
        if (value != 0) {
            element.setAttribute(name, "" + value);
        }
    }

    /**
     * Empty strings are skipped the same way.
     */
    private void setStringAttribute(Element element, String name, String value) {
        if (!StringUtils.isEmpty(value)) {
            element.setAttribute(name, value);
        }
    }

    public PlayHistoryRingList() {
        ringList = new ArrayList<>();
    }

    /**
     * Runs on the executor thread from initData. If the file exists and parses, ringList is
     * replaced under lock by the parsed list, and rings played meanwhile are added back on top;
     * otherwise it keeps its constructed value.
     */
    private void loadFromFile() {
        File f = new File(filePath);
        if (f.exists()) {
            ListContent listContent = UserDataParser.parse(filePath);
            if (listContent != null) {
                synchronized (lock) {
                    // addRing re-enters the lock already held here, which Java monitors allow, and
                    // each re-added ring also counts toward pendingSaveCount.
                    ArrayList<RingData> played = ringList;
                    ringList = listContent.data;
                    for (RingData ring : played) {
                        addRing(ring);
                    }
                }
                Logger.info(TAG, "download ring size:" + ringList.size());
            } else {
                Logger.error(TAG, "read download file, return null");
            }
        } else {
            Logger.info(TAG, "download_ring.xml 不存在");
        }
    }

    /**
     * Rebuilds the whole file from ringList under the lock: a root list element whose num is the
     * count, then one ring element per entry in stored order, oldest first. Any exception is
     * printed and returns false; nothing is retried.
     */
    private boolean saveToFile() {
        synchronized (lock) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.newDocument();

                Element rootElement = document.createElement("list");
                rootElement.setAttribute("num", String.valueOf(ringList.size()));
                document.appendChild(rootElement);
                for (int i = 0; i < ringList.size(); i++) {
                    RingData ring = ringList.get(i);
                    Element element = document.createElement("ring");
                    // name, longName, artist and rid are set directly; the remaining attributes go
                    // through the helpers and are omitted when zero or empty.
                    element.setAttribute("name", ring.name);
                    element.setAttribute("longName", ring.longName);
                    element.setAttribute("artist", ring.artist);
                    setStringAttribute(element, "uid", ring.uid);
                    setIntAttribute(element, "duration", ring.duration);
                    setIntAttribute(element, "score", ring.score);
                    setIntAttribute(element, "playcnt", ring.playcnt);
                    element.setAttribute("rid", ring.rid);
                    setStringAttribute(element, "bdurl", ring.baiduURL);
                    setIntAttribute(element, "hbr", ring.getHighAACBitrate());
                    setStringAttribute(element, "hurl", ring.getHighAACURL());
                    setIntAttribute(element, "lbr", ring.getLowAACBitrate());
                    setStringAttribute(element, "lurl", ring.getLowAACURL());
                    setIntAttribute(element, "mp3br", ring.getMp3Bitrate());
                    setStringAttribute(element, "mp3url", ring.getMp3URL());
                    setIntAttribute(element, "isnew", ring.isNew);
                    setStringAttribute(element, "cid", ring.cid);
                    setStringAttribute(element, "valid", ring.valid);
                    setIntAttribute(element, "hasmedia", ring.hasmedia);
                    setStringAttribute(element, "singerId", ring.singerId);
                    setStringAttribute(element, "ctcidv1", ring.ctcid);
                    setStringAttribute(element, "ctvalidv1", ring.ctvalid);
                    setIntAttribute(element, "cthasmedia", ring.cthasmedia);
                    setIntAttribute(element, "ctvip", ring.ctVip);
                    setStringAttribute(element, "wavurl", ring.ctWavUrl);
                    setIntAttribute(element, "cuvip", ring.cuvip);
                    setStringAttribute(element, "cuftp", ring.cuftp);
                    setStringAttribute(element, "cucid", ring.cucid);
                    setStringAttribute(element, "cusid", ring.cusid);
                    setStringAttribute(element, "cuurl", ring.cuurl);
                    setStringAttribute(element, "cuvalid", ring.cuvalid);

                    setIntAttribute(element, "hasshow", ring.hasshow);
                    setIntAttribute(element, "ishot", ring.isHot);
                    setStringAttribute(element, "head_url", ring.userHead);
                    setIntAttribute(element, "comment_num", ring.commentNum);
                    setStringAttribute(element, "date", ring.date);
                    setIntAttribute(element, "down_quality", ring.downQuality);
                    setStringAttribute(element, "sheetIds", ring.sheetIds);
                    setStringAttribute(element, "trend", ring.trend);
                    setIntAttribute(element, "charge", ring.charge);
                    setStringAttribute(element, "tags", ring.getTagsString());
                    rootElement.appendChild(element);
                }

                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");

                // Only the root element is transformed, with utf-8 encoding, indentation and
                // standalone yes.
                DOMSource dom = new DOMSource(document.getDocumentElement());
                File xmlFile = new File(filePath);
                if (!xmlFile.exists()) {
                    xmlFile.createNewFile();
                }
                // FileOutputStream truncates the existing file, so the full list replaces the old
                // content; the finally block closes the stream even when transform throws.
                FileOutputStream fos = new FileOutputStream(xmlFile);
                try {
                    StreamResult xml = new StreamResult(fos);
                    transformer.transform(dom, xml);
                } finally {
                    fos.close();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return false;
            } catch (TransformerConfigurationException e1) {
                e1.printStackTrace();
                return false;
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return false;
            } catch (TransformerException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;

    }


    /**
     * The save runs later on the executor and reads ringList as it is at that time, under the
     * lock; its boolean result is ignored.
     */
    private void saveAsync() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "写文件！！！");
                saveToFile();
            }
        });
    }

    /**
     * Removes every entry with the same rid (i-- keeps the index on the element that shifted into
     * place), appends the ring as newest, trims to maxSize, notifies and counts toward a save.
     * Always returns true. Example: with [a, b, c], playing b again gives [a, c, b].
     */
    public boolean addRing(RingData ring) {
        synchronized (lock) {
            for (int i = 0; i < ringList.size(); i++) {
                RingData data = ringList.get(i);
                if (data.rid.equals(ring.rid)) {
                    ringList.remove(i--);
                }
            }

            ringList.add(ring);
            if (ringList.size() > maxSize) {
                ringList.remove(0);
            }

            notifyDataChanged();

            // Example: adds one to four queue nothing; the fifth queues saveAsync and the count
            // returns to 0.
            pendingSaveCount += 1;
            if (pendingSaveCount >= saveThreshold) {
                saveAsync();
                pendingSaveCount = 0;
            }
        }

        return true;
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_user_play_history;
    }

    /**
     * pos indexes ringList in stored order, oldest first, unlike get where 0 is the newest. An
     * out-of-range pos returns false and changes nothing; a valid removal saves right away.
     */
    public boolean removeAt(int pos) {
        synchronized (lock) {
            if (pos < 0 || pos >= ringList.size()) {
                return false;
            }

            ringList.remove(pos);
            notifyDataChanged();
            saveAsync();
        }
        return true;
    }

    /**
     * Removes the first entry with a matching rid, saves, and deletes the ring's cached local
     * file. Returns true whether or not a match was found.
     */
    public boolean removeRing(RingData ring) {
        synchronized (lock) {
            for (RingData data : ringList) {
                if (data.rid.equals(ring.rid)) {
                    ringList.remove(data);		// java 中的concurrency modification exception！！！
                    notifyDataChanged();
                    saveAsync();
                    // The local file name comes from CommonUtils.getRingFileName and is joined to
                    // a directory from StoragePaths.
                    String filename = CommonUtils.getRingFileName(ring);
                    String path = StoragePaths.getDirPath(9) + filename;
                    FileUtils.deleteFile(path);     // 删除文件，释放空间
                    // Leaving the loop right after the removal means the iterator is never
                    // advanced over the changed list.
                    break;
                }
            }
        }
        return true;

    }

    /**
     * Indices are stored-order positions, as in removeAt. Null or empty input returns false. Rings
     * are collected before any removal, so earlier removals do not shift later indices; an
     * out-of-range index throws in the first loop, before the list changes.
     */
    public boolean removeIndices(Collection<Integer> indices) {
        if (indices == null || indices.size() == 0) {
            return false;
        }
        synchronized (lock) {
            ArrayList<RingData> ringsToRemove = new ArrayList<>();
            for (Integer index : indices) {
                ringsToRemove.add(ringList.get(index));
            }
            for (RingData ring : ringsToRemove) {
                // ArrayList.remove(Object) drops the first element equal to ring, so a repeated
                // index finds nothing on its second pass.
                ringList.remove(ring);		// java 中的concurrency modification exception！！！
            }
            notifyDataChanged();
            saveAsync();
        }
        return true;
    }

    /**
     * removeAll compares with equals; notify and save happen only when something was removed. Any
     * Throwable, such as from a null argument, returns false.
     */
    public boolean removeRings(List<RingData> rings) {
        synchronized (lock) {
            try {
                if (ringList.removeAll(rings)) {
                    notifyDataChanged();
                    saveAsync();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Needed for the history to record plays and to flush on exit; unregisterObservers undoes both
     * registrations.
     */
    public void registerObservers() {
        ObserverManager.getInstance().registerObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        ObserverManager.getInstance().registerObserver(ObserverType.OBSERVER_APP, appObserver);
    }

    public void unregisterObservers() {
        ObserverManager.getInstance().unregisterObserver(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        ObserverManager.getInstance().unregisterObserver(ObserverType.OBSERVER_APP, appObserver);
    }

    @Override
    public RingData get(int pos) {
        // Reads the reference once so the size check and the get use the same list even if
        // loadFromFile swaps it. Example: with 3 rings, pos 0 returns index 2, the newest, and pos
        // 3 returns null.
        ArrayList<RingData> tmpList = ringList;
        if (pos >= 0 && pos < tmpList.size()) {
            return tmpList.get(tmpList.size() - 1 - pos);       //  最新的数据在最前面
        } else {
            return null;
        }
    }

    /**
     * Linear search in stored order without the lock; returns the first match or null.
     */
    public RingData findByRid(String rid) {
        for (RingData ring : ringList) {
            if (ring.rid.equals(rid)) {
                return ring;
            }
        }

        return null;
    }

    /**
     * jumpEnabled is read on the calling thread before the load is queued. ready is set after
     * loadFromFile even if the file was missing or unreadable, and onRingsLoaded is posted with 0,
     * null and this list's id.
     */
    public void initData() {
        jumpEnabled = ServerConfig.getInstance().getBoolean("ring_play_history_jump");

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadFromFile();
                ready = true;
                ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new ObserverManager.ObserverCallback<UserRingObserver>() {
                    @Override
                    public void onNotify() {
                        observer.onRingsLoaded(0, null, PLAY_HISTORY_LIST_ID);
                    }
                });
            }
        });
    }

    @Override
    public boolean isRetrieving() {
        Logger.info(TAG, "isRetrieving:" + !ready);
        return !ready;
    }

    @Override
    public boolean hasMoreData() {
        // The whole history is held in memory, so there is no further page to fetch.
        return false;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void retrieveData() {
        Logger.info(TAG, "retrieveData, mIsReady:" + ready);
        // Before ready, nothing is posted here; the load in initData posts onRingsLoaded when it
        // ends.
        if (ready) {
            ObserverManager.getInstance().notifyObserversAsync(ObserverType.OBSERVER_LIST_DATA, new ObserverManager.ObserverCallback<ListDataObserver>() {
                @Override
                public void onNotify() {
                    observer.onDataUpdate(PlayHistoryRingList.this, 0);
                }
            });
        }
    }

    @Override
    public void reloadData() {

    }

    @Override
    public String getListId() {
        return PLAY_HISTORY_LIST_ID;
    }

    @Override
    public String getBaseURL() {
        return "";
    }

    @Override
    public int size() {
        return ringList.size();
    }

    @Override
    public void del(int pos) {

    }

    public boolean isReady() {
        return ready;
    }
}
