/*
 * Checks choosing the default download folder from the settings. The test creates a visible folder
 * path (Work/Reports) and a hidden one (.hidden) in external storage. It shows that without
 * WRITE_EXTERNAL_STORAGE a tap on the row starts no screen. It then grants the permission, opens
 * the folder browser, climbs from the app's per-user download folder up to the storage root, opens
 * Work and then Reports, and chooses that folder. The static helpers read the browser's labels and
 * its folder list through the list adapter. Opening the browser a second time must show the chosen
 * folder both as current and as the starting path.
 */
package com.renlalia.wanyoucloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityDownloadDir;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Choosing the default download folder among the phone's folders. */
public class DownloadDirTest extends SettingsTest {

    private static String text(ActivityDownloadDir screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Collects the string form of every adapter item, not just the rows on screen, so it lists all
     * folders offered at the current path.
     */
    private static List<String> folders(ActivityDownloadDir screen) {
        ListView list = screen.findViewById(R.id.h8_download_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    /**
     * Clicks the folder's position in the list, passing the index as both position and id. The
     * folder must appear in the list at the current path.
     */
    private static void open(ActivityDownloadDir screen, String folder) {
        ListView list = screen.findViewById(R.id.h8_download_list);
        int i = folders(screen).indexOf(folder);
        list.performItemClick(list.getChildAt(i), i, i);
    }

    @Test public void theChosenFolderBecomesTheDefault() {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Work/Reports").mkdirs();
        new File(storage, ".hidden").mkdirs();
        ActivityMain main = signIn();
        show(main);
        Application app = RuntimeEnvironment.getApplication();
        // Drains every activity already started during sign-in and while showing the tab, so the
        // assertNull below sees only what the tap starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // without the storage permission the row only asks for it
        main.findViewById(R.id.default_download).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.default_download).performClick();
        ActivityDownloadDir screen = next(ActivityDownloadDir.class);
        // The browser starts in com.renlalia.wanyoucloud/USER/download under storage. On first
        // open the current label shows that path with a trailing slash, while the path label shows
        // it without one.
        String first = new File(storage, "com.renlalia.wanyoucloud/" + USER + "/download").getPath();
        assertEquals(screen.getString(R.string.h8_download_dir_current, first + "/"), text(screen, R.id.h8_download_current));
        assertEquals(first, text(screen, R.id.h8_download_path));
        // Three taps up go from download to USER, to com.renlalia.wanyoucloud, and then to the
        // storage root.
        for (int i = 0; i < 3; i++) screen.findViewById(R.id.h8_download_up).performClick();
        assertEquals(storage.getPath(), text(screen, R.id.h8_download_path));
        assertTrue(folders(screen).contains("Work"));
        // Folders whose names start with a dot are not offered.
        assertFalse(folders(screen).contains(".hidden"));
        open(screen, "Work");
        open(screen, "Reports");
        screen.findViewById(R.id.h8_download_choose).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(699, shadowOf(screen).getResultCode());

        main.findViewById(R.id.default_download).performClick();
        screen = next(ActivityDownloadDir.class);
        String chosen = new File(storage, "Work/Reports").getPath();
        // Once a folder has been chosen, the current label shows it without the trailing slash
        // expected on first open.
        assertEquals(screen.getString(R.string.h8_download_dir_current, chosen), text(screen, R.id.h8_download_current));
        assertEquals(chosen, text(screen, R.id.h8_download_path));
    }
}
