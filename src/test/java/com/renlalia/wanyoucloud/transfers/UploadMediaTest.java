/*
 * Checks what the music and file entries of the add sheet list from the host's storage, with
 * HostMediaStore registered as the provider for the authority "media". Music must show only
 * song.mp3 and tune.flac, in that order, and documents only report.pdf, so photo.jpg appears in
 * neither list. Each chosen file is uploaded through UpLoadIntentService and compared byte for
 * byte with its copy in the user's home on the server.
 */
package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadMedia;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Music, then documents, of the host's storage to the server. */
public class UploadMediaTest extends TransferSteps {

    @Test public void uploadMusicThenDocuments() throws Exception {
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        byte[] song = bytes(50_000, 1), report = bytes(9_000, 2);
        // These two times only set an order: song.mp3's is the later, and the list is expected to
        // show it first.
        write(new File(storage(), "Music/song.mp3"), song).setLastModified(2_000_000_000_000L);
        write(new File(storage(), "Music/tune.flac"), bytes(10, 3)).setLastModified(1_000_000_000_000L);
        write(new File(storage(), "Documents/report.pdf"), report);
        write(new File(storage(), "DCIM/photo.jpg"), bytes(10, 4));

        ActivityMain main = signIn();
        addSheet(main, R.id.upload_music);
        ActivityUploadMedia music = next(ActivityUploadMedia.class);
        View list = music.findViewById(R.id.lv_files);
        // Waiting for the last row makes sure the list is complete before texts reads it.
        row(list, "tune.flac");
        assertEquals(Arrays.asList("song.mp3", "tune.flac"), texts(list, R.id.tv_file_name));
        // tap goes through performItemClick, as the list's own item tap would, instead of clicking
        // a child view.
        tap(list, "song.mp3", R.id.tv_file_name);
        music.findViewById(R.id.btn_upload).performClick();
        runService(UpLoadIntentService.class);
        waitFor("song.mp3", new File(home(), "song.mp3"), song);

        addSheet(main, R.id.upload_file);
        ActivityUploadMedia docs = next(ActivityUploadMedia.class);
        View list2 = docs.findViewById(R.id.lv_files);
        row(list2, "report.pdf");
        assertEquals(Arrays.asList("report.pdf"), texts(list2, R.id.tv_file_name));
        tap(list2, "report.pdf", R.id.tv_file_name);
        docs.findViewById(R.id.btn_upload).performClick();
        runService(UpLoadIntentService.class);
        waitFor("report.pdf", new File(home(), "report.pdf"), report);
    }
}
