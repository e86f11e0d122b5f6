/*
 * Renames a selected file and deletes a folder, checking the toasts and the disk, including
 * refused names and the recycle bin layout.
 */
package com.renlalia.wanyoucloud.fileops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlalia.wanyoucloud.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** Rename and delete to the recycle bin, from the main screen's selection mode. */
public class RenameDeleteTest extends FileOpsTest {

    /**
     * Uses the row already selected; the refused renames below keep that selection, so one long
     * press serves every attempt.
     */
    private void rename(String name) {
        click(screen.findViewById(R.id.tv_rename));
        answer(name);
    }

    @Test public void renameRefusesIllegalTooLongAndTakenNames() throws Exception {
        put("notes.txt", "hello");
        put("todo.txt", "x");
        open("notes.txt");
        longPress(screen, "notes.txt");
        // A colon in the name is refused on the device with this toast.
        rename("a:b.txt");
        assertEquals(str(R.string.folder_cannot_emoticons), toast());
        // A 236-character name is refused as too long.
        char[] longName = new char[236];
        Arrays.fill(longName, 'n');
        rename(new String(longName));
        assertEquals(str(R.string.folder_cannot_long), toast());
        // A taken name fails only after the server answers, hence the wait, and the file keeps its
        // content.
        rename("todo.txt");
        idleUntil("the failure", () -> str(R.string.rename_failed).equals(toast()));
        assertEquals("hello", read(new File(home, "notes.txt")));

        rename("report.txt");
        row(screen, "report.txt");
        assertEquals(str(R.string.rename_success), toast());
        assertFalse(new File(home, "notes.txt").exists());
        assertEquals("hello", read(new File(home, "report.txt")));
    }

    @Test public void deleteMovesToTheRecycleBin() throws Exception {
        put("Old/inner.txt", "x");
        open("Old");
        longPress(screen, "Old");
        click(screen.findViewById(R.id.tv_delete));
        clickInPopup(R.id.btn_confirm);
        idleUntil("the row to leave", () -> find(screen, R.id.tv_file_name, "Old") == null);
        assertEquals(str(R.string.delete_success), toast());
        assertFalse(new File(home, "Old").exists());
        // The bin for the user holds one entry, and the deleted folder sits whole inside it.
        File[] bin = new File(disk, ".recycle/" + USER).listFiles();
        assertEquals(1, bin.length);
        assertTrue(new File(bin[0], "Old/inner.txt").isFile());
    }
}
