/*
 * Keeps transfer task records in a local SQLite database. It uses four tables of identical shape,
 * one for each direction code 0 to 3, which getTargetTable maps to the upload, download, backup
 * and transmitted tables. A single shared instance comes from getInstance. insertFinishedTask and
 * insertRunningTask first call deleteTask to remove any row with the same source node path,
 * destination node path, file name, device serial and user name, then insert the task's current
 * fields. The fetch methods page through one direction's rows for a given user on this device,
 * newest FINISH_TIME first, split on whether STATUS equals 8, and rebuild CompletedTask or
 * WithOutTask objects. Each database access starts with getDatabase and ends with closeDatabase,
 * which both call into OpenHelperManager.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.fentelin.unetworking.transport.data.SmartPath;

import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.CompletedTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.WithOutTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Each COLUMN_INDEX constant is also a position in DB_COLUMN_NAME, so the constants and that array
 * must stay in the same order. Adding a column means adding a constant, adding a name at the same
 * position, adding a typed column in createTable and raising SCHEME_VERSION. The version bump is
 * needed because SQLiteOpenHelper runs onCreate only for a new database file, so existing installs
 * get the new schema only through onUpgrade.
 */
public class TaskDBHelper extends SQLiteOpenHelper {
    /**
     * 列号以及列名
     */
    // 0
    private static final int COLUMN_INDEX_SRC_SERVER_STR = 0;
    // 1
    private static final int COLUMN_INDEX_SRC_LOCATION = 1;
    // 2
    private static final int COLUMN_INDEX_SRC_NODE_PATH = 2;
    // 3
    private static final int COLUMN_INDEX_SRC_REAL_PATH = 3;
    // 4
    private static final int COLUMN_INDEX_DEST_SERVER_STR = 4;
    // 5
    private static final int COLUMN_INDEX_DEST_LOCATION = 5;
    // 6
    private static final int COLUMN_INDEX_DEST_NODE_PATH = 6;
    // 7
    private static final int COLUMN_INDEX_DEST_REAL_PATH = 7;
    // 8
    private static final int COLUMN_INDEX_FILE_NAME = 8;
    // 9
    private static final int COLUMN_INDEX_DEST_FILE_NAME = 9;
    // 10
    private static final int COLUMN_INDEX_FILE_SIZE = 10;
    // 11
    private static final int COLUMN_INDEX_FINISH_TIME = 11;
    // 12
    private static final int COLUMN_INDEX_IS_DIR = 12;
    // 13
    private static final int COLUMN_INDEX_STATUS = 13;
    // 14
    private static final int COLUMN_INDEX_USER_NAME = 14;
    // 15
    private static final int COLUMN_INDEX_CURRENT_SRC_SPACE = 15;
    // 16
    private static final int COLUMN_INDEX_CURRENT_DEST_SPACE = 16;
    // 17
    private static final int COLUMN_INDEX_DEVICE = 17;
    // 18
    private static final int COLUMN_INDEX_TOTAL_TRANSMITTED_SIZE = 18;
    // 19
    private static final int COLUMN_INDEX_ACTION = 19;
    // 20
    private static final int COLUMN_INDEX_COVER = 20;
    /**
     * The one shared instance, set by getInstance. Every public data method is synchronized on
     * this instance, so reads and writes issued through it run one at a time.
     */
    private static TaskDBHelper dbHelper;
    private static final String TABLE_UPLOADED = "UPLOADED_TASK";
    private static final String TABLE_DOWNLOADED = "DOWNLOADED_TASK";
    private static final String TABLE_BACKUPED = "BACKUPED_TASK";
    private static final String TABLE_TRANSMITTED = "TRANSMITTED_TASK";

    private static final String DATABASE_NAME = "TRANSMISSION_TASK";
    /**
     * Android calls onUpgrade when the stored database has a lower version than this number.
     * onUpgrade here drops all four tables, so raising the number clears every stored task on the
     * next open.
     */
    private static final int SCHEME_VERSION = 16;
    /**
     * Passed into every task the fetch methods build. The field is private and nothing in this
     * class assigns it, so it keeps its default of 0.
     */
    private static float SPEED_LIMITED;

