/*
 * Compresses a folder and extracts the archive into a chosen folder through the main screen's more
 * popup. It also checks that the archive task list shows a failed extraction and drops it on
 * delete. The UI steps use the FileOpsTest helpers. Results are checked on the files under home
 * and, for the task list, through the server API.
 */
package com.renlalia.wanyoucloud.fileops;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityTask;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Compress to an archive, extract one into a chosen folder, the archive task list and deleting a task. */
public class ArchiveTest extends FileOpsTest {

    /**
     * The long press selects the row, so the selection bar's tv_more is shown and opens the popup
     * that clickInPopup searches.
     */
    private void more(String name) {
        longPress(screen, name);
        click(screen.findViewById(R.id.tv_more));
    }

    /**
     * The sheet's default, TAR (selected on first use), packs Docs into Docs.tar beside it, which the open folder shows
     * when the task ends; Docs comes out of it again.
     */
    @Test public void compressWithTheSheetsDefaultAndExtractIntoAChosenFolder() throws Exception {
        // Out starts empty and is the extraction target picked below.
        put("Work/Docs/a.txt", "alpha");
        put("Out");
        open("Work");
        // open only waits for Work at the root; tapping it enters Work so Docs is listed.
        tap(screen, "Work");
        more("Docs");
        clickInPopup(R.id.tv_create_zip);
        // Confirms without touching the sheet's options, so its default format is used.
        click(dialog().getWindow().getDecorView().findViewById(R.id.tv_confirm));
        // The toast only reports a queued task; more("Docs.tar") then waits for the archive's row
        // to appear.
        idleUntil("the toast", () -> str(R.string.compression_task_added_transfer_list).equals(toast()));
        more("Docs.tar");
        clickInPopup(R.id.tv_unzip_files);
        View op = picker();
        tap(op, "Out");
        click(op.findViewById(R.id.activity_wechat_upload));
        // Waiting for length 5, the bytes of "alpha", keeps a partly written file from passing.
        idleUntil("the extraction", () -> new File(home, "Out/Docs/a.txt").length() == 5);
        assertEquals("alpha", read(new File(home, "Out/Docs/a.txt")));
        // File.list has no fixed order, hence the sort; Work must hold exactly the untouched
        // source and the archive.
        assertEquals(Arrays.asList("Docs", "Docs.tar"), Arrays.asList(new File(home, "Work").list()).stream().sorted().collect(Collectors.toList()));
    }

    /** A ZIP file of one entry readme.txt whose compressed data has a byte changed. */
    private File damagedZip(String name) throws Exception {
        // The archive is built in memory, and ZipOutputStream deflates the entry by default.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry("readme.txt"));
            z.write("inside".getBytes(StandardCharsets.UTF_8));
        }
        byte[] b = bytes.toByteArray();
        // A ZIP local header is 30 fixed bytes followed by the 10-byte name; with no extra field,
        // index 30 + 10 + 1 = 41 is the second byte of readme.txt's compressed data, and the XOR
        // changes it.
        b[30 + "readme.txt".length() + 1] ^= 0x55;
        File f = new File(home, name);
        Files.write(f.toPath(), b);
        return f;
    }

    @Test public void taskListShowsAFailedTaskUntilItIsDeleted() throws Exception {
        damagedZip("broken.zip");
        open("broken.zip");
        // The extraction is started through the API, not the UI, and extracts into home itself.
        api("file/extract", "{\"filePath\":\"/home/" + USER + "/broken.zip\",\"extractPath\":\"/home/" + USER + "\",\"extractType\":1}");
        click(shown(screen, R.id.task_menu));
        View tasks = next(ActivityTask.class).getWindow().getDecorView();
        click(tasks.findViewById(R.id.iv_task_zip));
        // The failed string must show in broken.zip's own row, which rowShows checks.
        idleUntil("the failure", () -> rowShows(tasks, "broken.zip", R.id.tv_progress, str(R.string.failed)));
        click(row(tasks, "broken.zip").findViewById(R.id.iv_delete));
        idleUntil("the row to leave", () -> find(tasks, R.id.tv_file_name, "broken.zip") == null);
        // The server's decompression list is empty, so deleting removed the task on the server as
        // well as the row.
        assertEquals(0, api("file/getDecompressionList", "{\"page\":1,\"pageSize\":20}").getAsJsonArray("list").size());
    }
}
