package com.renlalia.wanyoucloud.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhoneBackup;
import com.renlalia.wanyoucloud.renlalia.backup.client.ActivitySelectAlbum;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;

/** J55-J58: auto backup of photos, videos, music and documents from ActivityPhoneBackup into the private space. */
public class MediaBackupTest extends AppTest {

    static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
    }

    /** Lets the main looper run for the given host time (the backup ticks every 5 s). */
    static void idleFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The private space's folder a backup type writes to: <from backup>/<type>/<folder>. */
    File remote(int typeName, String folder) {
        String from = String.format(Host.app().getString(R.string.from_backup), Build.MODEL);
        return new File(disk, "home/" + USER + "/" + from + "/" + Host.app().getString(typeName) + "/" + folder);
    }

    static void toggle(Activity a, int row) {
        a.findViewById(row).findViewById(R.id.toggle).performClick();
    }

    ActivityPhoneBackup openPhoneBackup() {
        ActivityMain main = signIn();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ll_back).performClick();
        return next(ActivityPhoneBackup.class);
    }

    @Test public void photoBackupUploadsWhatTheServerLacksOnWifiOnly() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        Host.file(camera, "a.jpg", "local a");
        Host.file(camera, "b.png", "local b");
        Host.file(camera, "notes.txt", "not a photo");
        Host.media(camera);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File remote = remote(R.string.backup_name_photos, "Camera");
        Host.file(remote, "a.jpg", "server a");
        Host.network(false);

        ActivityPhoneBackup phone = openPhoneBackup();
        toggle(phone, R.id.backup_atuo);
        toggle(phone, R.id.backup_albums_auto);
        phone.findViewById(R.id.backup_albums_auto_set).performClick();
        ActivitySelectAlbum select = next(ActivitySelectAlbum.class);
        Host.clickInRow(select, R.id.text_name, "Camera", R.id.iv_check);
        select.findViewById(R.id.btn_confirm).performClick();
        Host.returnResult(phone, select);

        // on mobile data, with backup over mobile data not allowed, nothing goes
        idleFor(12_000);
        assertFalse(new File(remote, "b.png").exists());

        Host.network(true);
        idleUntil("b.png on the server", () -> "local b".equals(uncheckedRead(new File(remote, "b.png"))));
        assertEquals("server a", read(new File(remote, "a.jpg")));
        assertFalse(new File(remote, "notes.txt").exists());

        // the next run uploads only what is new: a name the server holds stays as it is
        Files.write(new File(remote, "b.png").toPath(), "changed on the server".getBytes("UTF-8"));
        Host.file(camera, "c.jpg", "local c");
        idleUntil("c.jpg on the server", () -> "local c".equals(uncheckedRead(new File(remote, "c.jpg"))));
        assertEquals("changed on the server", read(new File(remote, "b.png")));
    }

    static String uncheckedRead(File f) {
        try {
            return read(f);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
