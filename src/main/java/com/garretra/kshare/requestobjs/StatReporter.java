package com.garretra.kshare.requestobjs;

import android.net.Uri;

/**
 * Reports what happened to the companion-app download and install (an error, an install
 * result, an action) to the backend's statistics (command acstat). Nothing is read back.
 */
public class StatReporter extends BaseRequest {
    private static final long serialVersionUID = 1L;
    public static final String CMD_STAT = "acstat";

    public void reportError(String error) {
        report("&event=error&value=" + encode(error));
    }

    public void reportResult(String action, String result) {
        report("&event=" + encode(action) + "&value=" + encode(result));
    }

    public void reportAction(String action) {
        report("&event=action&value=" + encode(action));
    }

    private void report(String params) {
        send(commandUrl(CMD_STAT, params));
    }

    private static String encode(String text) {
        return text == null ? "" : Uri.encode(text);
    }
}
