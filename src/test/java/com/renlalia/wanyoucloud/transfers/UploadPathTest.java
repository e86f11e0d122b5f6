package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
        up.findViewById(R.id.tv_upload_folder).performClick();
        ActivityUploadPath path = next(ActivityUploadPath.class);
        View list = path.findViewById(R.id.activity_wechat_upload_recycle);
        row(list, path.getString(R.string.person_space)).performClick();
        row(list, "Projects").performClick();
        idleUntil("inside Projects", () -> path.findViewById(R.id.iv_right).isShown());
        path.findViewById(R.id.iv_right).performClick();
        android.app.Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.edt_text)).setText("New");
        named.findViewById(R.id.btn_confirm).performClick();
        row(list, "New").performClick();
        idleUntil("inside New", () -> ((android.widget.TextView) path.findViewById(R.id.tv_operation_path)).getText().toString().endsWith("New"));
        path.findViewById(R.id.activity_wechat_upload).performClick();
        assertTrue(path.isFinishing());
        // the host hands the chooser's result back to the upload screen
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, shadowOf(path).getResultCode(), shadowOf(path).getResultIntent());
        assertEquals("New", ((android.widget.TextView) up.findViewById(R.id.tv_upload_folder)).getText().toString());

        up.findViewById(R.id.ll_internal_storage).performClick();
        select(up.getWindow().getDecorView(), "a.txt");
        up.findViewById(R.id.btn_upload).performClick();
        runService(UpLoadIntentService.class);
        waitFor("Projects/New/a.txt", new File(home(), "Projects/New/a.txt"), a);
    }
}