    /**
     * Private so that instances come only from getInstance. The null cursor factory makes queries
     * return the platform's default Cursor.
     */
    private TaskDBHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEME_VERSION);

    }

    /**
     * Builds the helper on first use and returns the same object on every later call, whatever
     * context is passed then.
     */
    public static TaskDBHelper getInstance(Context context) {
        if (dbHelper == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a helper. The one that enters second finds the instance already set.
            synchronized (SQLiteOpenHelper.class) {
                if (dbHelper == null) {
                    Context ctx;
                    // A null context falls back to the application object from BaseApplication, so
                    // callers without a context can still obtain the helper.
                    if (context == null) {
                        ctx = BaseApplication.getThis();
                    } else {
                        ctx = context;
                    }

                    // Only the application context is kept. This helper lives as long as the
                    // process, so holding an Activity or another short-lived context here would
                    // keep that context alive.
                    dbHelper = new TaskDBHelper(ctx.getApplicationContext());
                }
            }
        }

        return dbHelper;
    }

    /**
     * 21 names, where position i is the column for the constant whose value is i. Several entries
     * carry a COLUMN_INDEX_ prefix, and those strings are the real column names in the tables, so
     * any raw SQL must use them exactly as written.
     */
    private static final String[] DB_COLUMN_NAME = { "SRC_SERVER_STR", "SRC_LOCATION", "SRC_NODE_PATH", "SRC_REAL_PATH", "DEST_SERVER_STR",
                                                    "DEST_LOCATION", "DEST_NODE_PATH", "DEST_REAL_PATH", "FILE_NAME", "DEST_FILE_NAME", "FILE_SIZE", "FINISH_TIME", "IS_DIR",
                                                    "STATUS", "COLUMN_INDEX_USER_NAME", "COLUMN_INDEX_CURRENT_SRC_SPACE", "COLUMN_INDEX_CURRENT_DEST_SPACE",
                                                    "COLUMN_INDEX_DEVICE", "COLUMN_INDEX_TOTAL_TRANSMITTED_SIZE", "COLUMN_INDEX_ACTION", "COLUMN_INDEX_COVER" };

    /**
     * Matches one task by five fields in this order: source node path, destination node path, file
     * name, device serial, user name. deleteTask must pass its arguments in that same order, or
     * each value lands on the wrong column.
     */
    private static final String DELETE_SYNTAX = DB_COLUMN_NAME[COLUMN_INDEX_SRC_NODE_PATH] + "=? and " + DB_COLUMN_NAME[COLUMN_INDEX_DEST_NODE_PATH] +
                                                "=? and " + DB_COLUMN_NAME[COLUMN_INDEX_FILE_NAME] + "=? and " + DB_COLUMN_NAME[COLUMN_INDEX_DEVICE] + "=? and " +
                                                DB_COLUMN_NAME[COLUMN_INDEX_USER_NAME] + "=?";

    /**
     * Runs when the database file is first created. onUpgrade also calls it after dropping the
     * tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Types 0 to 3 are the same codes getTargetTable maps, so each direction gets its own
        // table.
        createTable(db, 0);
        createTable(db, 1);
        createTable(db, 2);
        createTable(db, 3);
    }

    /**
     * An unknown type makes getTargetTable return null, and then no table is created.
     */
    private synchronized void createTable(SQLiteDatabase db, int type) {

        String tableName = getTargetTable(type);
        if (!TextUtils.isEmpty(tableName)) {
            // Every table gets an autoincrementing _id key that does not appear in DB_COLUMN_NAME.
            // Paths, names, user, device and action are TEXT; sizes, times, flags, space values
            // and status are INTEGER.
            db.execSQL("CREATE TABLE " + tableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + DB_COLUMN_NAME[COLUMN_INDEX_SRC_SERVER_STR] + " TEXT, " +
                       DB_COLUMN_NAME[COLUMN_INDEX_SRC_LOCATION] + " TEXT, " + DB_COLUMN_NAME[COLUMN_INDEX_SRC_NODE_PATH] + " TEXT, " +
                       DB_COLUMN_NAME[COLUMN_INDEX_SRC_REAL_PATH] + " TEXT, " + DB_COLUMN_NAME[COLUMN_INDEX_DEST_SERVER_STR] + " TEXT, " +
                       DB_COLUMN_NAME[COLUMN_INDEX_DEST_LOCATION] + " TEXT, " + DB_COLUMN_NAME[COLUMN_INDEX_DEST_NODE_PATH] + " TEXT, " +
                       DB_COLUMN_NAME[COLUMN_INDEX_DEST_REAL_PATH] + " TEXT, " + DB_COLUMN_NAME[COLUMN_INDEX_FILE_NAME] + " TEXT, " +
                       DB_COLUMN_NAME[COLUMN_INDEX_DEST_FILE_NAME] + " TEXT, " + DB_COLUMN_NAME[COLUMN_INDEX_FILE_SIZE] + " INTEGER, " +
                       DB_COLUMN_NAME[COLUMN_INDEX_FINISH_TIME] + " INTEGER, " + DB_COLUMN_NAME[COLUMN_INDEX_IS_DIR] + " INTEGER, " +
                       DB_COLUMN_NAME[COLUMN_INDEX_STATUS] + " INTEGER, " + DB_COLUMN_NAME[COLUMN_INDEX_USER_NAME] + " TEXT, " +
                       DB_COLUMN_NAME[COLUMN_INDEX_CURRENT_SRC_SPACE] + " INTEGER, " + DB_COLUMN_NAME[COLUMN_INDEX_CURRENT_DEST_SPACE] + " INTEGER, " +
                       DB_COLUMN_NAME[COLUMN_INDEX_DEVICE] + " TEXT, " + DB_COLUMN_NAME[COLUMN_INDEX_TOTAL_TRANSMITTED_SIZE] + " INTEGER," +
                       DB_COLUMN_NAME[COLUMN_INDEX_ACTION] + " TEXT, " + DB_COLUMN_NAME[COLUMN_INDEX_COVER] + " INTEGER);");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade runs with newVersion equal to SCHEME_VERSION, so this branch is taken on every
        // upgrade. For example, a database at version 15 opened with 16 loses all stored rows and
        // gets fresh empty tables.
        if (oldVersion < SCHEME_VERSION) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPLOADED);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADED);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BACKUPED);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSMITTED);
            // Rebuilds the four tables with the current column list after they have been dropped.
            onCreate(db);
        }

    }

    /**
     * 添加已经完成的任务至数据库
     *
     * @param absTask
     */
    public synchronized void insertFinishedTask(MyAbsTask absTask) {
        // 去除重复
        deleteTask(absTask);
        // The row goes into the direction's table. deleteTask, called just before, has already
        // removed any earlier row for the same task in that table, so a re-sent task replaces its
        // old record instead of adding a second one.
        String tableName = getTargetTable(absTask.getDirection());
        SQLiteDatabase db = this.getDatabase();
        ContentValues cv = new ContentValues();
        String srcServerStr = absTask.getSrcServerStr();
        String srcLocation = absTask.getSrcLocation();
        String destServerStr = absTask.getDestServerStr();
        String destLocation = absTask.getDesLocation();
        // Both the node path and the real path of each folder are stored. Only the node paths take
        // part in the duplicate match in DELETE_SYNTAX.
        SmartPath srcFolder = absTask.getSrcFolder();
        SmartPath destFolder = absTask.getDesFolder();

        String srcNodePath = srcFolder.nodePath();
        String srcRealPath = srcFolder.realPath();
        String destNodePath = destFolder.nodePath();
        String destRealPath = destFolder.realPath();

        String fileName = absTask.getFileName();
        String destFileName = absTask.getDestFileName();
        long fileSize = absTask.getFileSize();
        long finishedTime = absTask.getFinishedTime();
        // SQLite has no boolean type, so a directory is stored as 1 and anything else as 0.
        int isDir = (absTask.isDir() ? 1 : 0);
        // The status is stored as given. A value of 8 makes the row visible to fetchFinishedTasks,
        // and any other value to fetchRunningTasks and fetchRunningWithoutTasks2.
        int status = absTask.getStatus();
        String userName = absTask.getUserName();
        int cover = absTask.getIsCover();
        long totalTransmit = absTask.getTotalTransmittedSize();
        String action = absTask.getAction();
        int srcUsed = absTask.getCurrentSrcSpace();
        int destUsed = absTask.getCurrentDesSpace();
        // This device's serial is stored with the row. Every fetch and delete here filters on the
        // same serial, so a row written with one serial is found only by a device reporting that
        // serial.
        String localDevice = Configurations.getDeviceSN(BaseApplication.getThis());

        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_SRC_SERVER_STR], srcServerStr);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_SRC_LOCATION], srcLocation);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_SRC_NODE_PATH], srcNodePath);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_SRC_REAL_PATH], srcRealPath);

        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEST_SERVER_STR], destServerStr);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEST_LOCATION], destLocation);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEST_NODE_PATH], destNodePath);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEST_REAL_PATH], destRealPath);

        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_FILE_NAME], fileName);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEST_FILE_NAME], destFileName);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_FILE_SIZE], fileSize);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_FINISH_TIME], finishedTime);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_IS_DIR], isDir);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_STATUS], status);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_USER_NAME], userName);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_CURRENT_SRC_SPACE], srcUsed);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_CURRENT_DEST_SPACE], destUsed);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEVICE], localDevice);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_TOTAL_TRANSMITTED_SIZE], totalTransmit);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_ACTION], action);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_COVER], cover);

        // The ContentValues keys come from DB_COLUMN_NAME, so each value goes to its column by
        // name, independent of the column's position in the table.
        db.insert(tableName, null, cv);
        // Pairs with the getDatabase call above. deleteTask has already made and closed its own
        // pair before this one began.
        closeDatabase();
    }

    /**
     * 添加现在在传输中的任务至数据库
     *
     * @param absTask
     */
    public synchronized void insertRunningTask(MyAbsTask absTask) {
        // 去除重复
        deleteTask(absTask);
        // Writes the same columns in the same way as insertFinishedTask. Which list the row later
        // appears in depends only on the status the task carries, not on which insert method was
        // called.
        String tableName = getTargetTable(absTask.getDirection());
        SQLiteDatabase db = this.getDatabase();
        ContentValues cv = new ContentValues();
        String srcServerStr = absTask.getSrcServerStr();
        String srcLocation = absTask.getSrcLocation();
        String destServerStr = absTask.getDestServerStr();
        String destLocation = absTask.getDesLocation();
        SmartPath srcFolder = absTask.getSrcFolder();
        SmartPath destFolder = absTask.getDesFolder();

        String srcNodePath = srcFolder.nodePath();
        String srcRealPath = srcFolder.realPath();
        String destNodePath = destFolder.nodePath();
        String destRealPath = destFolder.realPath();

        String fileName = absTask.getFileName();
        String destFileName = absTask.getDestFileName();
        long fileSize = absTask.getFileSize();
        long finishedTime = absTask.getFinishedTime();
        int isDir = (absTask.isDir() ? 1 : 0);
        int status = absTask.getStatus();
        String userName = absTask.getUserName();
        int destUsed = absTask.getCurrentDesSpace();
        int srcUsed = absTask.getCurrentSrcSpace();

        int cover = absTask.getIsCover();
        long totalTransmit = absTask.getTotalTransmittedSize();
        String action = absTask.getAction();
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_SRC_SERVER_STR], srcServerStr);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_SRC_LOCATION], srcLocation);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_SRC_NODE_PATH], srcNodePath);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_SRC_REAL_PATH], srcRealPath);

        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEST_SERVER_STR], destServerStr);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEST_LOCATION], destLocation);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEST_NODE_PATH], destNodePath);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEST_REAL_PATH], destRealPath);

        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_FILE_NAME], fileName);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEST_FILE_NAME], destFileName);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_FILE_SIZE], fileSize);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_FINISH_TIME], finishedTime);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_IS_DIR], isDir);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_STATUS], status);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_USER_NAME], userName);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_CURRENT_SRC_SPACE], srcUsed);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_CURRENT_DEST_SPACE], destUsed);

        // Reads the device serial inline, the same value insertFinishedTask stores, so rows from
        // both insert paths match the same device filters.
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_DEVICE], Configurations.getDeviceSN(BaseApplication.getThis()));
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_TOTAL_TRANSMITTED_SIZE], totalTransmit);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_ACTION], action);
        cv.put(DB_COLUMN_NAME[COLUMN_INDEX_COVER], cover);
        db.insert(tableName, null, cv);
        // Pairs with the getDatabase call in this method.
        closeDatabase();
    }

    /**
     * 删除数据库中的重复或者已经完成的任务
     *
     * @param absTask
     */
    public synchronized void deleteTask(MyAbsTask absTask) {
        // An unknown direction gives a null table name, and the method then returns without
        // opening the database.
        String targetTable = getTargetTable(absTask.getDirection());
        if (TextUtils.isEmpty(targetTable)) {
            return;
        }

        // Only these four task fields, plus the device serial, identify a row. Two tasks with the
        // same folders, file name and user on one device count as the same task, whatever their
        // status or size.
        String srcNodePath = absTask.getSrcFolder().nodePath();
        String destNodePath = absTask.getDesFolder().nodePath();
        String fileName = absTask.getFileName();
        String userName = absTask.getUserName();
        // Any exception from the delete is swallowed. A failed removal therefore does not stop
        // insertFinishedTask or insertRunningTask from going on to insert.
        try {
            // The five arguments follow DELETE_SYNTAX's placeholder order. The serial is read at
            // call time, so it matches the serial the insert methods store on the same device.
            getDatabase().delete(targetTable, DELETE_SYNTAX, new String[] { srcNodePath, destNodePath, fileName,
                                                                            Configurations.getDeviceSN(BaseApplication.getThis()), userName });
            closeDatabase();
        } catch (Exception e) {
        }
    }

    /**
     * 删除完成的
     *
     * @param direction
     */
    public synchronized void deleteFinishedTasks(int direction) {
        // The user here comes from the stored login name, while fetchFinishedTasks takes its user
        // as the loginNode argument. Both must name the same user for this delete to clear the
        // rows that were listed.
        String targetTable = getTargetTable(direction);
        if (!TextUtils.isEmpty(targetTable)) {
            // Clears the finished rows (STATUS 8) for this direction of the signed-in user on this
            // device, the rows fetchFinishedTasks lists.
            getDatabase().execSQL("delete from " + targetTable + " where " + DB_COLUMN_NAME[COLUMN_INDEX_STATUS] + " = ? and " +
                                  DB_COLUMN_NAME[COLUMN_INDEX_USER_NAME] + " =? and " + DB_COLUMN_NAME[COLUMN_INDEX_DEVICE] + " =?",
                                  new Object[] { String.valueOf(8), Configurations.getLoginUserName(BaseApplication.getThis()),
                                                 Configurations.getDeviceSN(BaseApplication.getThis()) });
            // Runs only when a table was found. For an unknown direction the database is never
            // opened here.
            closeDatabase();
        }
    }

    /**
     * 删除数据库中 所有对应direction的任务
     * 
     * @param direction
     */
    public synchronized void deleteTasks(int direction) {
        // An unknown direction maps to no table, and nothing is deleted.
        String targetTable = getTargetTable(direction);
        if (!TextUtils.isEmpty(targetTable)) {
            // Unlike deleteFinishedTasks, every row of the direction's table is
            // removed.
            getDatabase().execSQL("delete from " + targetTable);
            // Balances the getDatabase call in the execSQL line above.
            closeDatabase();
        }
    }

    /**
     * 获取数据库中现存的任务
     *
     * @param direction
     * @param limit
     * @param offset
     */
    public synchronized List<MyAbsTask> fetchFinishedTasks(int direction, int limit, int offset, String loginNode) {

        // The database is opened before the direction is checked.
        SQLiteDatabase db = this.getDatabase();
        // The values fill the placeholders in order: status 8, user, device serial, limit, offset.
        // All are bound as strings, and SQLite converts the limit and offset text to numbers.
        String[] selectionArgs = new String[] { String.valueOf(8), loginNode,
                                                Configurations.getDeviceSN(BaseApplication.getThis()), String.valueOf(limit), String.valueOf(offset) };
        List<MyAbsTask> taskList = new ArrayList<>();
        String targetTable = getTargetTable(direction);
        if (!TextUtils.isEmpty(targetTable)) {
            // Pages newest first by FINISH_TIME. For example, limit 20 with offset 40 skips the 40
            // most recent finished rows and returns at most the next 20, so it is the third page
            // of 20.
            String sql = "SELECT * FROM " + targetTable + " where " + DB_COLUMN_NAME[COLUMN_INDEX_STATUS] + " = ? and " +
                         DB_COLUMN_NAME[COLUMN_INDEX_USER_NAME] + " =?  and " + DB_COLUMN_NAME[COLUMN_INDEX_DEVICE] + " =? " + " ORDER BY " +
                         DB_COLUMN_NAME[COLUMN_INDEX_FINISH_TIME] + " DESC limit ? offset ?";

            // The query selects every column of the row.
            Cursor c = db.rawQuery(sql, selectionArgs);
            while (c.moveToNext()) {
                String srcLocation = c.getString(COLUMN_INDEX_SRC_LOCATION);
                String srcNodePath = c.getString(COLUMN_INDEX_SRC_NODE_PATH);
                String srcRealPath = c.getString(COLUMN_INDEX_SRC_REAL_PATH);

                String destServerStr = c.getString(COLUMN_INDEX_DEST_SERVER_STR);
                String destLocation = c.getString(COLUMN_INDEX_DEST_LOCATION);
                String destNodePath = c.getString(COLUMN_INDEX_DEST_NODE_PATH);
                String destRealPath = c.getString(COLUMN_INDEX_DEST_REAL_PATH);

                String fileName = c.getString(COLUMN_INDEX_FILE_NAME);
                String destFileName = c.getString(COLUMN_INDEX_DEST_FILE_NAME);
                String fileSize = c.getString(COLUMN_INDEX_FILE_SIZE);
                long finishedTime = c.getLong(COLUMN_INDEX_FINISH_TIME);
                long isDir = c.getLong(COLUMN_INDEX_IS_DIR);

                boolean finished = (c.getInt(COLUMN_INDEX_STATUS) > 0);
                int fileOwnerType = c.getInt(COLUMN_INDEX_USER_NAME);
                String remarks = c.getString(COLUMN_INDEX_CURRENT_SRC_SPACE);
                int currentSpace = c.getInt(COLUMN_INDEX_CURRENT_DEST_SPACE);
                int isVersionRecord = c.getInt(COLUMN_INDEX_DEVICE);
                c.getString(COLUMN_INDEX_TOTAL_TRANSMITTED_SIZE);
                c.getLong(COLUMN_INDEX_ACTION);
                String feature = c.getString(COLUMN_INDEX_COVER);
                int iscover = c.getInt(COLUMN_INDEX_COVER + 1);
                // Each row becomes a CompletedTask. The method's own direction argument and
                // SPEED_LIMITED are passed in; neither is read from the row.
                MyAbsTask completedTask = CompletedTask.create(srcLocation, srcNodePath, destLocation, destNodePath, srcRealPath, destServerStr, destRealPath,
                                                               fileName, destFileName, fileSize, finishedTime, isDir, finished, direction, SPEED_LIMITED,
                                                               fileOwnerType, remarks, currentSpace, isVersionRecord, feature, iscover);
                taskList.add(completedTask);

            }
            // The cursor is closed before closeDatabase so the query is finished before the
            // connection is handed back.
            c.close();
            closeDatabase();
        }
        // Empty when the direction is unknown or no row matches. Otherwise it holds at most limit
        // tasks, in the query's order.
        return taskList;
    }

    /**
     * 获取数据库中现存的任务
     *
     * @param direction
     * @param limit
     * @param offset
     */
    public synchronized List<MyAbsTask> fetchRunningTasks(int direction, int limit, int offset, String loginNode) {
        // Same query pattern as fetchFinishedTasks, except that the status test is inverted below.
        SQLiteDatabase db = this.getDatabase();
        // 8 is bound here too, but the query below uses it with <>, so every row whose status is
        // not 8 is returned.
        String[] selectionArgs = new String[] { String.valueOf(8), loginNode,
                                                Configurations.getDeviceSN(BaseApplication.getThis()), String.valueOf(limit), String.valueOf(offset) };
        List<MyAbsTask> taskList = new ArrayList<>();
        String targetTable = getTargetTable(direction);
        if (!TextUtils.isEmpty(targetTable)) {
            // Ordered by FINISH_TIME like the finished list, so paging with limit and offset works
            // the same way here.
            String sql = "SELECT * FROM " + targetTable + " where " + DB_COLUMN_NAME[COLUMN_INDEX_STATUS] + " <> ? and " +
                         DB_COLUMN_NAME[COLUMN_INDEX_USER_NAME] + " =?  and " + DB_COLUMN_NAME[COLUMN_INDEX_DEVICE] + " =? " + " ORDER BY " +
                         DB_COLUMN_NAME[COLUMN_INDEX_FINISH_TIME] + " DESC limit ? offset ?";
            Cursor c = db.rawQuery(sql, selectionArgs);
            while (c.moveToNext()) {
                String srcLocation = c.getString(COLUMN_INDEX_SRC_LOCATION);
                String srcNodePath = c.getString(COLUMN_INDEX_SRC_NODE_PATH);
                String srcRealPath = c.getString(COLUMN_INDEX_SRC_REAL_PATH);

                String destServerStr = c.getString(COLUMN_INDEX_DEST_SERVER_STR);
                String destLocation = c.getString(COLUMN_INDEX_DEST_LOCATION);
                String destNodePath = c.getString(COLUMN_INDEX_DEST_NODE_PATH);
                String destRealPath = c.getString(COLUMN_INDEX_DEST_REAL_PATH);

                String fileName = c.getString(COLUMN_INDEX_FILE_NAME);
                String destFileName = c.getString(COLUMN_INDEX_DEST_FILE_NAME);
                String fileSize = c.getString(COLUMN_INDEX_FILE_SIZE);
                long finishedTime = c.getLong(COLUMN_INDEX_FINISH_TIME);
                long isDir = c.getLong(COLUMN_INDEX_IS_DIR);

                boolean finished = (c.getInt(COLUMN_INDEX_STATUS) > 0 ? true : false);
                int fileOwnerType = c.getInt(COLUMN_INDEX_USER_NAME);

                String remarks = c.getString(COLUMN_INDEX_CURRENT_SRC_SPACE);
                int currentSpace = c.getInt(COLUMN_INDEX_CURRENT_DEST_SPACE);

                int impFile = c.getInt(COLUMN_INDEX_DEVICE);
                c.getString(COLUMN_INDEX_TOTAL_TRANSMITTED_SIZE);

                long totalTransmitted = c.getLong(COLUMN_INDEX_ACTION);

                String iscover = c.getString(COLUMN_INDEX_COVER);
                int isversion = c.getInt(COLUMN_INDEX_COVER + 1);

                // Uses the longer CompletedTask.create overload that also takes totalTransmitted,
                // which the finished-task query does not pass.
                MyAbsTask finishedTask = CompletedTask.create(srcLocation, srcNodePath, destLocation, destNodePath, srcRealPath, destServerStr, destRealPath,
                                                              fileName, destFileName, fileSize, finishedTime, isDir, finished, direction, SPEED_LIMITED,
                                                              fileOwnerType, remarks, currentSpace, impFile, totalTransmitted, iscover, isversion);
                taskList.add(finishedTask);

            }
            c.close();
            // Pairs with the getDatabase call at the start of the method.
            closeDatabase();
        }
        return taskList;
    }

    /**
     * 获取数据库中现存的任务
     *
     * @param direction
     * @param limit
     * @param offset
     */
    public synchronized List<WithOutTask> fetchRunningWithoutTasks2(int direction, int limit, int offset, String loginNode) {
        // Selects the same rows as fetchRunningTasks, but builds WithOutTask objects instead of
        // CompletedTask.
        SQLiteDatabase db = this.getDatabase();
        String[] selectionArgs = new String[] { String.valueOf(8), loginNode,
                                                Configurations.getDeviceSN(BaseApplication.getThis()), String.valueOf(limit), String.valueOf(offset) };
        List<WithOutTask> taskList = new ArrayList<>();
        String targetTable = getTargetTable(direction);
        if (!TextUtils.isEmpty(targetTable)) {
            // Same status test, user and device filters, ordering and paging as fetchRunningTasks,
            // so both methods page through the same set of rows.
            String sql = "SELECT * FROM " + targetTable + " where " + DB_COLUMN_NAME[COLUMN_INDEX_STATUS] + " <> ? and " +
                         DB_COLUMN_NAME[COLUMN_INDEX_USER_NAME] + " =?  and " + DB_COLUMN_NAME[COLUMN_INDEX_DEVICE] + " =? " + " ORDER BY " +
                         DB_COLUMN_NAME[COLUMN_INDEX_FINISH_TIME] + " DESC limit ? offset ?";

            Cursor c = db.rawQuery(sql, selectionArgs);
            while (c.moveToNext()) {
                String srcLocation = c.getString(COLUMN_INDEX_SRC_LOCATION);
                String srcNodePath = c.getString(COLUMN_INDEX_SRC_NODE_PATH);
                String srcRealPath = c.getString(COLUMN_INDEX_SRC_REAL_PATH);

                String destServerStr = c.getString(COLUMN_INDEX_DEST_SERVER_STR);
                String destLocation = c.getString(COLUMN_INDEX_DEST_LOCATION);
                String destNodePath = c.getString(COLUMN_INDEX_DEST_NODE_PATH);
                String destRealPath = c.getString(COLUMN_INDEX_DEST_REAL_PATH);

                String fileName = c.getString(COLUMN_INDEX_FILE_NAME);
                String destFileName = c.getString(COLUMN_INDEX_DEST_FILE_NAME);
                String fileSize = c.getString(COLUMN_INDEX_FILE_SIZE);
                long finishedTime = c.getLong(COLUMN_INDEX_FINISH_TIME);
                long isDir = c.getLong(COLUMN_INDEX_IS_DIR);

                boolean finished = (c.getInt(COLUMN_INDEX_STATUS) > 0 ? true : false);
                int fileOwnerType = c.getInt(COLUMN_INDEX_USER_NAME);

                String remarks = c.getString(COLUMN_INDEX_CURRENT_SRC_SPACE);
                int currentSpace = c.getInt(COLUMN_INDEX_CURRENT_DEST_SPACE);

                int impFile = c.getInt(COLUMN_INDEX_DEVICE);
                c.getString(COLUMN_INDEX_TOTAL_TRANSMITTED_SIZE);

                long totalTransmitted = c.getLong(COLUMN_INDEX_ACTION);

                String iscover = c.getString(COLUMN_INDEX_COVER);
                int isversion = c.getInt(COLUMN_INDEX_COVER + 1);

                // create2 receives the same argument list that fetchRunningTasks passes to
                // CompletedTask.create.
                WithOutTask finishedTask = WithOutTask.create2(srcLocation, srcNodePath, destLocation, destNodePath, srcRealPath, destServerStr, destRealPath,
                                                               fileName, destFileName, fileSize, finishedTime, isDir, finished, direction, SPEED_LIMITED,
                                                               fileOwnerType, remarks, currentSpace, impFile, totalTransmitted, iscover, isversion);
                taskList.add(finishedTask);

            }
            c.close();
            // Pairs with the getDatabase call at the start of the method.
            closeDatabase();
        }
        return taskList;
    }

    /**
     * 获取数据库实例
     * 
     * @return 返回sqlite数据库实例
     */
    protected SQLiteDatabase getDatabase() {
        // Runs before every database access in this class; every caller follows it with
        // closeDatabase. Callers that add new queries must keep that pairing.
        OpenHelperManager.requireConnection();
        // The writable database is used for reads as well as writes.
        return getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    protected void closeDatabase() {
        // Calls OpenHelperManager with this helper. It is meant to be called once after each
        // getDatabase.
        OpenHelperManager.releaseHelper(this);
    }

    /**
     * Maps a direction code to its table: 0 upload, 1 download, 2 backup, 3 transmitted.
     */
    private String getTargetTable(int direction) {
        switch (direction) {
            case 0:
                return TABLE_UPLOADED;
            case 1:
                return TABLE_DOWNLOADED;
            case 2:
                return TABLE_BACKUPED;
            case 3:
                return TABLE_TRANSMITTED;
            default:
                break;
        }

        // Any other code gives null. Callers test the result with TextUtils.isEmpty, which is true
        // for null, before using it.
        return null;
    }
}
