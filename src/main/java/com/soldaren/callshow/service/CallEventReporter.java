package com.soldaren.callshow.service;

import com.soldaren.util.HttpUtils;

/**
 * Reports the call show's events to the backend's log: what the after-call card found for a
 * number (9-12) and which of its actions was taken (3-8) after which kind of call.
 */
public final class CallEventReporter {

    private CallEventReporter() {
    }

    public static void reportEvent(int event, String params) {
        HttpUtils.reportEvent("callshow_event", "&event=" + event + params);
    }

    public static void reportClick(int action, int callType) {
        reportEvent(action, "&callType=" + callType);
    }
}
