package com.soldaren.callshow.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

/**
 * What the after-call card offers for the number: dial it, write to it, the call log, add it as
 * a contact or edit its contact, or pick another call show video in the app.
 */
final class CallActions {

    private CallActions() {
    }

    static void dial(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
    }

    static void sendMessage(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null)));
    }

    static void openCallLog(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW).setType(CallLog.Calls.CONTENT_TYPE));
    }

    static void changeVideo(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            start(context, intent);
        }
    }

    static void addContact(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                .putExtra(ContactsContract.Intents.Insert.PHONE, phone));
    }

    static void editContact(Context context, String phone, String contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        start(context, new Intent(Intent.ACTION_EDIT, uri)
                .putExtra(ContactsContract.Intents.Insert.PHONE, phone));
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
