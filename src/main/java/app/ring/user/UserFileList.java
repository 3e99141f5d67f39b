package app.ring.user;

import com.google.gson.Gson;
import com.soldaren.base.bean.DDList;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.core.observers.UserRingObserver;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * A list the user keeps, newest first, saved as JSON in the app's files folder. load() reads it
 * off the main thread (and, for lists the server also keeps, merges the server's copy); every
 * change is saved and told to the OBSERVER_LIST_DATA observers.
 */
public abstract class UserFileList<T> implements DDList {

    private static final String TAG = "UserFileList";

    protected final Object lock = new Object();
    protected ArrayList<T> items = new ArrayList<>();

    private final String fileName;
    private final Type itemsType;
    private volatile boolean ready;
    private volatile boolean loading;
    private final Object writeLock = new Object();
    private long version;
    private long writtenVersion;

    protected UserFileList(String fileName, Type itemsType) {
        this.fileName = fileName;
        this.itemsType = itemsType;
    }

    /** The key that tells two items apart (a ring's rid). */
    protected abstract String keyOf(T item);

    /** Runs on the loading thread after the file is read: a list the server keeps merges its copy. */
    protected void mergeRemote() {
    }

    /** Runs on the main thread once a load has ended. */
    protected void onLoaded() {
    }

    public boolean isReady() {
        return ready;
    }

    /** Reads the list (again) off the main thread; a load already running is not repeated. */
    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                readFile();
                try {
                    mergeRemote();
                } catch (Exception e) {
                    Logger.warn(TAG, getListId() + ": server copy unreadable: " + e);
                }
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ready = true;
                        loading = false;
                        notifyChanged();
                        onLoaded();
                    }
                });
            }
        });
    }

    private void readFile() {
        String json = FileUtils.readFile(getFilePath());
        if (StringUtils.isEmpty(json)) {
            return;
        }
        try {
            ArrayList<T> read = new Gson().fromJson(json, itemsType);
            if (read != null) {
                synchronized (lock) {
                    // Items added before the file was read stay first.
                    ArrayList<T> merged = new ArrayList<>(items);
                    for (T item : read) {
                        if (findIn(merged, keyOf(item)) == null) {
                            merged.add(item);
                        }
                    }
                    items = merged;
                }
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, fileName + " unreadable: " + e);
        }
    }

    private String getFilePath() {
        File dir = new File(RingDDApp.getContext().getFilesDir(), "user_lists");
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Writes the list off the main thread; a write never replaces a newer one. */
    protected void save() {
        final String json;
        final long saveVersion;
        synchronized (lock) {
            json = new Gson().toJson(items, itemsType);
            saveVersion = ++version;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (writeLock) {
                    if (saveVersion < writtenVersion) {
                        return;
                    }
                    writtenVersion = saveVersion;
                    if (!FileUtils.writeString(getFilePath(), json)) {
                        Logger.error(TAG, "could not save " + fileName);
                    }
                }
            }
        });
    }

    /** Tells the OBSERVER_LIST_DATA observers that the list changed. */
    protected void notifyChanged() {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                new ObserverCenter.ObserverCallback<ListDataObserver>() {
                    @Override
                    public void call() {
                        observer.onDataUpdate(UserFileList.this, 0);
                    }
                });
    }

    /** Tells the OBSERVER_USER_RING observers that this ring list was read. */
    protected void notifyRingsLoaded(final List<RingData> rings) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING,
                new ObserverCenter.ObserverCallback<UserRingObserver>() {
                    @Override
                    public void call() {
                        observer.onRingsLoaded(0, rings, getListId());
                    }
                });
    }

    /** Saves and tells the observers. */
    protected void changed() {
        save();
        notifyChanged();
    }

    /** A copy of the items, newest first. */
    public ArrayList<T> getItems() {
        synchronized (lock) {
            return new ArrayList<>(items);
        }
    }

    public T findByKey(String key) {
        synchronized (lock) {
            return findIn(items, key);
        }
    }

    private T findIn(List<T> list, String key) {
        if (key == null) {
            return null;
        }
        for (T item : list) {
            if (key.equals(keyOf(item))) {
                return item;
            }
        }
        return null;
    }

    public boolean containsKey(String key) {
        return findByKey(key) != null;
    }

    /** Puts the item first; an older entry with the same key is dropped. */
    protected boolean addItem(T item) {
        if (item == null) {
            return false;
        }
        synchronized (lock) {
            removeKey(keyOf(item));
            items.add(0, item);
        }
        changed();
        return true;
    }

    private void removeKey(String key) {
        for (int i = items.size() - 1; i >= 0; i--) {
            String k = keyOf(items.get(i));
            if (k != null && k.equals(key)) {
                items.remove(i);
            }
        }
    }

    /** Removes every entry with the item's key; false when there was none. */
    protected boolean removeItem(T item) {
        if (item == null) {
            return false;
        }
        return removeByKey(keyOf(item));
    }

    protected boolean removeByKey(String key) {
        boolean removed;
        synchronized (lock) {
            int before = items.size();
            removeKey(key);
            removed = items.size() != before;
        }
        if (removed) {
            changed();
        }
        return removed;
    }

    protected T removeItemAt(int pos) {
        T removed;
        synchronized (lock) {
            if (pos < 0 || pos >= items.size()) {
                return null;
            }
            removed = items.remove(pos);
        }
        changed();
        return removed;
    }

    /** The items at these positions, resolved before any is removed. */
    protected List<T> removeItemsAt(Collection<Integer> indices) {
        List<T> removed = new ArrayList<>();
        if (indices == null || indices.isEmpty()) {
            return removed;
        }
        synchronized (lock) {
            for (Integer index : new TreeSet<>(indices).descendingSet()) {
                if (index != null && index >= 0 && index < items.size()) {
                    removed.add(0, items.remove((int) index));
                }
            }
        }
        if (!removed.isEmpty()) {
            changed();
        }
        return removed;
    }

    protected List<T> removeItems(List<T> toRemove) {
        List<T> removed = new ArrayList<>();
        if (toRemove == null) {
            return removed;
        }
        synchronized (lock) {
            for (T item : toRemove) {
                String key = keyOf(item);
                for (int i = items.size() - 1; i >= 0; i--) {
                    String k = keyOf(items.get(i));
                    if (k != null && k.equals(key)) {
                        removed.add(items.remove(i));
                    }
                }
            }
        }
        if (!removed.isEmpty()) {
            changed();
        }
        return removed;
    }

    /** Replaces the whole list (a merge with the server's copy), without telling the observers. */
    protected void replaceItems(List<T> newItems) {
        synchronized (lock) {
            items = new ArrayList<>(newItems);
        }
        save();
    }

    @Override
    public Object get(int pos) {
        synchronized (lock) {
            return pos >= 0 && pos < items.size() ? items.get(pos) : null;
        }
    }

    @Override
    public int size() {
        synchronized (lock) {
            return items.size();
        }
    }

    @Override
    public void del(int pos) {
        removeItemAt(pos);
    }

    @Override
    public String getBaseURL() {
        return "";
    }

    @Override
    public boolean isRetrieving() {
        return loading;
    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public void retrieveData() {
    }

    @Override
    public void refreshData() {
        load();
    }

    @Override
    public void reloadData() {
        load();
    }
}
