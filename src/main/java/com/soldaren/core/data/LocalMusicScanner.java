package com.soldaren.core.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.listener.ScanListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;

import java.util.ArrayList;

/**
 * The phone's own audio as the media store lists it: music, and ring files (ringtones,
 * notification and alarm sounds). A scan runs off the main thread; the OBSERVER_SCAN_MUSIC
 * observers hear when it starts, ends or fails.
 */
public class LocalMusicScanner {

    private static final String TAG = "LocalMusicScanner";
    private static final LocalMusicScanner INSTANCE = new LocalMusicScanner();

    private volatile boolean scanning;
    private volatile boolean scanFinished;
    private ArrayList<RingData> musicList = new ArrayList<>();
    private ArrayList<RingData> ringList = new ArrayList<>();

    public static LocalMusicScanner getInstance() {
        return INSTANCE;
    }

    public boolean isScanFinished() {
        return scanFinished;
    }

    /** The music found by the last scan. */
    public synchronized ArrayList<RingData> getMusicList() {
        return new ArrayList<>(musicList);
    }

    /** The ring files found by the last scan. */
    public synchronized ArrayList<RingData> getRingList() {
        return new ArrayList<>(ringList);
    }

    /** Scans the media store again; a scan already running is not repeated. */
    public void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        notifyScan(0, null);
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RingData> music = new ArrayList<>();
                final ArrayList<RingData> rings = new ArrayList<>();
                String error = null;
                try {
                    query(music, rings);
                } catch (RuntimeException e) {
                    Logger.warn(TAG, "media store unreadable: " + e);
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final String failure = error;
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        scanning = false;
                        if (failure != null) {
                            notifyScan(2, failure);
                            return;
                        }
                        synchronized (LocalMusicScanner.this) {
                            musicList = music;
                            ringList = rings;
                        }
                        scanFinished = true;
                        notifyScan(1, null);
                    }
                });
            }
        });
    }

    private void query(ArrayList<RingData> music, ArrayList<RingData> rings) {
        ContentResolver resolver = RingDDApp.getContext().getContentResolver();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                RingData ring = new RingData();
                ring.rid = "local_" + cursor.getLong(0);
                ring.name = nonNull(cursor.getString(1));
                ring.artist = nonNull(cursor.getString(2));
                ring.duration = (int) (cursor.getLong(3) / 1000);
                ring.localPath = nonNull(cursor.getString(4));
                if (cursor.getInt(5) != 0) {
                    music.add(ring);
                } else if (cursor.getInt(6) != 0 || cursor.getInt(7) != 0 || cursor.getInt(8) != 0) {
                    rings.add(ring);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** what: 0 started, 1 finished, 2 failed. */
    private void notifyScan(final int what, final String message) {
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_SCAN_MUSIC,
                new ObserverCenter.ObserverCallback<ScanListener>() {
                    @Override
                    public void call() {
                        if (what == 0) {
                            observer.onScanStart();
                        } else if (what == 1) {
                            observer.onScanComplete();
                        } else {
                            observer.onScanFail(message);
                        }
                    }
                });
    }
}
