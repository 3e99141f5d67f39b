package com.soldaren.core.ringtone;

import java.util.List;

/**
 * A RingtoneSetCallback that is also given, after success or failure, the messages and details
 * the task collected (null when there are none).
 */
public interface DetailedRingtoneSetCallback extends RingtoneSetCallback {

    void onDetails(List<String> messages, List<String> details);
}
