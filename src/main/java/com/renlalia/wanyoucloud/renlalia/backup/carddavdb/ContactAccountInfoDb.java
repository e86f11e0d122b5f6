/*
 * Keeps records of contact accounts in an SQLite table whose rows are identified by an
 * autoincrementing integer id, using the same singleton and open-run-close pattern as the CardDAV
 * account store. Each operation gets a writable connection from DBManager, runs one statement, and
 * closes the cursor and connection in closeDatabase. Lookups, deletes and updates take the id as a
 * string and bind it as a query argument. Exceptions are caught and turned into -1, null or an
 * empty list.
 */
package com.renlalia.wanyoucloud.renlalia.backup.carddavdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.fentelin.unetworking.transport.carddav.model.ContactAccountInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactAccountInfoDb {

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static ContactAccountInfoDb accountInfoDb;

    /**
     * Reassigned by every operation so closeDatabase can close the connection that operation
     * opened.
     */
    private SQLiteDatabase db;

    private DBManager dbManager;

    private ContactAccountInfoDb(DBManager dBManager) {
        this.dbManager = dBManager;
    }

    public static ContactAccountInfoDb getInstance() {
        if (accountInfoDb == null) {
            accountInfoDb = new ContactAccountInfoDb(DBManager.getInstance());
        }
        return accountInfoDb;
    }

    /**
     * The column names are private; only the SQL strings below are public, and DataBaseHelper uses
     * TABLE_CREATE.
     */
    private static final String TABLE_NAME = "otherAccountInfo";
    /**
     * Declared INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert and does not
     * reuse the id of a deleted row.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_SERVER = "serverString";
    private static final String KEY_NAMEPATH = "namePath";
    private static final String KEY_IDPATH = "idPath";
    private static final String KEY_MODELNAME = "modelName";
    private static final String KEY_MODELID = "modelId";
    private static final String KEY_LASTUPDATE = "lastUpdate";
    private static final String KEY_DISPLAYMSG = "displayMsg";
    //create table
    public static final String TABLE_CREATE = "create table if not exists " + TABLE_NAME + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_SERVER + " text," +
            KEY_NAMEPATH + " text ," +
            KEY_IDPATH + " text," +
            KEY_MODELNAME + " text," +
            KEY_MODELID + " text," +
            KEY_LASTUPDATE + " integer," +
            KEY_DISPLAYMSG + " text);";

    /**
     * Run only through dropTable in this class.
     */
    public static final String TABLE_DROP = "drop table if exists " + TABLE_NAME;

    //delete data from table
    public static final String TABLE_DELETE = "delete from " + TABLE_NAME;

    /**
     * The "if not exists" clause makes repeated calls leave existing rows in place.
     */
    public void createTable() {
        try {
            db = dbManager.openDatabase();
            db.execSQL(TABLE_CREATE);
        } catch (Exception e) {

        } finally {
            closeDatabase(null);
        }

    }

    //delete table
    public void dropTable() {
        try {
            db = dbManager.openDatabase();
            db.execSQL(TABLE_DROP);
        } catch (Exception e) {

        } finally {
            closeDatabase(null);
        }
    }

    public long insertAccount(ContactAccountInfo accountInfo) {
        // Makes sure the table exists first; createTable closes its connection, so a fresh one is
        // opened for the insert.
        createTable();
        ContentValues values = new ContentValues();
        // The id is not set, so SQLite generates it.
        values.put(KEY_SERVER, accountInfo.getServerString());
        values.put(KEY_NAMEPATH, accountInfo.getNamePath());
        values.put(KEY_IDPATH, accountInfo.getIdPath());
        values.put(KEY_MODELNAME, accountInfo.getModelName());
        values.put(KEY_MODELID, accountInfo.getModelId());
        values.put(KEY_LASTUPDATE, accountInfo.getLastUpdate());
        values.put(KEY_DISPLAYMSG, accountInfo.getDisplayMsg());
        try {
            db = dbManager.openDatabase();
            // With an INTEGER PRIMARY KEY the returned rowid is the new id, or -1 when the insert
            // is rejected.
            return db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {

        } finally {
            closeDatabase(null);
        }
        // Reached only when an exception was thrown.
        return -1;

    }

    public int deleteAccount(String id) {
        try {
            db = dbManager.openDatabase();
            // The string id is compared with an INTEGER column, so SQLite's type affinity converts
            // a numeric string such as "5" to 5 before comparing; returns the count deleted, 0 or
            // 1.
            return db.delete(TABLE_NAME, " " + KEY_ID + " = ?", new String[]{id});
        } catch (Exception e) {

        } finally {
            closeDatabase(null);
        }
        // -1 means an exception, not zero matches.
        return -1;
    }

    public int refreshLastUpdate(String id) {
        db = dbManager.openDatabase();
        ContentValues values = new ContentValues();
        // Same offset as the CardDAV store: a call at t ms saves t + 20000.
        values.put(KEY_LASTUPDATE, System.currentTimeMillis() + 20000);
        try {
            // Returns 1 when the id exists and 0 otherwise.
            return db.update(TABLE_NAME, values, " " + KEY_ID + " = ?", new String[]{id});
        } catch (Exception e) {

        } finally {
            closeDatabase(null);
        }
        return -1;
    }

    /**
     * Returns the matching account, or null when the id is not found or the query throws.
     */
    public ContactAccountInfo getAccount(String id) {
        //select
        ContactAccountInfo contactAccountInfo = null;
        Cursor cursor = null;
        try {
            db = dbManager.openDatabase();
            String selectAll = "select * from " + TABLE_NAME + " where " + KEY_ID + " = ? ;";
            cursor = db.rawQuery(selectAll, new String[]{id});

            // The result of moveToFirst is ignored; the getCount check below decides whether a row
            // exists.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                contactAccountInfo = new ContactAccountInfo();
                // Column 0 is the generated id, followed by the seven columns in TABLE_CREATE
                // order, which select * relies on.
                contactAccountInfo.setId(cursor.getInt(0));
                contactAccountInfo.setServerString(cursor.getString(1));
                contactAccountInfo.setNamePath(cursor.getString(2));
                contactAccountInfo.setIdPath(cursor.getString(3));
                contactAccountInfo.setModelName(cursor.getString(4));
                contactAccountInfo.setModelId(cursor.getString(5));
                contactAccountInfo.setLastUpdate(cursor.getLong(6));
                contactAccountInfo.setDisplayMsg(cursor.getString(7));
            }
        } catch (Exception e) {

        } finally {
            closeDatabase(cursor);
        }
        return contactAccountInfo;
    }

    /**
     * Builds one object per row; the list is never null and stays empty when the table has no rows
     * or the query throws.
     */
    public List<ContactAccountInfo> getAccountList() {
        List<ContactAccountInfo> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            db = dbManager.openDatabase();
            String selectAll = "select * from " + TABLE_NAME + " ;";
            cursor = db.rawQuery(selectAll, null);

            // Needed because the do-while reads a row before it calls moveToNext.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ContactAccountInfo contactAccountInfo = new ContactAccountInfo();
                    contactAccountInfo.setId(cursor.getInt(0));
                    contactAccountInfo.setServerString(cursor.getString(1));
                    contactAccountInfo.setNamePath(cursor.getString(2));
                    contactAccountInfo.setIdPath(cursor.getString(3));
                    contactAccountInfo.setModelName(cursor.getString(4));
                    contactAccountInfo.setModelId(cursor.getString(5));
                    contactAccountInfo.setLastUpdate(cursor.getLong(6));
                    contactAccountInfo.setDisplayMsg(cursor.getString(7));
                    list.add(contactAccountInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeDatabase(cursor);
        }
        return list;
    }

    /**
     * Closes the cursor first, then the shared connection; a later openDatabase call reopens it.
     */
    private void closeDatabase(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
