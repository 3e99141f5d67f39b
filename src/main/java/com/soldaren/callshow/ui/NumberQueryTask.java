package com.soldaren.callshow.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.umeng.umzid.pro.CallerInfo;

import java.lang.ref.WeakReference;

/**
 * Looks a number up among the contacts (name and contact id) off the main thread.
 */
public class NumberQueryTask extends AsyncTask<String, Void, CallerInfo> {

    public interface QueryCallback {
        void onQueryResult(CallerInfo contactInfo);
    }

    private final WeakReference<QueryCallback> callbackRef;
    private final Context context;

    public NumberQueryTask(QueryCallback callback, Context context) {
        callbackRef = new WeakReference<>(callback);
        this.context = context.getApplicationContext();
    }

    @Override
    protected CallerInfo doInBackground(String... numbers) {
        CallerInfo info = new CallerInfo(numbers[0]);
        if (numbers[0] == null || numbers[0].isEmpty()) {
            return info;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numbers[0]));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                info.contactId = cursor.getString(0);
                info.name = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            // No contacts permission: the number stays unnamed.
            e.printStackTrace();
        }
        return info;
    }

    @Override
    protected void onPostExecute(CallerInfo info) {
        QueryCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onQueryResult(info);
        }
    }
}
