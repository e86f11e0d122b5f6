/*
 * Opens the "TRANSMISSION_TASK" SQLite database at schema version 4 and creates both account
 * tables when the file is first created. Each time a writable connection opens, onOpen switches
 * off SQLite's automatic indexing.
 */
package com.renlalia.wanyoucloud.renlalia.backup.carddavdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String TAG="DataBaseHelper";

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DataBaseHelper(Context context) {
        // Version 4 is compared with the version stored in the file to decide whether onUpgrade
        // runs.
        this(context, "TRANSMISSION_TASK", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // These are the same statements the stores' createTable methods run, so both paths produce
        // the same schema.
        sqLiteDatabase.execSQL(CardDavAccountInfoDb.TABLE_CREATE);
        sqLiteDatabase.execSQL(ContactAccountInfoDb.TABLE_CREATE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA automatic_index = off;");
        }
    }
}
