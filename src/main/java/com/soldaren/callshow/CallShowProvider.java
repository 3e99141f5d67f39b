/*
 * Serves the call-show configuration table callshow_config through a ContentProvider. onCreate
 * wakes CallShowManager and opens a writable database, which query, insert, update and delete all
 * use. Insert and update first clear the cached-config flag and the cache count in CallShowUiUtil
 * so readers reload the config. Each write notifies observers of the Uri only when it changed at
 * least one row. Deletes that pass "globalphone" as a selection argument are refused.
 */
package com.soldaren.callshow;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.callshow.ui.CallShowUiUtil;

/**
 * 来电秀配置数据表
 */

public class CallShowProvider extends ContentProvider {

    private static final String TAG = "CallShowProvider";

    /**
     * Only one pattern is registered, so any Uri other than the callshow_config path is NO_MATCH;
     * query, insert, update and delete reject it with IllegalArgumentException, while getType
     * returns null.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // 个人版来电秀配置表
    public static final int CONFIG_CODE = 1;

    static {
        uriMatcher.addURI(
                "com.soldaren.ringtone.callshow.provider", "callshow_config", CONFIG_CODE);
    }

    private SQLiteDatabase database;
    private Context context;

    private int matchUri(@NonNull Uri uri) {
        return uriMatcher.match(uri);
    }

    /**
     * Called from onCreate; database stays null until then, and every query and write depends on
     * it.
     */
    private void initDatabase() {
        database = (new CallShowDatabaseHelper(context)).getWritableDatabase();
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int match = matchUri(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unsupported Uri : " + uri);
        }

        // 全局配置不允许删除
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                if (arg != null && arg.equals("globalphone")) {
                    return 0;
                }
            }
        }

        int column = 0;
        // As with SQLiteDatabase.delete, a null selection removes every row.
        column = database.delete("callshow_config", selection, selectionArgs);
        if (column > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
        return column;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        if (uriMatcher.match(uri) == CONFIG_CODE) {
            return "config/personal";
        }
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // The cache is reset before the Uri is checked, so even a rejected insert invalidates the
        // cached config.
        CallShowUiUtil.setConfigCached(getContext(), false);
        CallShowUiUtil.setConfigCacheCount(getContext(), 0);

        int match = matchUri(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unsupported Uri : " + uri);
        }

        long rowId = -1;
        // Insert errors are only logged; rowId stays -1 and the method returns null.
        try {
            rowId = database.insert("callshow_config", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context context = getContext();
        // For row 5 this returns the Uri with /5 appended. Without a Context, even a successful
        // insert returns null and notifies no one.
        if (rowId != -1 && context != null) {
            context.getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rowId);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        if (context != null) {
            // Creating the provider at process start is also used as a point to wake call-show.
            CallShowManager.wakeUp(context);
        }
        initDatabase();
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (matchUri(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unsupported Uti : " + uri);
        }
        // Callers filter only through selection; no id in the Uri is applied.
        return database.query("callshow_config", projection, selection, selectionArgs,
                null, null, sortOrder, null);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int column = 0;
        CallShowUiUtil.setConfigCached(getContext(), false);
        CallShowUiUtil.setConfigCacheCount(getContext(), 0);

        int match = matchUri(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unsupported Uri : " + uri);
        }

        // Always true once past the check above, because CONFIG_CODE is the only registered code.
        if (match == CONFIG_CODE) {
            column = database.update("callshow_config", values, selection, selectionArgs);
        }

        if (column > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
        return column;
    }
}
