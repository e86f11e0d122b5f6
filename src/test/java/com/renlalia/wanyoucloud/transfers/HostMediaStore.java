/*
 * Acts as the host's media store for the tests. Each query walks external storage afresh and
 * returns one MatrixCursor row per file, with the MIME type taken from the file's extension. The
 * URI's second path segment chooses a kind, and a selection naming mime_type IN narrows rows to
 * the given types. Insert, update and delete change nothing.
 */
package com.renlalia.wanyoucloud.transfers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Locale;

/** The host's media store: indexes what lies in its shared storage, as its media scanner would. */
public class HostMediaStore extends ContentProvider {
    /**
     * Used when the caller passes no projection. duration, and any column not handled below, is
     * filled with 0.
     */
    private static final String[] COLUMNS = {"_data", "_display_name", "_size", "mime_type", "date_modified", "duration"};

    private static final Map<String, String> MIME = Map.of("jpg", "image/jpeg", "png", "image/png", "mp4", "video/mp4",
            "mkv", "video/x-matroska", "mp3", "audio/mpeg", "flac", "audio/flac", "pdf", "application/pdf", "txt", "text/plain");

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // A path such as external/images/media gives the kind images. A URI with fewer than two
        // segments returns every file.
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "file";
        String[] cols = projection != null ? projection : COLUMNS;
        MatrixCursor c = new MatrixCursor(cols);
        List<File> files = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), files);
        for (File f : files) {
            // Takes the text after the last dot, lower-cased. A name with no dot uses its whole
            // name, so README becomes application/readme.
            String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            String mime = MIME.getOrDefault(ext, "application/" + ext);
            // Only images needs a mapping to the image/ prefix. Other kinds, such as video or
            // audio, are used as the prefix itself.
            boolean wanted = kind.equals("file") || mime.startsWith(kind.equals("images") ? "image/" : kind + "/");
            // Of the selection, only the mime_type IN text is looked at, with args as the allowed
            // types. Other clauses are ignored.
            if (!wanted || (selection != null && selection.contains("mime_type IN") && !Arrays.asList(args).contains(mime))) continue;
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                switch (cols[i]) {
                    case "_data": row[i] = f.getAbsolutePath(); break;
                    case "_display_name": row[i] = f.getName(); break;
                    case "_size": row[i] = f.length(); break;
                    case "mime_type": row[i] = mime; break;
                    // Stored in seconds, as the media store's date_modified column holds them.
                    case "date_modified": row[i] = f.lastModified() / 1000; break;
                    default: row[i] = 0;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    private static void walk(File dir, List<File> out) {
        // listFiles gives null for an unreadable folder, and then nothing under it is listed.
        File[] l = dir.listFiles();
        if (l != null) for (File f : l) if (f.isDirectory()) walk(f, out); else out.add(f);
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
