package com.soldaren.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.widget.EditText;

import com.soldaren.ringtone.kernel.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox while a sign-in code is awaited: when a new message containing the
 * keyword arrives, the code in it (4 to 6 digits) is written into the code input.
 */
public class SmsContentObserver extends ContentObserver {
    private static final String TAG = "SmsContentObserver";
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    private final Context context;
    private final Handler handler;
    private final EditText codeInput;
    private final String keyword;

    public SmsContentObserver(Context context, Handler handler, EditText codeInput, String keyword) {
        super(handler);
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.codeInput = codeInput;
        this.keyword = keyword == null ? "" : keyword;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        String code = readCode();
        if (!TextUtils.isEmpty(code) && codeInput != null) {
            handler.post(() -> {
                codeInput.setText(code);
                codeInput.setSelection(code.length());
            });
        }
    }

    /** The code in the newest inbox message that contains the keyword, or null. */
    private String readCode() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                    new String[]{Telephony.Sms.BODY}, null, null, Telephony.Sms.DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.moveToFirst()) {
                String body = cursor.getString(0);
                if (body != null && body.contains(keyword)) {
                    Matcher m = CODE.matcher(body);
                    if (m.find()) {
                        return m.group(1);
                    }
                }
            }
        } catch (RuntimeException e) {
            // No permission to read SMS, or no SMS provider: the code is typed by hand.
            Logger.w(TAG, "cannot read the sms inbox: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
