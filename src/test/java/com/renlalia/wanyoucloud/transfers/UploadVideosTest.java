/*
 * Checks that the select-all mark of a date header in ActivityUploadVideos picks only that date's
 * videos. Three videos are written to storage() with set times and listed through the
 * HostMediaStore provider. The test clicks the header at position 0, waits for the upload button
 * to count 2, uploads and runs UpLoadIntentService. It then expects a.mp4 and b.mp4 under home(),
 * but not c.mp4.
 */
package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertFalse;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadVideos;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Videos of the host's storage to the server, chosen by their date's mark in the timeline. */
public class UploadVideosTest extends TransferSteps {
    private static final long NOON = 1_699_963_200_000L; // the timeline groups by minute (UTC noon keeps the day)

    @Test public void uploadOneDateOfVideos() throws Exception {
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        byte[] a = bytes(60_000, 1), b = bytes(20_000, 2);
        write(new File(storage(), "Movies/a.mp4"), a).setLastModified(NOON + 20_000);
        write(new File(storage(), "Movies/b.mp4"), b).setLastModified(NOON);
        // c lies one day (86_400_000 ms) before NOON, while a is only 20 s after it, so a and b
        // form the newest group and c a second one.
        write(new File(storage(), "DCIM/c.mp4"), bytes(10, 3)).setLastModified(NOON - 86_400_000);

        ActivityMain main = signIn();
        addSheet(main, R.id.upload_video);
        ActivityUploadVideos up = next(ActivityUploadVideos.class);
        RecyclerView grid = up.findViewById(R.id.recycler_unupload);
        // Two headers and three videos.
        idleUntil("the timeline", () -> grid.getAdapter().getItemCount() == 5);
        idleUntil("the first date", () -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_wechat_select_r_all_header).performClick();
        idleUntil("the selection", () -> up.<android.widget.Button>findViewById(R.id.btn_upload).getText().toString().contains("2"));
        up.findViewById(R.id.btn_upload).performClick();
        runService(UpLoadIntentService.class);
        waitFor("a.mp4", new File(home(), "a.mp4"), a);
        waitFor("b.mp4", new File(home(), "b.mp4"), b);
        assertFalse(new File(home(), "c.mp4").exists());
    }
}
