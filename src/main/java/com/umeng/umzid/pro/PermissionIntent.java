package com.umeng.umzid.pro;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The system page where one permission is switched on: an action, its data and one extra written
 * as "key=value".
 */
public class PermissionIntent {
    private String action;
    private Uri data;
    private String extra;

    /** Sets the action. */
    public void setAction(String action) {
        this.action = action;
    }

    /** Sets the data Uri. */
    public void setData(Uri data) {
        this.data = data;
    }

    /** Sets the one extra, "key=value". */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The Intent that opens the page. */
    public Intent toIntent() {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.setData(data);
        }
        if (!TextUtils.isEmpty(extra) && extra.contains("=")) {
            int split = extra.indexOf('=');
            intent.putExtra(extra.substring(0, split), extra.substring(split + 1));
        }
        return intent;
    }
}
