/*
 * Drives photo uploads from storage() to home() through ActivityUploadImages, which lists photos
 * from the HostMediaStore provider registered under the "media" authority at the start of each
 * test. The first test uploads the newest photo from the timeline. It then opens a second upload
 * screen, switches to the album list and uploads all of Trip. The second test opens a photo in
 * ActivityPhotoSlide2, picks the Photos folder there and uploads from the viewer. Each upload
 * starts UpLoadIntentService, which the test runs itself before waiting for the file's bytes under
 * home().
 */
package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityPhotoSlide2;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadImages;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Photos of the host's storage to the server, one picked from the timeline, then a whole album; one from the viewer. */
public class UploadPhotosTest extends TransferSteps {
    private static final long DAY = 1_699_963_200_000L; // noon (UTC); the timeline groups by minute

    @Test public void uploadFromTimelineThenAlbum() throws Exception {
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        byte[] p1 = bytes(4000, 1), p2 = bytes(3000, 2), t1 = bytes(2000, 3), t2 = bytes(1000, 4);
        write(new File(storage(), "DCIM/Camera/p1.jpg"), p1).setLastModified(DAY + 30_000);
        write(new File(storage(), "DCIM/Camera/p2.jpg"), p2).setLastModified(DAY);
        // 172_800_000 ms is two days, so t2 sits at noon two days before DAY and t1 30 s later.
        // The Trip pair share one minute and the camera pair (12:00:30 and 12:00:00 on DAY)
        // another, which gives the timeline its two headers.
        write(new File(storage(), "Pictures/Trip/t1.png"), t1).setLastModified(DAY - 172_770_000);
        write(new File(storage(), "Pictures/Trip/t2.png"), t2).setLastModified(DAY - 172_800_000);

        ActivityMain main = signIn();
        addSheet(main, R.id.upload_image);
        ActivityUploadImages up = next(ActivityUploadImages.class);
        // the timeline: the newest photo's mark
        RecyclerView grid = up.findViewById(R.id.recycler_unupload);
        idleUntil("the timeline", () -> grid.getAdapter().getItemCount() == 6); // two minutes' headers and four photos
        // Position 0 is the newest minute's header, so position 1 is that minute's newest photo,
        // p1, the one the upload below expects.
        cell(grid, 1).findViewById(R.id.adapter_wechat_select_r).performClick();
        // The button's text shows the selection count, so waiting for 1 keeps the upload click
        // from running before the selection is taken.
        idleUntil("the selection", () -> up.<android.widget.Button>findViewById(R.id.btn_upload).getText().toString().contains("1"));
        up.findViewById(R.id.btn_upload).performClick();
        runService(UpLoadIntentService.class);
        waitFor("p1.jpg", new File(home(), "p1.jpg"), p1);

        // the albums: Trip, all of it
        addSheet(main, R.id.upload_image);
        ActivityUploadImages up2 = next(ActivityUploadImages.class);
        View bar = up2.getWindow().getDecorView();
        bar.findViewById(R.id.choose_image).performClick();
        View album = row(up2.findViewById(R.id.recyc_album), "Trip(2)", R.id.showAlbumName);
        album.findViewById(R.id.rl_album).performClick();
        RecyclerView grid2 = up2.findViewById(R.id.recycler_unupload);
        // One header and the two Trip photos.
        idleUntil("the album", () -> grid2.getAdapter().getItemCount() == 3);
        // Both Trip photos are expected after this click, and it is the only selection step before
        // the upload.
        bar.findViewById(R.id.tv_left).performClick();
        up2.findViewById(R.id.btn_upload).performClick();
        runService(UpLoadIntentService.class);
        waitFor("t1.png", new File(home(), "t1.png"), t1);
        waitFor("t2.png", new File(home(), "t2.png"), t2);
        // p2 shared the first minute with p1 but was never selected, so only chosen photos may
        // arrive.
        assertFalse(new File(home(), "p2.jpg").exists());
    }

    @Test public void uploadFromTheViewerToAFolderPickedThere() throws Exception {
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        byte[] p1 = bytes(4000, 1);
        write(new File(storage(), "DCIM/Camera/p1.jpg"), p1).setLastModified(DAY);
        new File(home(), "Photos").mkdirs();

        ActivityMain main = signIn();
        addSheet(main, R.id.upload_image);
        ActivityUploadImages up = next(ActivityUploadImages.class);
        RecyclerView grid = up.findViewById(R.id.recycler_unupload);
        idleUntil("the timeline", () -> grid.getAdapter().getItemCount() == 2);
        cell(grid, 1).findViewById(R.id.ll_start).performClick();
        ActivityPhotoSlide2 slide = next(ActivityPhotoSlide2.class);
        choose(slide, chooser(slide, "Photos"));

        slide.findViewById(R.id.btn_upload).performClick();
        runService(UpLoadIntentService.class);
        waitFor("Photos/p1.jpg", new File(home(), "Photos/p1.jpg"), p1);
        // The viewer is expected to close itself once its upload has started.
        assertTrue(slide.isFinishing());
    }

    /**
     * findViewHolderForAdapterPosition gives null until the RecyclerView has laid out that
     * position, so the cell is awaited first.
     */
    private static View cell(RecyclerView grid, int position) {
        idleUntil("cell " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
