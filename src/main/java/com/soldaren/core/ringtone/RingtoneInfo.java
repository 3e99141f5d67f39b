package com.soldaren.core.ringtone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

/**
 * A ringtone the phone has set: its file, its title and its length in milliseconds.
 */
public class RingtoneInfo {
    private final String path;
    private final String name;
    private final long duration;

    RingtoneInfo(String path, String name, long duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    /**
     * Reads the ringtone's row from MediaStore; null for a null uri or one that cannot be read.
     */
    @Nullable
    static RingtoneInfo query(Context context, @Nullable Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
                MediaStore.Audio.AudioColumns.DURATION};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new RingtoneInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
            }
        } catch (RuntimeException e) {
            // A uri of another provider, or one without these columns.
            e.printStackTrace();
        }
        return null;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}
