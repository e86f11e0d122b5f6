package com.renlalia.wanyoucloud.backup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhoneBackup;
import com.renlalia.wanyoucloud.renlalia.backup.client.ActivitySelectAlbum;
import com.renlalia.wanyoucloud.renlalia.backup.client.ActivitySelectAudio;
import com.renlalia.wanyoucloud.renlalia.backup.client.ActivitySelectDoc;
import com.renlalia.wanyoucloud.renlalia.backup.client.ActivitySelectVideoFolders;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Auto backup of photos, videos, music and documents from ActivityPhoneBackup into the private space. */
public class MediaBackupTest extends AppTest {

    /** A file's text, null while it is missing. */
    static String read(File f) {
        // Wraps IOException as an unchecked exception so that the waitFor lambdas can call this
        // method.
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The private space's folder a backup type writes to: <from backup>/<type>/<folder>. */
    File remote(int typeName, String folder) {
        // Builds the same layout as the contact folder, with the type's string and then the album
        // folder added; an empty folder name gives the type folder itself.
        String from = String.format(Host.app().getString(R.string.from_backup), Build.MODEL);
        return new File(disk, "home/" + USER + "/" + from + "/" + Host.app().getString(typeName) + "/" + folder);
    }

    static void toggle(Activity a, int row) {
        // Every setting row contains a toggle with the same id, so the search is limited to the
        // given row first.
        a.findViewById(row).findViewById(R.id.toggle).performClick();
    }

    ActivityPhoneBackup openPhoneBackup() {
        ActivityMain main = signIn();
        Host.drawer(main, R.id.ll_back);
        return next(ActivityPhoneBackup.class);
    }

    /** Switches a type's backup on and picks one folder in its select screen. */
    static void pick(ActivityPhoneBackup phone, int toggleRow, int setRow, Class<? extends Activity> screen, String folder) {
        // The type's row is switched on before its set row opens the select screen.
        toggle(phone, toggleRow);
        phone.findViewById(setRow).performClick();
        Activity select = next(screen);
        // Ticks the folder by its label inside the select screen's list.
        Host.clickInRow(select, R.id.text_name, folder, R.id.iv_check);
        select.findViewById(R.id.btn_confirm).performClick();
        // Confirming sets the select screen's result, which is delivered here by hand to the phone
        // backup screen.
        Host.returnResult(phone, select);
    }

    static List<String> names(File folder) {
        // list gives null for a missing folder, so the checks see an empty list before anything
        // has been uploaded.
        String[] names = folder.list();
        if (names == null) return Collections.emptyList();
        // Sorted so the assertions do not depend on the file system's listing order.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test public void photoBackupUploadsWhatTheServerLacksOnWifiOnly() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        Host.file(camera, "a.jpg", "local a");
        Host.file(camera, "b.png", "local b");
        // A .txt file counts as text/plain, so the image query leaves it out and it never reaches
        // the server.
        Host.file(camera, "notes.txt", "not a photo");
        Host.media(camera);
        File remote = remote(R.string.backup_name_photos, "Camera");
        // The server already holds a.jpg with different content, which the backup must leave in
        // place.
        Host.file(remote, "a.jpg", "server a");
        // Starts the host on mobile data only.
        Host.network(false);

        ActivityPhoneBackup phone = openPhoneBackup();
        // Switches on the overall auto backup before the albums row.
        toggle(phone, R.id.backup_atuo);
        pick(phone, R.id.backup_albums_auto, R.id.backup_albums_auto_set, ActivitySelectAlbum.class, "Camera");

        // on mobile data, with backup over mobile data not allowed, nothing goes
        Host.idleFor(30_000);
        // Even after 30 s of host time, 150 looper steps, the server still has only its own a.jpg.
        assertEquals(Arrays.asList("a.jpg"), names(remote));

        // Switching to Wi-Fi lets the pending backup run.
        Host.network(true);
        Host.waitFor("b.png on the server", () -> "local b".equals(read(new File(remote, "b.png"))));
        // A name the server already holds is not uploaded again, so a.jpg keeps the server's
        // content.
        assertEquals("server a", read(new File(remote, "a.jpg")));
        assertEquals(Arrays.asList("a.jpg", "b.png"), names(remote));

        // back on mobile data, allowed now: the next run uploads only what is new, a name the server holds stays
        Files.write(new File(remote, "b.png").toPath(), "changed on the server".getBytes("UTF-8"));
        // Adds a new local file for the next run to pick up.
        Host.file(camera, "c.jpg", "local c");
        Host.network(false);
        // This toggle is what lets backups proceed while the host is on mobile data.
        phone.findViewById(R.id.toggle_wifi).performClick();
        Host.waitFor("c.jpg on the server", () -> "local c".equals(read(new File(remote, "c.jpg"))));
        // b.png keeps the server's changed text even though the local file differs.
        assertEquals("changed on the server", read(new File(remote, "b.png")));
    }

    /** The other three types take the same path; they differ in the select screen, the files kept and the type folder. */
    @Test public void videoMusicAndDocumentBackupsKeepTheirOwnTypes() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File movies = new File(storage, "Movies"), music = new File(storage, "Music"), docs = new File(storage, "Documents");
        Host.file(movies, "v.mp4", "video");
        // Each folder also holds one file of another kind. By the checks below, each type's filter
        // keeps only v.mp4, s.mp3 and d.doc.
        Host.file(movies, "p.jpg", "photo");
        Host.file(music, "s.mp3", "song");
        Host.file(music, "v.mp4", "video");
        Host.file(docs, "d.doc", "document");
        Host.file(docs, "p.jpg", "photo");
        Host.media(movies, music, docs);
        // All three backups run on Wi-Fi.
        Host.network(true);

        ActivityPhoneBackup phone = openPhoneBackup();
        toggle(phone, R.id.backup_atuo);
        pick(phone, R.id.backup_videos_auto, R.id.backup_videos_auto_set, ActivitySelectVideoFolders.class, "Movies");
        pick(phone, R.id.backup_audio_auto, R.id.backup_audio_auto_set, ActivitySelectAudio.class, "Music");
        pick(phone, R.id.backup_doc_auto, R.id.backup_doc_folders_auto_set, ActivitySelectDoc.class, "Documents");

        File videos = remote(R.string.backup_name_videos, "Movies");
        File songs = remote(R.string.backup_name_musics, "Music");
        File documents = remote(R.string.backup_name_documents, "Documents");
        Host.waitFor("the three backups", () -> "video".equals(read(new File(videos, "v.mp4")))
                && "song".equals(read(new File(songs, "s.mp3"))) && "document".equals(read(new File(documents, "d.doc"))));
        // A further 6 s of host time, more than one tick, gives any file of the wrong kind time to
        // arrive before the folders are listed.
        Host.idleFor(6_000);
        assertEquals(Arrays.asList("v.mp4"), names(videos));
        assertEquals(Arrays.asList("s.mp3"), names(songs));
        assertEquals(Arrays.asList("d.doc"), names(documents));
    }

