/*
 * Downloads notes.txt from the test server through the main screen, runs the download service by
 * hand, opens the file's folder from the task list, and shares the file from the local tab. It
 * checks that the chooser wraps an ACTION_SEND whose stream is a content URI of the app's provider
 * with type text/plain. Querying that URI must give the display name notes.txt and size 5. The
 * chosen Download folder must hold the content "hello".
 */
package com.renlalia.wanyoucloud.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TabHost;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityTask;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A downloaded file, found through the task list's "open folder" on the local tab, handed to another app. */
public class LocalShareTest extends SharingTest {

    @Test public void shareLocalFileThroughFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(disk, "home/" + USER + "/notes.txt").toPath(), "hello".getBytes());
        ActivityMain main = signIn();
        // Set after sign-in; the download lands in this folder, which the last assertion reads
        // back.
        Configurations.setDownDefault(new File(Environment.getExternalStorageDirectory(), "Download").getPath(), app); // the folder the user chose
        View screen = main.getWindow().getDecorView();
        row(screen, R.id.tv_file_name, "notes.txt").findViewById(R.id.rl_select_small).performClick();
        main.findViewById(R.id.tv_download).performClick();
        // The confirm button is tapped on the dialog identified by its tv_subtitle_switch view.
        dialogWith(R.id.tv_subtitle_switch).findViewById(R.id.btn_confirm).performClick(); // on mobile data: allow it
        Intent[] started = new Intent[1];
        // Started services are taken one at a time until the upload service's intent appears. The
        // one-element array lets the lambda keep the intent it matched.
        idleUntil("the download service's start", () -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(UpLoadIntentService.class.getName()));
        Intent service = started[0];
        // Robolectric records the service start without running it, so the service is built from
        // the captured intent and handleIntent performs the download right here.
        Robolectric.buildIntentService(UpLoadIntentService.class, service).create().handleIntent();

        main.findViewById(R.id.task_menu).performClick();
        ActivityTask tasks = next(ActivityTask.class);
        ((TabHost) tasks.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        View done = tasks.findViewById(R.id.lv_download_task);
        row(done, R.id.tv_file_name, "notes.txt").findViewById(R.id.rl_unselect).performClick();
        tasks.findViewById(R.id.tv_open_folder).performClick();

        // The rows are searched again on the main screen's view, where the folder opened from the
        // task list is expected to list notes.txt.
        row(screen, R.id.tv_file_name, "notes.txt").findViewById(R.id.rl_select_small).performClick();
        main.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renlalia.wanyoucloud.provider", uri.getAuthority());
        assertEquals("text/plain", send.getType());
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("notes.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // "hello" is 5 bytes, the size the provider must report.
            assertEquals(5, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("hello", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/notes.txt").toPath()), StandardCharsets.UTF_8));
    }
}
