/*
 * Keeps a single row, id 1, in an SQLite table behind one shared instance. onCreate must run
 * before getFileInfo or saveFileInfo, which use the connection it opens; a second onCreate closes
 * the old connection first. The three are synchronized, so a worker thread's saves and the UI
 * thread's reads take turns.
 */
package com.yunmiao.apk_download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Keeps the one download record in SQLite, so that a download resumes where it stopped.
 */
public class DBHelper {

    private static final DBHelper instance = new DBHelper();
    private static String dbPath;

    private SQLiteDatabase db;

    public static DBHelper getInstance() {
        return instance;
    }

    public static String getDbPath() {
        return dbPath;
    }

    public synchronized void onCreate(Context context) {
        if (db != null) {
            db.close();
        }
        File file = context.getDatabasePath("download.db");
        // Creates the databases directory so that opening the file by its path can succeed on a
        // first run.
        file.getParentFile().mkdirs();
        dbPath = file.getPath();
        db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS file_info (id INTEGER PRIMARY KEY, version INTEGER, progress INTEGER, length INTEGER)");
    }

    /** The saved record, or null when nothing was saved. */
    public synchronized FileInfo getFileInfo() {
        try (Cursor c = db.rawQuery("SELECT version, progress, length FROM file_info WHERE id = ?", new String[]{"1"})) {
            return c.moveToFirst() ? new FileInfo(c.getInt(0), c.getInt(1), c.getInt(2)) : null;
        }
    }

    public synchronized void saveFileInfo(FileInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("version", info.getVersion());
        values.put("progress", info.getProgress());
        values.put("length", info.getLength());
        // replace deletes any row with the same id before inserting, so each save overwrites row
        // 1.
        db.replace("file_info", null, values);
    }
}
