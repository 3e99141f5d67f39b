package com.soldaren.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldaren.ringtone.kernel.Logger;

/** Reads the phone's current ringtone, notification sound and alarm sound. */
public class CurrentRingLoader {

    private static final String TAG = "CurrentRingLoader";

    /** One current sound: its title, length in milliseconds and file path ("" when unknown). */
    public static class CurrentRing {
        public String name = "";
        public int duration;
        public String localPath = "";
    }

    /** The three current sounds; each is null when none is set. */
    public static class CurrentRings {
        public CurrentRing ringtone;
        public CurrentRing notification;
        public CurrentRing alarm;
    }

    private final Context context;

    public CurrentRingLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public CurrentRings load() {
        CurrentRings rings = new CurrentRings();
        rings.ringtone = read(RingtoneManager.TYPE_RINGTONE);
        rings.notification = read(RingtoneManager.TYPE_NOTIFICATION);
        rings.alarm = read(RingtoneManager.TYPE_ALARM);
        return rings;
    }

    private CurrentRing read(int type) {
        Uri uri;
        try {
            uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        } catch (Exception e) {
            Logger.w(TAG, "cannot read sound " + type + ": " + e);
            return null;
        }
        if (uri == null) {
            return null;
        }
        CurrentRing ring = new CurrentRing();
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ring.name = ringtone.getTitle(context);
        }
        ring.localPath = pathOf(uri);
        ring.duration = durationOf(uri);
        return ring;
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Logger.w(TAG, "no path for " + uri + ": " + e);
        }
        return "";
    }

    private int durationOf(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Integer.parseInt(ms);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // released already
            }
        }
    }
}
