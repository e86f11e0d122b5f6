/*
 * Stores CardDAV account records in one SQLite table, where the unique alias column identifies
 * each row, through a singleton created on first use that gets its connection from DBManager. Each
 * public operation opens the writable database, runs one statement, and closes the connection and
 * any cursor in a finally block through closeDatabase, so no connection is held between calls.
 * insertAccount runs createTable first, so an insert still works after dropTable has removed the
 * table. Exceptions are caught, and the methods return -1, null or an empty list instead of
 * throwing.
 */
package com.renlalia.wanyoucloud.renlalia.backup.carddavdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.fentelin.unetworking.transport.carddav.model.CardDavAccountInfo;

import java.util.ArrayList;
import java.util.List;

public class CardDavAccountInfoDb {

    public static final String TABLE_NAME = "accountInfo";
    public static final String KEY_HOST = "host";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PWD = "pwd";
    public static final String KEY_ALIAS = "alias";
    public static final String KEY_ADDRESSBOOK = "addressBook";
    public static final String KEY_ADDRESSBOOKURL = "addressBookUrl";
    /**
     * Integer column holding epoch milliseconds; refreshLastUpdate writes the current time plus
     * 20000 here.
     */
    public static final String KEY_LASTUPDATE = "lastUpdate";

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static CardDavAccountInfoDb accountInfoDb;

    /**
     * Holds the connection opened by the current call so closeDatabase can close it; each method
     * reassigns it before use.
     */
    private SQLiteDatabase db;

    private DBManager dbManager;

    private CardDavAccountInfoDb(DBManager dBManager) {
        this.dbManager = dBManager;
    }

    public static CardDavAccountInfoDb getInstance() {
        if (accountInfoDb == null) {
            accountInfoDb = new CardDavAccountInfoDb(DBManager.getInstance());
        }
        return accountInfoDb;
    }

    //create table
    public static final String TABLE_CREATE = "create table if not exists " + TABLE_NAME + " (" +
            KEY_HOST + " text," +
            KEY_ACCOUNT + " text ," +
            KEY_PWD + " text," +
            KEY_ALIAS + " text unique," +
            KEY_ADDRESSBOOK + " text," +
            KEY_ADDRESSBOOKURL + " text," +
            KEY_LASTUPDATE + " integer);";

    /**
     * Exposed as a constant but run only through dropTable, which opens and closes its own
     * connection.
     */
    public static final String TABLE_DROP = "drop table if exists " + TABLE_NAME;

    //delete data from table
    public static final String TABLE_DELETE = "delete from " + TABLE_NAME;

    /**
     * Because the statement uses "if not exists", repeated calls leave an existing table and its
     * rows untouched; DataBaseHelper.onCreate runs the same statement when the database file is
     * first made.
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

    public long insertAccount(CardDavAccountInfo accountInfo) {
        // createTable opens and closes its own connection, so a second connection is opened below
        // for the insert.
        createTable();
        ContentValues values = new ContentValues();
        values.put(KEY_HOST, accountInfo.getHost());
        values.put(KEY_ACCOUNT, accountInfo.getAccount());
        values.put(KEY_ADDRESSBOOK, accountInfo.getAddressBook());
        values.put(KEY_ADDRESSBOOKURL, accountInfo.getAddressBookUrl());
        values.put(KEY_ALIAS, accountInfo.getAlias());
        values.put(KEY_PWD, accountInfo.getPwd());
        values.put(KEY_LASTUPDATE, accountInfo.getLastUpdate());
        try {
            db = dbManager.openDatabase();
            // Returns the new rowid, or -1 when SQLiteDatabase.insert rejects the row, for example
            // when the alias already exists and breaks the unique constraint.
            return db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {

        } finally {
            closeDatabase(null);
        }
        // Reached only when opening or inserting threw, so callers get the same -1 as for a
        // rejected row.
        return -1;

    }

    public int deleteAccount(String alias) {
        try {
            db = dbManager.openDatabase();
            // Returns the number of rows removed: at most one, since alias is unique, and 0 when
            // nothing matches.
            return db.delete(TABLE_NAME, " " + KEY_ALIAS + " = ?", new String[]{alias});
        } catch (Exception e) {

        } finally {
            closeDatabase(null);
        }
        // -1 here means an exception occurred, which keeps it apart from 0 rows deleted.
        return -1;
    }

    public int refreshLastUpdate(String alias) {
        db = dbManager.openDatabase();
        ContentValues values = new ContentValues();
        // Stores a time 20 seconds ahead of the call; a call at 1,000,000 ms stores 1,020,000.
        values.put(KEY_LASTUPDATE, System.currentTimeMillis() + 20000);
        try {
            // Returns the number of rows updated, which is 0 when no account has that alias.
            return db.update(TABLE_NAME, values, " " + KEY_ALIAS + " = ?", new String[]{alias});
        } catch (Exception e) {

        } finally {
            closeDatabase(null);
        }
        return -1;
    }

    /**
     * Returns the single account whose alias matches, or null when no row matches or the query
     * throws.
     */
    public CardDavAccountInfo getAccount(String alias) {
        //select
        CardDavAccountInfo cardDavAccountInfo = null;
        Cursor cursor = null;
        try {
            db = dbManager.openDatabase();
            String selectAll = "select * from " + TABLE_NAME + " where " + KEY_ALIAS + " = ? ;";
            cursor = db.rawQuery(selectAll, new String[]{alias});
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount() > 0) {
                    cardDavAccountInfo = new CardDavAccountInfo();
                    // Columns are read by position, which follows the declaration order in
                    // TABLE_CREATE because select * returns them in that order; reordering the
                    // schema would put values into the wrong fields.
                    cardDavAccountInfo.setHost(cursor.getString(0));
                    cardDavAccountInfo.setAccount(cursor.getString(1));
                    cardDavAccountInfo.setPwd(cursor.getString(2));
                    cardDavAccountInfo.setAlias(cursor.getString(3));
                    cardDavAccountInfo.setAddressBook(cursor.getString(4));
                    cardDavAccountInfo.setAddressBookUrl(cursor.getString(5));
                    cardDavAccountInfo.setLastUpdate(cursor.getLong(6));
                }
            }
        } catch (Exception e) {

        } finally {
            closeDatabase(cursor);
        }
        return cardDavAccountInfo;
    }

    /**
     * Returns every stored account in the order SQLite yields them, with no ordering clause; the
     * result is never null and is empty when the table is empty or the query throws.
     */
    public List<CardDavAccountInfo> getAccountList() {
        List<CardDavAccountInfo> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            db = dbManager.openDatabase();
            String selectAll = "select * from " + TABLE_NAME + " ;";
            cursor = db.rawQuery(selectAll, null);
            // The count check guards the do-while, which reads the first row before it tests
            // moveToNext.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    CardDavAccountInfo cardDavAccountInfo = new CardDavAccountInfo();
                    cardDavAccountInfo.setHost(cursor.getString(0));
                    cardDavAccountInfo.setAccount(cursor.getString(1));
                    cardDavAccountInfo.setPwd(cursor.getString(2));
                    cardDavAccountInfo.setAlias(cursor.getString(3));
                    cardDavAccountInfo.setAddressBook(cursor.getString(4));
                    cardDavAccountInfo.setAddressBookUrl(cursor.getString(5));
                    cardDavAccountInfo.setLastUpdate(cursor.getLong(6));
                    list.add(cardDavAccountInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeDatabase(cursor);
        }
        return list;
    }

    /**
     * Closes the cursor before the connection; once db is closed, the next openDatabase call gets
     * a reopened connection from the helper.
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
