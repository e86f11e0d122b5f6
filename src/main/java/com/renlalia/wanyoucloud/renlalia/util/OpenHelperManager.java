/*
 * Reference-counts users of a TaskDBHelper. requireConnection counts one up and clears the closed
 * flag; releaseHelper counts one down and closes the passed helper once the count reaches zero or
 * below, so each require needs a matching release.
 */
package com.renlalia.wanyoucloud.renlalia.util;

/**
 * <p>
 * Helper objects for monitor helper DBHelper connection count.
 * </p>
 */
public class OpenHelperManager {

    private static int instanceCount = 0;
    private static boolean isClosed = false;


    public static synchronized void releaseHelper(final TaskDBHelper dbHelper) {
        if (--instanceCount <= 0) {
            if (dbHelper != null) {
                dbHelper.close();
                isClosed = true;
            }
        }
    }


    public static synchronized void requireConnection() {
        isClosed = false;
        instanceCount++;
    }

    public static boolean isClosed() {
        return isClosed;
    }
}
