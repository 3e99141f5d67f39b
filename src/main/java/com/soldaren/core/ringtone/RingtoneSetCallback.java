package com.soldaren.core.ringtone;

/**
 * Told on the main thread how setting a ringtone ended.
 */
public interface RingtoneSetCallback {

    /**
     * @param simType the SIM the ringtone was set for (0 all, 1 first, 2 second)
     * @param flags   the kinds it was set as (RingtoneSetManager.FLAG_* bits)
     */
    void onSuccess(int simType, int flags);

    void onFailure();
}
