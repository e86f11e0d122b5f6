/*
 * Hands out writable connections to one SQLite database through a singleton and a DataBaseHelper,
 * each built on first use. init must store a Context before the first openDatabase call, because
 * getDatabaseHelper builds the helper from mContext on first use and keeps reusing it.
 */
package com.renlalia.wanyoucloud.renlalia.backup.carddavdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
    private static DBManager dBManager;

    private static Context mContext;

    private DataBaseHelper helper;

    private DBManager() {

    }

    public static DBManager getInstance() {
        if (dBManager == null) {
            dBManager = new DBManager();

        }
        return dBManager;
    }

    public static void init(Context context) {
        mContext = context;
    }

    public void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }

    public SQLiteDatabase openDatabase() {
        // Creates the file or runs onCreate on first use; later calls return the helper's
        // connection, reopening it if it was closed.
        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        return database;
    }

    public DataBaseHelper getDatabaseHelper() {
        if (helper == null) {
            helper = new DataBaseHelper(mContext);
        }
        return helper;
    }
}
