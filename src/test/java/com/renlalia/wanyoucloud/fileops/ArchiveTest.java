package com.renlalia.wanyoucloud.fileops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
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
        assertEquals(str(R.string.compression_task_added_transfer_list), toast());
        File zip = new File(home, "Docs.zip");
        idleUntil("the archive", () -> entries(zip).contains("Docs/a.txt"));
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

    @Test public void extractIntoAChosenFolder() throws Exception {
        put("Out");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(home, "pack.zip")))) {
            z.putNextEntry(new ZipEntry("readme.txt"));
            z.write("inside".getBytes(StandardCharsets.UTF_8));
        }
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
        put("broken.zip", "PK\u0003\u0004 not really an archive");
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
