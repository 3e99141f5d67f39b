package com.soldaren.core.ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Sets a sound that is already in the media store (its uri) as the system's sounds, for
 * PathApplyTask (ringtone, message tone and alarm) and UriApplyTask (alarm).
 */
final class RingtoneApplier {
    private static final RingtoneApplier INSTANCE = new RingtoneApplier();

    static RingtoneApplier getInstance() {
        return INSTANCE;
    }

    /**
     * Ringtone, message tone and alarm; true only when all three were set. The file at path is
     * the one the task registered as uri.
     */
    boolean applyByPath(Context context, Uri uri, String path, String title) {
        return apply(context, uri, RingtoneManager.TYPE_RINGTONE)
                && apply(context, uri, RingtoneManager.TYPE_NOTIFICATION)
                && apply(context, uri, RingtoneManager.TYPE_ALARM);
    }

    /** The alarm sound. */
    boolean applyByUri(Context context, Uri uri) {
        return apply(context, uri, RingtoneManager.TYPE_ALARM);
    }

    private static boolean apply(Context context, Uri uri, int systemType) {
        if (context == null || uri == null) {
            return false;
        }
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, systemType, uri);
            return true;
        } catch (RuntimeException e) {
            // No WRITE_SETTINGS permission, or a ROM that refuses the change.
            return false;
        }
    }
}
