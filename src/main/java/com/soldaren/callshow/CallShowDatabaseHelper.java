package com.soldaren.callshow;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The call show's settings table, callshow_config: one row for every caller per SIM (phone
 * "globalphone") and one row for each contact with its own video.
 */
class CallShowDatabaseHelper extends SQLiteOpenHelper {

    CallShowDatabaseHelper(Context context) {
        super(context, "callshow.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE callshow_config (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " phone TEXT NOT NULL, sim INTEGER NOT NULL DEFAULT 2, path TEXT, target TEXT,"
                + " enabled INTEGER NOT NULL DEFAULT 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
