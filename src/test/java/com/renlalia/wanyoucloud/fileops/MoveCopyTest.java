/*
 * Moves and copies through the ActivityFileOperation folder picker. The picker's confirm makes the
 * main screen start UpLoadIntentService, and runService then runs that service by hand. Each test
 * follows the same order: select, choose a target, confirm, answer any conflict popup, run the
 * service, then wait on the disk. The move test also checks the refusals for a folder moved into
 * its own folder or into itself.
 */
package com.renlalia.wanyoucloud.fileops;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Move and copy through ActivityFileOperation into another folder of the private space. */
public class MoveCopyTest extends FileOpsTest {

    /** The host's part: runs the transfer service the main screen started. */
    private static void runService() {
        // A one-slot array lets the lambda keep the intent, since a captured local cannot be
        // assigned.
        Intent[] started = new Intent[1];
        idleUntil("the transfer service's start", () -> {
            // Each call takes the next recorded start, so starts of other services are skipped and
            // the first matching intent is kept.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (i != null && i.getComponent().getClassName().equals(UpLoadIntentService.class.getName())) started[0] = i;
            return started[0] != null;
        });
        // handleIntent runs the service's work on the test thread before returning.
        Robolectric.buildIntentService(UpLoadIntentService.class, started[0]).create().handleIntent();
    }

    @Test public void moveAFolderIntoAnotherButNotIntoItsOwnOrItself() throws Exception {
        put("Archive");
        put("Docs/a.txt", "alpha");
        open("Docs");
        longPress(screen, "Docs");
        click(screen.findViewById(R.id.tv_move));
        View op = picker();
        // The picker starts at the root of the personal space, where Docs already is, so
        // confirming there is refused as the same folder.
        click(op.findViewById(R.id.activity_wechat_upload));
        assertEquals(str(R.string.same_folder), toast());
        // Entering Docs itself is refused with a separate message; the picker stays at the root,
        // which is why Archive can be tapped next.
        tap(op, "Docs");
        assertEquals(str(R.string.same_folder_2), toast());
        tap(op, "Archive");
        click(op.findViewById(R.id.activity_wechat_upload));
        runService();
        // Both checks are needed: the file at its new place and no Docs left at the old one.
        idleUntil("the move", () -> new File(home, "Archive/Docs/a.txt").isFile() && !new File(home, "Docs").exists());
        assertEquals("alpha", read(new File(home, "Archive/Docs/a.txt")));
    }

    /**
     * Docs2 starts with the text "Docs", yet the copy must be accepted as a different folder.
     */
    @Test public void copyAFolderIntoOneWhoseNameBeginsWithItsOwn() throws Exception {
        put("Docs/a.txt", "alpha");
        put("Docs2");
        open("Docs");
        longPress(screen, "Docs");
        click(screen.findViewById(R.id.tv_more));
        clickInPopup(R.id.tv_copy);
        View op = picker();
        tap(op, "Docs2");
        click(op.findViewById(R.id.activity_wechat_upload));
        runService();
        idleUntil("the copy", () -> new File(home, "Docs2/Docs/a.txt").isFile());
        // The source is still in place after the copy.
        assertEquals("alpha", read(new File(home, "Docs/a.txt")));
    }

    /** Moves (the bar's move) or copies (the more menu's copy) a file into Archive, where its name is taken, and answers the conflict with a choice. */
    private void intoArchive(String name, boolean move, int choice) throws Exception {
        open(name);
        longPress(screen, name);
        if (move) {
            click(screen.findViewById(R.id.tv_move));
        } else {
            click(screen.findViewById(R.id.tv_more));
            clickInPopup(R.id.tv_copy);
        }
        View op = picker();
        tap(op, "Archive");
        click(op.findViewById(R.id.activity_wechat_upload));
        // Waits for the conflict popup that holds the choice, picks it, and only then confirms.
        View conflict = popup(choice);
        click(conflict.findViewById(choice));
        click(conflict.findViewById(R.id.btn_confirm));
        // The transfer service runs only after the conflict has been answered.
        runService();
    }

    @Test public void copyOntoATakenNameKeepsBoth() throws Exception {
        put("Archive/notes.txt", "old");
        put("notes.txt", "hello");
        // Keeping both gives the copy a new name, notes(1).txt, and leaves both originals as they
        // are.
        intoArchive("notes.txt", false, R.id.ll_add_file);
        // Length 5 is "hello", so only the new copy passes.
        idleUntil("the copy", () -> new File(home, "Archive/notes(1).txt").length() == 5);
        assertEquals("hello", read(new File(home, "Archive/notes(1).txt")));
        assertEquals("old", read(new File(home, "Archive/notes.txt")));
        assertEquals("hello", read(new File(home, "notes.txt")));
    }

    @Test public void moveOntoALargerFileReplacesIt() throws Exception {
        String big = "b".repeat(50);
        put("Archive/big.bin", "o".repeat(200));
        put("big.bin", big);
        // Replacing 200 bytes with a 50-byte file: the target must end up with the smaller
        // content.
        intoArchive("big.bin", true, R.id.ll_confllect_file);
        idleUntil("the move", () -> !new File(home, "big.bin").exists());
        assertEquals(big, read(new File(home, "Archive/big.bin")));
    }

    @Test public void copyOntoASmallerFileReplacesIt() throws Exception {
        String small = "s".repeat(50);
        put("Archive/small.txt", "old!!");
        put("small.txt", small);
        intoArchive("small.txt", false, R.id.ll_confllect_file);
        // The target grows from 5 bytes ("old!!") to 50, so length 50 shows it was replaced.
        idleUntil("the copy", () -> new File(home, "Archive/small.txt").length() == 50);
        assertEquals(small, read(new File(home, "Archive/small.txt")));
        assertEquals(small, read(new File(home, "small.txt")));
    }
}
