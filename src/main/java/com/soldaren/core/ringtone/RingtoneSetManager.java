package com.soldaren.core.ringtone;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a sound file (local, or downloaded from a url first) as the phone's ringtone, message
 * tone, alarm or the ringtone of chosen contacts, and reads the ringtones now set. Built with
 * {@link #with(Context)}, then {@link #apply()} runs a RingtoneSetTask in the background.
 */
public class RingtoneSetManager {
    /** Kinds to set, as bits; the same values as RingtoneSetter.FLAG_*. */
    public static final int FLAG_CALL = 1;
    public static final int FLAG_MESSAGE = 2;
    public static final int FLAG_ALARM = 4;
    public static final int FLAG_CONTACT = 8;

    private final Context context;
    private int types;
    private int simType;
    private String url;
    private String path;
    private String name;
    private String artist;
    private long duration;
    private List<String> contactIds;
    private RingtoneSetCallback callback;
    private boolean callbackSet;

    private RingtoneSetManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static RingtoneSetManager with(@NonNull Context context) {
        return new RingtoneSetManager(context);
    }

    /** FLAG_* bits of what the sound is set as. */
    public RingtoneSetManager setTypes(int types) {
        this.types = types;
        return this;
    }

    /** Where to download the sound from when {@link #setPath} names no file that exists. */
    public RingtoneSetManager setUrl(String url) {
        this.url = url;
        return this;
    }

    /** The local file, or where a download is saved (default: the cache's ringtone folder). */
    public RingtoneSetManager setPath(String path) {
        this.path = path;
        return this;
    }

    public RingtoneSetManager setName(String name) {
        this.name = name;
        return this;
    }

    public RingtoneSetManager setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    /** Length in milliseconds; read from the file when left 0. */
    public RingtoneSetManager setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** 0 all SIM cards, 1 the first, 2 the second. */
    public RingtoneSetManager setSimType(int simType) {
        this.simType = simType;
        return this;
    }

    /** The contacts (ContactsContract ids) for FLAG_CONTACT. */
    public RingtoneSetManager setContactIds(List<String> contactIds) {
        this.contactIds = contactIds == null ? null : new ArrayList<>(contactIds);
        return this;
    }

    /** Replaces the default toast; null to be told nothing. */
    public RingtoneSetManager setCallback(@Nullable RingtoneSetCallback callback) {
        this.callback = callback;
        this.callbackSet = true;
        return this;
    }

    /**
     * Starts the work in the background; the callback is told on the main thread. The task can
     * be cancelled.
     */
    public RingtoneSetTask apply() {
        RingtoneRequest request = new RingtoneRequest(context);
        request.setUrl(url);
        request.setPath(path);
        request.setTitle(name);
        request.setArtist(artist);
        request.setDuration(duration);
        request.setSlot(simType);
        if (contactIds != null) {
            request.setArgs(contactIds.toArray(new String[0]));
        }
        if (callbackSet) {
            request.setCallback(callback);
        }
        // The alarm alone is set by uri; any other set of kinds by the task that reports each kind set.
        RingtoneSetTask task = types == FLAG_ALARM ? new UriApplyTask() : new TypesApplyTask(types);
        task.execute(request);
        return task;
    }

    /**
     * Whether this app may change the system's sounds (WRITE_SETTINGS, granted by the user in
     * the system settings from Android 6 on).
     */
    public static boolean canSetRingtone(@NonNull Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean isDualSim(@NonNull Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && tm.getPhoneCount() > 1;
    }

    @Nullable
    public static RingtoneInfo getCurrentRingtone(@NonNull Context context) {
        return getRingtone(FLAG_CALL, context);
    }

    /** The ringtone set as {@code type} (one FLAG_* bit), or null. */
    @Nullable
    public static RingtoneInfo getRingtone(int type, @NonNull Context context) {
        int systemType = toSystemType(type);
        if (systemType == 0) {
            return null;
        }
        return RingtoneInfo.query(context, RingtoneManager.getActualDefaultRingtoneUri(context, systemType));
    }

    /**
     * The ringtone of a SIM card. Android keeps one phone ringtone for all cards, so every card
     * answers with it.
     */
    @Nullable
    public static RingtoneInfo getSimRingtone(int simType, @NonNull Context context) {
        return getCurrentRingtone(context);
    }

    private static int toSystemType(int flag) {
        switch (flag) {
            case FLAG_CALL:
                return RingtoneManager.TYPE_RINGTONE;
            case FLAG_MESSAGE:
                return RingtoneManager.TYPE_NOTIFICATION;
            case FLAG_ALARM:
                return RingtoneManager.TYPE_ALARM;
            default:
                return 0;
        }
    }

    /**
     * Applies the file's MediaStore uri as each requested kind; the result code is the FLAG_*
     * bits that were set, and the task succeeds when at least one was.
     */
    private static class TypesApplyTask extends RingtoneSetTask {
        private final int types;

        TypesApplyTask(int types) {
            this.types = types;
        }

        @Override
        protected boolean applyRingtone(@NonNull RingtoneRequest request, @NonNull RingtoneResult result) {
            Context context = request.getContext();
            Uri uri = request.getUri();
            if (context == null || uri == null || types == 0) {
                return false;
            }
            int applied = 0;
            List<String> failures = new ArrayList<>();
            for (int flag : new int[]{FLAG_CALL, FLAG_MESSAGE, FLAG_ALARM}) {
                if ((types & flag) == 0) {
                    continue;
                }
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(context, toSystemType(flag), uri);
                    applied |= flag;
                } catch (RuntimeException e) {
                    // No WRITE_SETTINGS permission, or a ROM that refuses the change.
                    failures.add(flag + ": " + e);
                }
            }
            if ((types & FLAG_CONTACT) != 0 && request.getArgs() != null) {
                int contactsSet = 0;
                for (String contactId : request.getArgs()) {
                    if (TextUtils.isEmpty(contactId)) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
                    try {
                        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                        contactsSet += context.getContentResolver().update(contactUri, values, null, null);
                    } catch (RuntimeException e) {
                        failures.add("contact " + contactId + ": " + e);
                    }
                }
                if (contactsSet > 0) {
                    applied |= FLAG_CONTACT;
                }
            }
            result.setResultCode(applied);
            if (!failures.isEmpty()) {
                result.setDetails(failures);
            }
            return applied != 0;
        }
    }
}
