package com.soldaren.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.base.bean.RingData;
import com.soldaren.core.ringtone.RingtoneSetManager;
import com.soldaren.core.ringtone.RingtoneSetTask;

import java.util.List;

/**
 * Sets a ring's sound as the ringtone of chosen contacts.
 */
public final class RingtoneDataHelper {

    private RingtoneDataHelper() {
    }

    /**
     * Downloads the ring's sound if needed and makes it the ringtone of {@code contactIds}
     * (ContactsContract ids) for SIM {@code simType} (0 all, 1 first, 2 second). The result is
     * shown as a toast; the returned task can be cancelled.
     */
    public static RingtoneSetTask setContactRingtone(@NonNull Context context, @NonNull RingData ring,
                                                     List<String> contactIds, int simType) {
        return RingtoneSetManager.with(context)
                .setTypes(RingtoneSetManager.FLAG_CONTACT)
                .setContactIds(contactIds)
                .setUrl(ring.getPlayMp3Url())
                .setPath(FileUtils.fileExists(ring.localPath) ? ring.localPath : null)
                .setName(ring.name)
                .setArtist(ring.artist)
                .setDuration(ring.duration * 1000L)
                .setSimType(simType)
                .apply();
    }
}
