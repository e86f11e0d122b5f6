/*
 * Checks the details dialog for a folder and for a file, the dialog's hierarchy panel, and a
 * file's change history. Rows are selected by long press and then toggled with further taps, and
 * more opens the selection's popup and taps a row of it. Sizes and history rows are filled in
 * asynchronously, so they are polled with idleUntil.
 */
package com.renlalia.wanyoucloud.browse;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityChangeDetail_lenovo;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogFileDetail;

import org.junit.Test;

/** Details of a file and a folder, their hierarchy panel, a file's change history. */
public class InspectTest extends BrowseBase {

    /** Taps a row of the selection's "more" popup. */
    private static void more(ActivityMain main, int row) {
        // These rows respond to performClick, unlike the tapped sort rows.
        main.findViewById(R.id.tv_more).performClick();
        popup().findViewById(row).performClick();
        idle();
    }

    private static String text(Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    @Test public void detailsOfAFileAndAFolder() throws Exception {
        // Docs holds 1024 + 2048 + 1024 = 4096 bytes, shown as 4.00 KB, in 3 files and 1
        // sub-folder; notes.txt has 1536 bytes, shown as 1.50 KB.
        put("home/admin/Docs/a.txt", 1024, 0);
        put("home/admin/Docs/b.txt", 2048, 0);
        put("home/admin/Docs/Sub/c.txt", 1024, 0);
        put("home/admin/notes.txt", 1536, 0);
        ActivityMain main = signIn();
        View mine = page(main, 0);
        idleUntil("the private space", () -> names(mine).equals(asList("Docs", "notes.txt")));

        // with two selected there are no details to show
        longPress(mine, "Docs");
        // Once a row is long-pressed, taps toggle rows in the selection, so both rows are now
        // selected.
        click(mine, "notes.txt");
        more(main, R.id.tv_detail);
        // No file detail dialog opens when two rows are selected.
        assertFalse(dialog() instanceof DialogFileDetail);

        // Tapping notes.txt again removes it, leaving only Docs selected.
        click(mine, "notes.txt");
        more(main, R.id.tv_detail);
        Dialog folder = dialog();
        assertEquals(main.getString(R.string.folder_information), text(folder, R.id.tv_title));
        // The folder's size is counted after the dialog opens, so it is polled.
        idleUntil("the folder's size", () -> text(folder, R.id.tv_size).equals("4.00 KB"));
        assertEquals(asList("3", "1"), asList(text(folder, R.id.tv_file_num), text(folder, R.id.tv_folder_num)));
        folder.findViewById(R.id.iv_close).performClick();

        click(mine, "notes.txt");
        // These two taps add notes.txt and remove Docs, leaving only the file selected.
        click(mine, "Docs");
        more(main, R.id.tv_detail);
        Dialog file = dialog();
        // A separate dialog instance from the folder's one.
        assertTrue(file instanceof DialogFileDetail && file != folder);
        assertEquals(asList(main.getString(R.string.file_information), "notes.txt", "1.50 KB"),
                asList(text(file, R.id.tv_title), text(file, R.id.tv_name), text(file, R.id.tv_size)));
        // The file count row applies only to folders.
        assertFalse(file.findViewById(R.id.ll_file_num).isShown());

        // the hierarchy panel flips back to the info, or closes (the layout keeps "view hierarchy" gone: tapped directly)
        file.findViewById(R.id.btn_view_hierarchy).performClick();
        idleUntil("the hierarchy panel", () -> file.findViewById(R.id.btn_back).isShown() && !file.findViewById(R.id.layout_info).isShown());
        file.findViewById(R.id.btn_back).performClick();
        idleUntil("the info panel again", () -> file.findViewById(R.id.layout_info).isShown() && !file.findViewById(R.id.btn_back).isShown());
        file.findViewById(R.id.btn_view_hierarchy).performClick();
        idleUntil("the hierarchy panel again", () -> file.findViewById(R.id.btn_hierarchy_known).isShown());
        file.findViewById(R.id.btn_hierarchy_known).performClick();
        // The acknowledge button on the hierarchy panel closes the whole dialog.
        assertFalse(file.isShowing());
    }

    @Test public void changeHistoryOfAFile() throws Exception {
        put("home/admin/old.txt", 10, 0);
        // Writing and then reading notes.txt over WebDAV gives it two history rows; old.txt is
        // written straight to disk and so has none.
        send("PUT", "/dav/home/admin/notes.txt", "new text");
        send("GET", "/dav/home/admin/notes.txt", null);
        ActivityMain main = signIn();
        View mine = page(main, 0);
        idleUntil("the private space", () -> names(mine).equals(asList("notes.txt", "old.txt")));

        longPress(mine, "notes.txt");
        more(main, R.id.change_detail);
        View history = next(ActivityChangeDetail_lenovo.class).getWindow().getDecorView();
        idleUntil("the history", () -> texts(history, R.id.content).size() == 2);
        // The newest row, the read, comes first.
        assertEquals(asList(main.getString(R.string.read_file) + ": notes.txt", main.getString(R.string.upload_file_1) + ": notes.txt"),
                texts(history, R.id.content));
        assertEquals(asList(USER, USER), texts(history, R.id.user_name));

        // renamed, it keeps its history, whose newest row names where it went as a path inside its space
        main.findViewById(R.id.tv_rename).performClick();
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.edt_text)).setText("final.txt");
        rename.findViewById(R.id.btn_confirm).performClick();
        idleUntil("the renamed file", () -> names(mine).equals(asList("final.txt", "old.txt")));
        longPress(mine, "final.txt");
        more(main, R.id.change_detail);
        View moved = next(ActivityChangeDetail_lenovo.class).getWindow().getDecorView();
        // The rename adds a third row.
        idleUntil("the history", () -> texts(moved, R.id.content).size() == 3);
        // The row joins the move text, the old name, the to text, the private space's name and the
        // new path.
        assertEquals(main.getString(R.string.move_file_1) + ": notes.txt" + main.getString(R.string.to) + main.getString(R.string.person_space) + "/final.txt",
                texts(moved, R.id.content).get(0));

        // a file nobody changed through the server has an empty history
        click(mine, "old.txt");
        // These two taps add old.txt and remove final.txt, leaving only old.txt selected.
        click(mine, "final.txt");
        more(main, R.id.change_detail);
        View none = next(ActivityChangeDetail_lenovo.class).getWindow().getDecorView();
        idleUntil("the empty history", () -> none.findViewById(R.id.layout_empty).isShown());
        assertEquals(asList(), texts(none, R.id.content));
    }
}
