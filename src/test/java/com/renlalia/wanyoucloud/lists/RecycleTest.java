/*
 * Moves a folder tree and two files into the recycle bins through the server's API, then drives
 * the bin screen opened from the drawer. The tests step into bins and sub-folders and back out by
 * key and by button, restore and delete selected entries, and try both on an entry the server
 * already removed. openBin fills the main and list fields that open, select and confirm then work
 * on, so every test calls it first.
 */
package com.renlalia.wanyoucloud.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecycle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The recycle bin from the drawer: one bin per folder something was deleted from, browsing them and their
 * sub-folders, restoring from them, deleting for good.
 */
public class RecycleTest extends ListsTest {
    /**
     * The root bin's path, which appears as a row name at the bin's top level, where each bin is
     * listed by its full path.
     */
    static final String BIN = "/home/" + USER + "/.recycle";
    ActivityMain main;
    RecyclerView list;

    /**
     * Signs in with the folder Old (a.txt, sub/b.txt) and then lonely.txt deleted from the private space's root and
     * Docs/c.txt from Docs, opens the bin from the drawer (the two folders' bins) and in it the root's bin.
     */
    void openBin() throws Exception {
        file("Old/a.txt", "a");
        file("Old/sub/b.txt", "b");
        file("lonely.txt", "l");
        file("Docs/c.txt", "c");
        // Docs/c.txt goes to the Docs folder's own bin, so the top level shows two bins while the
        // root's bin holds lonely.txt and Old.
        api("recycle/archive", "{\"nodeList\":[{\"space\":1,\"nodePath\":\"/home/admin/Old\"},"
                + "{\"space\":1,\"nodePath\":\"/home/admin/lonely.txt\"},{\"space\":1,\"nodePath\":\"/home/admin/Docs/c.txt\"}]}");
        main = signIn();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ll_recycler).performClick();
        list = fragmentView(main, FragmentRecycle.class).findViewById(R.id.lv_files_recyclerView);
        await("the bins", () -> names(list), Arrays.asList(BIN, "/home/admin/Docs/.recycle"));
        // Inside the root's bin the title reads the user name rather than a path.
        open(BIN, USER, "lonely.txt", "Old");
    }

    /** Opens folder, whose list then shows names under the title. */
    void open(String folder, String title, String... names) {
        row(list, R.id.tv_file_name, folder).performClick();
        await("the files of " + folder, () -> names(list), Arrays.asList(names));
        // Checks the first tv_title found anywhere in the window.
        assertEquals(title, texts(main.getWindow().getDecorView(), R.id.tv_title).get(0));
    }

    void select(String name) {
        row(list, R.id.tv_file_name, name).findViewById(R.id.rl_select_small).performClick();
    }

    void confirm() {
        // Presses confirm in the application's latest popup window, so it must follow the tap that
        // opened the confirmation.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
    }

    @Test public void browseTheBinAndItsSubFolders() throws Exception {
        openBin();
        open("Old", "Old", "sub", "a.txt");
        open("sub", "sub", "b.txt");
        // The back key walks up one level as iv_back does, and at the bin's top level it leaves
        // the bin for the file tab.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("back in Old", () -> names(list), Arrays.asList("sub", "a.txt"));
        main.findViewById(R.id.iv_back).performClick();
        await("back in the root's bin", () -> names(list), Arrays.asList("lonely.txt", "Old"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("back at the bin's root", () -> names(list), Arrays.asList(BIN, "/home/admin/Docs/.recycle"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil("the file tab", () -> !list.isShown());
    }

    @Test public void restoreFromTheBin() throws Exception {
        openBin();
        select("lonely.txt");
        main.findViewById(R.id.tv_recover).performClick();
        confirm();
        await("lonely.txt out of the bin", () -> names(list), Arrays.asList("Old"));
        // Restoring puts each file back at its old path on disk, so a.txt comes back inside Old
        // even though Old itself was archived.
        assertTrue(new File(disk, "home/admin/lonely.txt").isFile());
        open("Old", "Old", "sub", "a.txt");
        select("a.txt");
        main.findViewById(R.id.tv_recover).performClick();
        confirm();
        await("a.txt out of the bin", () -> names(list), Arrays.asList("sub"));
        assertTrue(new File(disk, "home/admin/Old/a.txt").isFile());
    }

    @Test public void deleteFromTheBinForGood() throws Exception {
        openBin();
        select("lonely.txt");
        main.findViewById(R.id.tv_delete_recycle).performClick();
        confirm();
        await("lonely.txt gone", () -> names(list), Arrays.asList("Old"));
        open("Old", "Old", "sub", "a.txt");
        select("sub");
        main.findViewById(R.id.tv_delete_recycle).performClick();
        confirm();
        await("sub gone", () -> names(list), Arrays.asList("a.txt"));
        // Whatever the bins still hold lies on disk under .recycle/USER. After lonely.txt and sub
        // (with b.txt) are deleted for good, only a.txt and Docs' c.txt are left.
        try (Stream<Path> kept = Files.walk(new File(disk, ".recycle/" + USER).toPath())) {
            assertEquals(Arrays.asList("a.txt", "c.txt"), kept.filter(Files::isRegularFile).map(f -> f.getFileName().toString()).sorted().collect(Collectors.toList()));
        }
    }

    @Test public void restoreOrDeleteWhatLeftTheBinMeanwhile() throws Exception {
        openBin();
        open("Old", "Old", "sub", "a.txt");
        // The API removes a.txt behind the screen's back while the open list still shows it.
        api("recycle/delete", "{\"nodePaths\":[\"" + BIN + "/Old/a.txt\"]}");
        String gone = main.getString(R.string.path_does_not_exist);
        select("a.txt");
        main.findViewById(R.id.tv_recover).performClick();
        confirm();
        // Each refused action shows one more toast with path_does_not_exist, so the count goes to
        // 1 and then to 2, and the list stays as it was.
        idleUntil("the refused restore", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(gone, ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tv_delete_recycle).performClick();
        confirm();
        idleUntil("the refused delete", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(gone, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("sub", "a.txt"), names(list));
    }
}
