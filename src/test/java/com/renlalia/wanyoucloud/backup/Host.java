/*
 * Stands in for the Android host under Robolectric in the backup tests. It provides a switchable
 * network state, a media store that lists the files of given folders, and an in-memory contacts
 * provider. It also has helpers that click through list rows and drawer entries, run started
 * services and deliver activity results. Both providers are nested classes that Robolectric
 * registers at the authorities the app queries; tests seed them through media and contacts before
 * signing in. Timing helpers advance the main looper in 200 ms steps with short real sleeps, so
 * work the app's own threads post back gets a chance to run.
 */
package com.renlalia.wanyoucloud.backup;

import static com.renlalia.wanyoucloud.AppTest.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.renlalia.wanyoucloud.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's part the backup jobs need: its network, media store and contacts provider, and results of picked screens. */
final class Host {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Host() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts the host on Wi-Fi or on mobile data only, and tells the registered receivers as the system does. */
    static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is connected or disconnected according to the flag, while mobile data is always
        // reported connected, so wifi=false leaves the host on mobile data alone.
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo m = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        // The active network is the one the app reads as current when it decides whether a backup
        // may run.
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : m);
        // The legacy connectivity action is broadcast so that receivers registered for it learn of
        // the change; idling the main looper delivers it before the method returns.
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper in steps of 200 ms of host time until done holds: the backups tick every 5 s of host time,
     * more than AppTest.idleUntil lets pass.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The limit is 60 s of wall time, three times what AppTest.idleUntil allows.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round passes 200 ms of host time and checks done again.
            idleFor(200);
        }
    }

    /** Lets the main looper run for the given host time. */
    static void idleFor(long millis) throws InterruptedException {
        // Rounds up to whole 200 ms steps: 30_000 gives 150 steps, and 250 gives two steps, that
        // is 400 ms. The 20 ms real sleep lets the app's worker threads post their results in
        // between.
        for (long t = 0; t < millis; t += 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** Writes a file into the host's storage. */
    static File file(File folder, String name, String text) throws Exception {
        // Creates missing parent folders; a folder that already exists is kept.
        folder.mkdirs();
        File f = new File(folder, name);
        // Writes the text as UTF-8 bytes and replaces any file of the same name.
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** Clicks, in the list row showing label in its view labelId, the view targetId (0: the row itself). */
    static void clickInRow(Activity a, int labelId, String label, int targetId) {
        // Index 0 means the first matching row in layout order.
        clickInRow(a, labelId, label, 0, targetId);
    }

    /** As above, in the index-th of the rows showing label. */
    static void clickInRow(Activity a, int labelId, String label, int index, int targetId) {
        List<View> found = new ArrayList<>();
        // The search starts afresh each round because rows are bound only as the list lays out. It
        // waits until at least index+1 label views with that exact text exist.
        idleUntil("the row " + label, () -> {
            found.clear();
            find(a.getWindow().getDecorView(), labelId, label, found);
            return found.size() > index;
        });
        // Climbs from the label to the RecyclerView's direct child, which is the row, so the label
        // must sit inside a RecyclerView.
        View row = found.get(index);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        (targetId == 0 ? row : row.findViewById(targetId)).performClick();
    }

    /** Clicks an entry of the main screen's drawer. */
    static void drawer(Activity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id).performClick();
    }

    /** The host's part for a started IntentService: runs the intent the app started it with. */
    static <T extends IntentService> void runService(Class<T> type) {
        Intent[] found = new Intent[1];
        idleUntil("start of " + type.getSimpleName(), () -> {
            // Drains every started-service intent each round and keeps the last one for this type,
            // so earlier starts of the same service are passed over.
            for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        // create then handleIntent runs the service's work once, on the calling thread, with the
        // intent that was found.
        Robolectric.buildIntentService(type, found[0]).create().handleIntent();
    }

    /**
     * Searches depth first in child order and collects every label view whose text equals the
     * given text exactly.
     */
    private static void find(View v, int id, String text, List<View> found) {
        if (v.getId() == id && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, text, found);
        }
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity picked) {
        // The picked screen's own intent is passed as the request; the result code and data are
        // whatever that screen set before it finished.
        shadowOf(caller).receiveResult(picked.getIntent(), shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
    }

    /** The host's media store, the app allowed to read it: every file in the given folders, by the kind its name tells. */
    static void media(File... folders) {
        // The read permission is granted before the provider is registered, so the app's first
        // query is allowed.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The list is static so that the provider instance Robolectric creates can see it; each
        // call replaces the list.
        Media.folders = Arrays.asList(folders);
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /**
     * Serves only query, and lists only the files directly in each folder, not those in
     * subfolders.
     */
    public static class Media extends ContentProvider {
        static List<File> folders;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String kind = uri.getPathSegments().get(1);
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            for (File folder : folders) {
                // listFiles gives null for a missing folder, which is then skipped.
                File[] files = folder.listFiles();
                if (files == null) continue;
                for (File f : files) {
                    String mime = mime(f.getName());
                    // For file queries, the selection args are taken as the MIME types to keep,
                    // and every file is kept when args is null. For other kinds, the kind is
                    // matched as a MIME prefix, with images turned into image. For example, a.jpg
                    // (image/jpeg) passes an images query, but notes.txt (text/plain) does not.
                    if (kind.equals("file") ? args == null || Arrays.asList(args).contains(mime) : mime.startsWith(kind.replace("images", "image")))
                        c.addRow(new Object[]{f.getAbsolutePath()});
                }
            }
            return c;
        }

        private static String mime(String name) {
            // Takes the text after the last dot and lowercases it, so "A.JPG" gives jpg. A name
            // with no dot yields the whole name and therefore falls to text/plain.
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            switch (ext) {
                case "jpg": return "image/jpeg";
                case "png": return "image/png";
                case "mp4": return "video/mp4";
                case "mp3": return "audio/mpeg";
                case "pdf": return "application/pdf";
                case "doc": return "application/msword";
                default: return "text/plain";
            }
        }

        /**
         * Only query is implemented; every other operation returns null or 0 and changes nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
    /** The host's contacts provider (raw contacts and their data rows, as ContactLocalService uses them), the app allowed to use it. */
    static void contacts() {
        // Grants reading and writing, because the restore writes contacts back through this
        // provider.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Registered at the real contacts authority, so the RawContacts and Data URIs the app and
        // these helpers use resolve to it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact to the host's address book, as the phone's contacts app would. */
    static void addContact(String name, String phone) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        // The insert returns the row URI with the new _id appended, which parseId reads back as
        // the raw contact's id.
        long id = ContentUris.parseId(app().getContentResolver().insert(RawContacts.CONTENT_URI, raw));
        // Each contact gets two data rows, its structured name and its phone number, both held in
        // data1.
        for (String[] row : new String[][]{{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, phone}}) {
            ContentValues data = new ContentValues();
            data.put(Data.RAW_CONTACT_ID, id);
            data.put(Data.MIMETYPE, row[0]);
            data.put(Data.DATA1, row[1]);
            app().getContentResolver().insert(Data.CONTENT_URI, data);
        }
    }

    /** The host's contacts as "name phone", sorted. */
    static List<String> contactList() {
        List<String> out = new ArrayList<>();
        // Each raw contact is read separately, followed by its own data rows.
        try (Cursor c = app().getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder contact = new StringBuilder();
                // Ordering by MIME type puts the name row (…/name) before the phone row
                // (…/phone_v2), giving strings such as "Alice 111".
                try (Cursor d = app().getContentResolver().query(Data.CONTENT_URI, new String[]{Data.DATA1}, Data.RAW_CONTACT_ID + " = ?",
                        new String[]{c.getString(0)}, Data.MIMETYPE)) {
                    while (d.moveToNext()) contact.append(contact.length() == 0 ? "" : " ").append(d.getString(0));
                }
                out.add(contact.toString());
            }
        }
        // Sorted so that comparisons do not depend on insertion order or row ids.
        Collections.sort(out);
        return out;
    }

    /**
     * Backs each URI with the SQLite table named by its first path segment, raw_contacts or data.
     */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path creates an in-memory database, which lasts only as long as this provider
            // instance.
            db = SQLiteDatabase.create(null);
            // Only these columns exist; SQLite rejects a query or insert that names any other
            // column.
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, sourceid TEXT, sync2 TEXT, account_name TEXT,"
                    + " account_type TEXT, display_name TEXT, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT,"
                    + " data4 TEXT, contact_last_updated_timestamp INTEGER DEFAULT 0)");
            return true;
        }

        private static String where(Uri uri, String selection) {
            // A URI with an id segment, such as raw_contacts/5, targets that single row and
            // ignores the selection; update and delete drop the args along with it.
            return uri.getPathSegments().size() < 2 ? selection : "_id = " + ContentUris.parseId(uri);
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries go straight to the table, with no id filter even if the URI carries one.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 when it fails, and that id is appended to
            // the URI.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), uri.getPathSegments().size() < 2 ? args : null);
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            int n = db.delete(uri.getPathSegments().get(0), where(uri, selection), uri.getPathSegments().size() < 2 ? args : null);
            // After every delete, whichever table it hit, data rows whose raw contact no longer
            // exists are removed as well.
            db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
            return n;
        }

        /**
         * No MIME type is reported for any URI.
         */
        @Override public String getType(Uri uri) { return null; }
    }
}