    /** A second picked album of an already picked name asks to merge or to take a name of its own, which must be legal. */
    @Test public void aSecondAlbumOfTheSameNameTakesALegalNameOfItsOwn() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // A second album also named Camera, this one under Pictures, so the select list shows two
        // rows with the same label.
        File other = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        Host.file(camera, "a.jpg", "a");
        Host.file(other, "p.jpg", "p");
        Host.media(camera, other);
        Host.network(true);

        ActivityPhoneBackup phone = openPhoneBackup();
        ActivitySelectAlbum select = albumsWithCameraPicked(phone);
        // A name containing a slash is refused, and the toast shown is checked next.
        nameOfItsOwn(select, "Camera/2");
        assertEquals(Host.app().getString(R.string.folder_cannot_emoticons), ShadowToast.getTextOfLatestToast());
        // A name with a space is accepted as the second album's own folder.
        nameOfItsOwn(select, "Camera 2");
        select.findViewById(R.id.btn_confirm).performClick();
        Host.returnResult(phone, select);

        // An empty folder name gives the photos type folder, whose children are the album folders.
        File photos = remote(R.string.backup_name_photos, "");
        Host.waitFor("both albums backed up", () -> "a".equals(read(new File(photos, "Camera/a.jpg")))
                && "p".equals(read(new File(photos, "Camera 2/p.jpg"))));
        assertEquals(Arrays.asList("Camera", "Camera 2"), names(photos));
        // Camera holds only a.jpg, so p.jpg went to the folder named "Camera 2" and not into
        // Camera.
        assertEquals(Arrays.asList("a.jpg"), names(new File(photos, "Camera")));
    }

    /** A second album renamed to another picked album's name and merged is backed up into that album's folder. */
    @Test public void anAlbumRenamedToAPickedNameMergesIntoThatName() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File other = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        File shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Shots");
        Host.file(camera, "a.jpg", "a");
        Host.file(other, "p.jpg", "p");
        Host.file(shots, "s.jpg", "s");
        Host.media(camera, other, shots);
        Host.network(true);

        ActivityPhoneBackup phone = openPhoneBackup();
        ActivitySelectAlbum select = albumsWithCameraPicked(phone);
        // Shots is picked first, so its name is already taken when the second Camera is renamed.
        Host.clickInRow(select, R.id.text_name, "Shots", R.id.iv_check);
        nameOfItsOwn(select, "Shots");
        // Renaming to an already picked name brings up a merge question, and confirming it merges
        // the album into Shots.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        select.findViewById(R.id.btn_confirm).performClick();
        Host.returnResult(phone, select);

        File photos = remote(R.string.backup_name_photos, "");
        Host.waitFor("the albums backed up", () -> "a".equals(read(new File(photos, "Camera/a.jpg")))
                && "s".equals(read(new File(photos, "Shots/s.jpg")))
                && ("p".equals(read(new File(photos, "Shots/p.jpg"))) || "p".equals(read(new File(photos, "Camera/p.jpg")))));
        assertEquals(Arrays.asList("p.jpg", "s.jpg"), names(new File(photos, "Shots")));
        assertEquals(Arrays.asList("a.jpg"), names(new File(photos, "Camera")));
    }

    /** Turns on the album backup and opens its album choice, with the first album "Camera" picked. */
    ActivitySelectAlbum albumsWithCameraPicked(ActivityPhoneBackup phone) {
        // The overall switch and the albums row are both switched on before the album choice
        // opens.
        toggle(phone, R.id.backup_atuo);
        toggle(phone, R.id.backup_albums_auto);
        phone.findViewById(R.id.backup_albums_auto_set).performClick();
        ActivitySelectAlbum select = next(ActivitySelectAlbum.class);
        // Index 0 is the first Camera row in layout order.
        Host.clickInRow(select, R.id.text_name, "Camera", R.id.iv_check);
        return select;
    }

    static void nameOfItsOwn(ActivitySelectAlbum select, String name) {
        // Ticks the second Camera row (index 1). The same-name question appears, and its cancel
        // button leads to choosing a name of its own.
        Host.clickInRow(select, R.id.text_name, "Camera", 1, R.id.iv_check);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // The latest dialog is now the naming dialog opened by cancel, not the question dialog.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edt_text)).setText(name);
        edit.findViewById(R.id.btn_confirm).performClick();
    }
}
