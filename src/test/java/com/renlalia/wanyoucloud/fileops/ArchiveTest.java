package com.renlalia.wanyoucloud.fileops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityTask;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** J23 compress to an archive, J24 extract one into a chosen folder, J25 the archive task list and deleting a task. */
public class ArchiveTest extends FileOpsTest {

    private void more(String name) {
        longPress(screen, name);
        click(screen.findViewById(R.id.tv_more));
    }

    @Test public void compressAFolderToZip() throws Exception {
        put("Docs/a.txt", "alpha");
        open("Docs");
        more("Docs");
        clickInPopup(R.id.tv_create_zip);
        View sheet = dialog().getWindow().getDecorView();
        click(row(sheet, R.id.tv_title, "ZIP" + str(R.string.archive)));
        click(sheet.findViewById(R.id.tv_confirm));
        File zip = new File(home, "Docs.zip");
        idleUntil("the archive and the toast", () -> entries(zip).contains("Docs/a.txt")
                && str(R.string.compression_task_added_transfer_list).equals(toast()));
    }

    private static List<String> entries(File zip) {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        } catch (Exception notYet) {
            // not (wholly) there yet
        }
        return names;
    }

    /** A ZIP file of one entry readme.txt; damaged, its compressed data has a byte changed. */
    private File zip(String name, boolean damaged) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry("readme.txt"));
            z.write("inside".getBytes(StandardCharsets.UTF_8));
        }
        byte[] b = bytes.toByteArray();
        if (damaged) b[30 + "readme.txt".length() + 1] ^= 0x55;
        File f = new File(home, name);
        Files.write(f.toPath(), b);
        return f;
    }

    @Test public void extractIntoAChosenFolder() throws Exception {
        put("Out");
        zip("pack.zip", false);
        open("pack.zip");
        more("pack.zip");
        clickInPopup(R.id.tv_unzip_files);
        View op = picker();
        tap(op, "Out");
        click(op.findViewById(R.id.activity_wechat_upload));
        idleUntil("the extraction", () -> new File(home, "Out/readme.txt").length() == 6);
        assertEquals("inside", read(new File(home, "Out/readme.txt")));
        assertFalse(new File(home, "readme.txt").exists());
    }

    @Test public void taskListShowsAFailedTaskUntilItIsDeleted() throws Exception {
        zip("broken.zip", true);
        open("broken.zip");
        api("file/extract", "{\"filePath\":\"/home/" + USER + "/broken.zip\",\"extractPath\":\"/home/" + USER + "\",\"extractType\":1}");
        click(shown(screen, R.id.task_menu));
        View tasks = next(ActivityTask.class).getWindow().getDecorView();
        click(tasks.findViewById(R.id.iv_task_zip));
        idleUntil("the failure", () -> rowShows(tasks, "broken.zip", R.id.tv_progress, str(R.string.failed)));
        click(row(tasks, "broken.zip").findViewById(R.id.iv_delete));
        idleUntil("the row to leave", () -> find(tasks, R.id.tv_file_name, "broken.zip") == null);
        assertEquals(0, api("file/getDecompressionList", "{\"page\":1,\"pageSize\":20}").getAsJsonArray("list").size());
    }
}
