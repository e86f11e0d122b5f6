package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadServer;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J34: files and a folder from a host folder whose name holds "(", to the open server folder, with a name already taken there. */
public class UploadFilesTest extends TransferSteps {

    @Test public void uploadFilesAndFolderKeepingBoth() throws Exception {
        byte[] a = bytes(1000, 1), b = bytes(300_000, 2), c = bytes(5000, 3), d = bytes(7, 4);
        File photos = new File(storage(), "Photos (2023)");
        write(new File(photos, "a.txt"), a);
        write(new File(photos, "b.bin"), b);
        write(new File(photos, "dir/c.txt"), c);
        write(new File(photos, "dir/sub/d.txt"), d);
        write(new File(home(), "a.txt"), "old".getBytes());

        ActivityMain main = signIn();
        addSheet(main, R.id.upload_floder);
        ActivityUploadServer up = next(ActivityUploadServer.class);
        View root = up.getWindow().getDecorView();
        up.findViewById(R.id.ll_internal_storage).performClick();
        tap(root, "Photos (2023)", R.id.tv_file_name);
        select(root, "a.txt", "b.bin", "dir");
        up.findViewById(R.id.btn_upload).performClick();

        // a.txt is taken: the conflict choice, "keep both"
        idleUntil("the conflict choice", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.ll_add_file).performClick();
        pop.findViewById(R.id.btn_confirm).performClick();
        runService(UpLoadIntentService.class);

        waitFor("a(1).txt", new File(home(), "a(1).txt"), a);
        waitFor("b.bin", new File(home(), "b.bin"), b);
        waitFor("dir/c.txt", new File(home(), "dir/c.txt"), c);
        waitFor("dir/sub/d.txt", new File(home(), "dir/sub/d.txt"), d);
        assertArrayEquals("old".getBytes(), read(new File(home(), "a.txt")));
    }
}
