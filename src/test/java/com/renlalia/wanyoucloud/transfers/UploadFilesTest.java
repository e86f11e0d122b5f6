package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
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

/** Files and folders from a host folder whose name holds "(", to the open server folder, with names already taken there. */
public class UploadFilesTest extends TransferSteps {

    /** Uploads the named entries of the host folder "Photos (2023)" to the private space and answers the name conflict with a choice. */
    private void upload(int choice, String... names) throws Exception {
        ActivityMain main = signIn();
        addSheet(main, R.id.upload_floder);
        ActivityUploadServer up = next(ActivityUploadServer.class);
        View root = up.getWindow().getDecorView();
        up.findViewById(R.id.ll_internal_storage).performClick();
        tap(root, "Photos (2023)", R.id.tv_file_name);
        select(root, names);
        up.findViewById(R.id.btn_upload).performClick();

        idleUntil("the conflict choice", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(choice).performClick();
        pop.findViewById(R.id.btn_confirm).performClick();
        runService(UpLoadIntentService.class);
    }

    /** a.txt and the folder Holiday are taken: "keep both" gives a(1).txt and a whole Holiday(1); dir, not taken, is made once. */
    @Test public void uploadFilesAndFolderKeepingBoth() throws Exception {
        byte[] a = bytes(1000, 1), b = bytes(300_000, 2), c = bytes(5000, 3), d = bytes(7, 4), it = bytes(40, 5), sk = bytes(60, 6);
        File photos = new File(storage(), "Photos (2023)");
        write(new File(photos, "a.txt"), a);
        write(new File(photos, "b.bin"), b);
        write(new File(photos, "dir/c.txt"), c);
        write(new File(photos, "dir/sub/d.txt"), d);
        write(new File(photos, "Holiday/itinerary.md"), it);
        write(new File(photos, "Holiday/sketch.png"), sk);
        write(new File(home(), "a.txt"), "old".getBytes());
        write(new File(home(), "Holiday/itinerary.md"), "old".getBytes());

        upload(R.id.ll_add_file, "a.txt", "b.bin", "dir", "Holiday");

        waitFor("a(1).txt", new File(home(), "a(1).txt"), a);
        waitFor("b.bin", new File(home(), "b.bin"), b);
        waitFor("dir/c.txt", new File(home(), "dir/c.txt"), c);
        waitFor("dir/sub/d.txt", new File(home(), "dir/sub/d.txt"), d);
        waitFor("Holiday(1)/itinerary.md", new File(home(), "Holiday(1)/itinerary.md"), it);
        waitFor("Holiday(1)/sketch.png", new File(home(), "Holiday(1)/sketch.png"), sk);
        assertArrayEquals("old".getBytes(), read(new File(home(), "a.txt")));
        assertArrayEquals(new String[]{"itinerary.md"}, new File(home(), "Holiday").list());
        assertArrayEquals("old".getBytes(), read(new File(home(), "Holiday/itinerary.md")));
        assertFalse(new File(home(), "dir(1)").exists());
    }

    /** "Replace" uploads over a taken file, and over the files of a taken folder. */
    @Test public void uploadFileAndFolderReplacing() throws Exception {
        byte[] poem = bytes(5000, 1), it = bytes(40, 2);
        File photos = new File(storage(), "Photos (2023)");
        write(new File(photos, "poem.txt"), poem);
        write(new File(photos, "Holiday/itinerary.md"), it);
        write(new File(home(), "poem.txt"), "old poem".getBytes());
        write(new File(home(), "Holiday/itinerary.md"), "old".getBytes());

        upload(R.id.ll_confllect_file, "poem.txt", "Holiday");

        waitFor("poem.txt", new File(home(), "poem.txt"), poem);
        waitFor("Holiday/itinerary.md", new File(home(), "Holiday/itinerary.md"), it);
    }
}
