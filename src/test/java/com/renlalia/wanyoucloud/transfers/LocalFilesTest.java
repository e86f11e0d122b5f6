/*
 * Tests the app's local file manager, reached from a finished download. openDownloadedReport signs
 * in, downloads report.txt through the upload service and opens the task list's downloads tab. Its
 * open folder button then lands on the local tab at the download folder. The tests make a folder,
 * rename and delete there through the name dialog and the confirm popup, checking the files on
 * disk.
 */
package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityTask;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A downloaded file located from the transfer list in the local file manager; a folder made, the file renamed and deleted there. */
public class LocalFilesTest extends TransferSteps {

    @Test public void locateDownloadThenCreateRenameDelete() throws Exception {
        byte[] r = bytes(3000, 1);
        write(new File(home(), "report.txt"), r);
        // The app's default download folder, under its own folder and the user's name.
        File downloads = new File(storage(), "com.renlalia.wanyoucloud/" + USER + "/download");

        ActivityMain main = openDownloadedReport(downloads, r);
        View screen = main.getWindow().getDecorView();

        // the local file manager, at the download folder
        View local = main.findViewById(R.id.iv_create_folder);
        // Waits until the listing shows the download before using the create-folder button.
        row(screen, "report.txt");
        local.performClick();
        // The new-folder dialog is the name dialog: typing Kept and confirming creates the folder
        // on disk.
        name(ShadowDialog.getLatestDialog(), "Kept");
        row(screen, "Kept");
        assertTrue(new File(downloads, "Kept").isDirectory());

        select(screen, "report.txt");
        main.findViewById(R.id.tv_rename).performClick();
        name(ShadowDialog.getLatestDialog(), "renamed.txt");
        row(screen, "renamed.txt");
        // The renamed file keeps the downloaded bytes.
        assertArrayEquals(r, read(new File(downloads, "renamed.txt")));

        select(screen, "renamed.txt");
        main.findViewById(R.id.tv_delete).performClick();
        // Deletion asks first in a PopupWindow, whose confirm button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        idleUntil("the deletion", () -> !texts(screen, R.id.tv_file_name).contains("renamed.txt"));
        assertFalse(new File(downloads, "renamed.txt").exists());
        // report.txt was renamed, so neither name is left in the folder.
        assertFalse(new File(downloads, "report.txt").exists());
    }

    @Test public void caseOnlyRenameOfANameWithAPercentSign() throws Exception {
        byte[] r = bytes(3000, 1);
        write(new File(home(), "report.txt"), r);
        File downloads = new File(storage(), "com.renlalia.wanyoucloud/" + USER + "/download");
        byte[] p = bytes(100, 2);
        // The percent sign is in the name from the start, so the listing and rename must carry it
        // through as it stands.
        write(new File(downloads, "50% off.txt"), p);
        // A real 30×30 PNG, so the thumbnail can be decoded.
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", new File(downloads, "shot.png"));

        ActivityMain main = openDownloadedReport(downloads, r);
        View screen = main.getWindow().getDecorView();
        // a picture shows its own thumbnail, not the picture icon
        ImageView thumb = row(screen, "shot.png").findViewById(R.id.iv_thumbnail);
        // A drawable whose resource id is -1 was not loaded from a resource, so the row shows the
        // decoded picture.
        idleUntil("the thumbnail", () -> thumb.getDrawable() != null && shadowOf(thumb.getDrawable()).getCreatedFromResId() == -1);

        select(screen, "50% off.txt");
        main.findViewById(R.id.tv_rename).performClick();
        // The new name differs only in letter case from the old one.
        name(ShadowDialog.getLatestDialog(), "50% OFF.txt");
        row(screen, "50% OFF.txt");
        assertArrayEquals(p, read(new File(downloads, "50% OFF.txt")));
    }

    /**
     * Fills the dialog's text field and confirms. Creating a folder and renaming both use this
     * dialog.
     */
    private static void name(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.edt_text)).setText(text);
        d.findViewById(R.id.btn_confirm).performClick();
    }

    /** Downloads report.txt and opens its folder on the local tab from the finished download in the task list. */
    private ActivityMain openDownloadedReport(File downloads, byte[] r) throws Exception {
        ActivityMain main = signIn();
        View screen = main.getWindow().getDecorView();
        select(screen, "report.txt");
        main.findViewById(R.id.tv_download).performClick();
        runService(UpLoadIntentService.class);
        // waitFor blocks until the downloaded file holds exactly the given bytes.
        waitFor("the download", new File(downloads, "report.txt"), r);

        screen.findViewById(R.id.task_menu).performClick();
        ActivityTask tasks = next(ActivityTask.class);
        // the downloads' tab (the host's TabHost keeps its tabs off the widget, so it is switched as its tap would)
        ((TabHost) tasks.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        View list = tasks.findViewById(R.id.lv_download_task);
        // A row with rl_unselect is treated as finished. row is called again each time, since the
        // adapter may rebuild the rows.
        idleUntil("among the finished", () -> row(list, "report.txt").findViewById(R.id.rl_unselect) != null);
        row(list, "report.txt").findViewById(R.id.rl_unselect).performClick();
        tasks.findViewById(R.id.tv_open_folder).performClick();
        // Opening the folder closes the task screen and returns to the main activity.
        assertTrue(tasks.isFinishing());
        // The create-folder icon shows only once the local tab is up.
        idleUntil("the local files", main.findViewById(R.id.iv_create_folder)::isShown);
        return main;
    }
}
