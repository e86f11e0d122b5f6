/*
 * Checks that a folder made inside the destination chooser becomes the upload target. The test
 * writes a.txt to storage() and a Projects folder under home(), then signs in and opens
 * ActivityUploadServer. In ActivityUploadPath it creates the folder New under Projects, enters it
 * and confirms it. It then selects a.txt from internal storage and uploads it; after
 * UpLoadIntentService runs, the same bytes must be at Projects/New/a.txt.
 */
package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadPath;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadServer;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The destination chosen in ActivityUploadPath, in a folder created there. */
public class UploadPathTest extends TransferSteps {

    @Test public void uploadIntoFolderCreatedInPathChooser() throws Exception {
        byte[] a = bytes(2000, 1);
        write(new File(storage(), "a.txt"), a);
        new File(home(), "Projects").mkdirs();

        ActivityMain main = signIn();
        addSheet(main, R.id.upload_floder);
        ActivityUploadServer up = next(ActivityUploadServer.class);
        ActivityUploadPath path = chooser(up, "Projects");
        path.findViewById(R.id.iv_right).performClick();
        // The name dialog is found as the latest dialog shown, so it has to be read straight after
        // the click that opens it.
        android.app.Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.edt_text)).setText("New");
        named.findViewById(R.id.btn_confirm).performClick();
        row(path.findViewById(R.id.activity_wechat_upload_recycle), "New").performClick();
        // Confirming before the label ends with New would choose Projects itself, so the test
        // waits until the chooser has entered the new folder.
        idleUntil("inside New", () -> ((android.widget.TextView) path.findViewById(R.id.tv_operation_path)).getText().toString().endsWith("New"));
        choose(up, path);
        assertTrue(path.isFinishing());
        assertEquals("New", ((android.widget.TextView) up.findViewById(R.id.tv_upload_folder)).getText().toString());

        up.findViewById(R.id.ll_internal_storage).performClick();
        select(up.getWindow().getDecorView(), "a.txt");
        up.findViewById(R.id.btn_upload).performClick();
        runService(UpLoadIntentService.class);
        waitFor("Projects/New/a.txt", new File(home(), "Projects/New/a.txt"), a);
    }
}
