/*
 * Keeps string values on disk behind one shared instance, in an "ACache" folder under the app's
 * files directory. A file's name is the decimal hashCode of its key, so two keys with equal hash
 * codes share one file. put and getAsString lock that instance, so within it a read does not
 * overlap a write.
 */
package com.renlalia.wanyoucloud.renlalia.FingerLock;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small key/value store on disk: each value is a file named after its key in the folder "ACache"
 * of the app's files.
 */
public class ACache {
    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Only the application context is kept, so the first caller's activity is not held.
     */
    public static synchronized ACache get(Activity activity) {
        if (instance == null) {
            Context context = activity.getApplicationContext();
            instance = new ACache(new File(context.getFilesDir(), "ACache"));
        }
        return instance;
    }

    private File fileFor(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        File file = fileFor(key);
        // A null value removes the key, so getAsString then returns null for it.
        if (value == null) {
            file.delete();
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value saved under key, or null when there is none.
     */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            // The file length sizes the buffer. The loop keeps reading because one read may return
            // fewer bytes, and it stops early if the stream ends first.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
