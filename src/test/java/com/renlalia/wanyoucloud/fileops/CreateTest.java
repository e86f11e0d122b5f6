/*
 * Creates a folder and Word, PPT and Excel documents from the add sheet, checking the list, the
 * toast and the disk, and refuses a folder name that already exists.
 */
package com.renlalia.wanyoucloud.fileops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlalia.wanyoucloud.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** Create a folder and create Word, PPT and Excel documents, from the main screen's add sheet. */
public class CreateTest extends FileOpsTest {

    /**
     * add_main opens the add sheet as a dialog, and item is the id of an entry inside it.
     */
    private void add(int item) {
        click(screen.findViewById(R.id.add_main));
        click(dialog().findViewById(item));
    }

    @Test public void createFolderAndRefuseAnExistingName() throws Exception {
        put("Documents");
        open("Documents");
        add(R.id.create_floder);
        answer("Reports");
        // Waits for the new row before checking the disk and the toast.
        row(screen, "Reports");
        assertTrue(new File(home, "Reports").isDirectory());
        assertEquals(str(R.string.create_folder_success), toast());

        add(R.id.create_floder);
        answer("Documents");
        // The refusal toast may come after a server reply, so this waits for it.
        idleUntil("the refusal", () -> str(R.string.file_exists_1).equals(toast()));
        // home must hold only these two names, so no duplicate or stray entry was made; the sort
        // is needed because File.list has no fixed order.
        String[] names = home.list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"Documents", "Reports"}, names);
    }

    @Test public void createWordPptAndExcelDocuments() throws Exception {
        put("Documents");
        open("Documents");
        add(R.id.create_word);
        // Only the bare name is typed; the app adds the extension that row() then waits for.
        answer("Plan");
        row(screen, "Plan.docx");
        add(R.id.create_ppt);
        answer("Talk");
        row(screen, "Talk.pptx");
        add(R.id.create_excel);
        answer("Budget");
        row(screen, "Budget.xlsx");
        for (String n : new String[]{"Plan.docx", "Talk.pptx", "Budget.xlsx"}) assertTrue(n, new File(home, n).isFile());
    }
}
