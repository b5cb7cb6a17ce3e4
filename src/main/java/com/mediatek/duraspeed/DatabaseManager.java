/*
 * Stores one row per package in a SQLite table, giving its name and a status, and reads back the
 * packages with status 1 as the whitelist. Writes go through saveAppRecord and reads through
 * getAppWhitelist. Neither keeps results in memory, so each read sees the last saved status of
 * every package.
 */
package com.mediatek.duraspeed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** One AppRecord row per package; the packages whose status is 1 form the app whitelist. */
public class DatabaseManager extends SQLiteOpenHelper {
    public DatabaseManager(Context context) {
        super(context, "duraspeed.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_record (pkg_name TEXT PRIMARY KEY, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<String> getAppWhitelist() {
        List<String> whitelist = new ArrayList<String>();
        // The status is bound as the string "1". The column's INTEGER affinity converts it, so it
        // matches rows stored as integer 1. Try-with-resources closes the cursor even when reading
        // throws.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT pkg_name FROM app_record WHERE status = ?", new String[] {"1"})) {
            while (cursor.moveToNext()) {
                whitelist.add(cursor.getString(0));
            }
        }
        return whitelist;
    }

    public void saveAppRecord(AppRecord record) {
        ContentValues values = new ContentValues();
        values.put("pkg_name", record.getPkgName());
        values.put("status", record.getStatus());
        // replace deletes any row with the same pkg_name primary key before inserting. Saving
        // com.z with 1 and then with 0 therefore leaves one row with status 0.
        getWritableDatabase().replace("app_record", null, values);
    }
}
