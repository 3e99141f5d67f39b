/*
 * Lists all contacts sorted by localized display name, each with its custom ringtone title or a
 * default-ringtone label. init must be called with a context before getContacts, which uses that
 * context for the content resolver, the ringtone lookups and the string resource. getInstance only
 * returns a lazily created shared instance that holds no state of its own.
 */
package com.soldaren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.soldaren.base.bean.ContactInfo;
import com.soldaren.ringtone.R;

import java.util.ArrayList;

public class ContactRingtoneLoader {
    private static ContactRingtoneLoader	instance=null;
    private static Context  appContext;

    /**
     * Only these three columns are queried, so each row gives an id, a name and a ringtone URI.
     */
    private static final String[] CONTACT_PROJECTION =
            {
                    Contacts._ID,
                    Contacts.DISPLAY_NAME,
                    Contacts.CUSTOM_RINGTONE
            };

    private ContactRingtoneLoader() {

    }

    public static synchronized ContactRingtoneLoader getInstance() {
        if(instance == null) {
            instance = new ContactRingtoneLoader();
        }
        return instance;
    }

    public static void init(Context ctx){
        appContext = ctx;
    }

    public ArrayList<ContactInfo>	getContacts(){
        ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
        Cursor cursor = null;
        final ContentResolver resolver = appContext.getContentResolver();
        cursor = resolver.query(Contacts.CONTENT_URI, CONTACT_PROJECTION, null,
                null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        ContactInfo info;
        try {
        while (cursor!=null&&cursor.moveToNext()) {
            info = new ContactInfo();
            info.id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
            info.name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            String uriString = cursor
                    .getString(cursor.getColumnIndex(Contacts.CUSTOM_RINGTONE));
            // A contact counts as using the default when it has no custom ringtone, when it points
            // at the system ringtone setting URI, or when its URI equals the current actual
            // default ringtone URI.
            Uri defaultRir = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_RINGTONE);
            if (uriString != null
                    &&!uriString.equals("content://settings/system/ringtone")
                    &&(defaultRir == null || !uriString.equals(defaultRir.toString()))) {
                Uri uri = Uri.parse(uriString);
                Ringtone ringtone = RingtoneManager.getRingtone(appContext, uri);
                // Falls back to the raw URI string when no Ringtone can be created for it.
                info.ring = ringtone != null ? ringtone.getTitle(appContext) : uriString;
                info.bDefaultRing = false;
            } else {
                info.ring = appContext.getResources().getString(R.string.default_ring);
                info.bDefaultRing = true;
            }
            list.add(info);
        };
        } finally {
        // The cursor is closed even if reading a row throws; a null cursor gives an empty list.
        if(cursor!=null){
            cursor.close();
        }
        }
        return list;
    }
}
