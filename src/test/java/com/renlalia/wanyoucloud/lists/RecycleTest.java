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
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J31-J33 the recycle bin from the drawer: browsing it and its sub-folders, restoring from it, deleting for good. */
public class RecycleTest extends ListsTest {
    ActivityMain main;
    RecyclerView list;

    /** Signs in with the folder Old (a.txt, sub/b.txt) deleted to the bin, and opens the bin from the drawer. */
    void openBin() throws Exception {
        file("Old/a.txt", "a");
        file("Old/sub/b.txt", "b");
        api("recycle/archive", "{\"nodeList\":[{\"space\":1,\"nodePath\":\"/home/admin/Old\"}]}");
        main = signIn();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ll_recycler).performClick();
        list = fragmentView(main, FragmentRecycle.class).findViewById(R.id.lv_files_recyclerView);
        await("the bin", () -> names(list), Arrays.asList("Old"));
    }

    void open(String folder, String... names) {
        row(list, R.id.tv_file_name, folder).performClick();
        await("the files of " + folder, () -> names(list), Arrays.asList(names));
        assertEquals(folder, texts(main.getWindow().getDecorView(), R.id.tv_title).get(0));
    }

    void select(String name) {
        row(list, R.id.tv_file_name, name).findViewById(R.id.rl_select_small).performClick();
    }

    void confirm() {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
    }

    @Test public void browseTheBinAndItsSubFolders() throws Exception {
        openBin();
        open("Old", "sub", "a.txt");
        open("sub", "b.txt");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await("back in Old", () -> names(list), Arrays.asList("sub", "a.txt"));
        main.findViewById(R.id.iv_back).performClick();
        await("back at the bin's root", () -> names(list), Arrays.asList("Old"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil("the file tab", () -> !list.isShown());
    }

    @Test public void restoreFromTheBin() throws Exception {
        openBin();
        open("Old", "sub", "a.txt");
        select("a.txt");
        main.findViewById(R.id.tv_recover).performClick();
        confirm();
        await("a.txt out of the bin", () -> names(list), Arrays.asList("sub"));
        assertTrue(new File(disk, "home/admin/Old/a.txt").isFile());
    }

    @Test public void deleteFromTheBinForGood() throws Exception {
        openBin();
        open("Old", "sub", "a.txt");
        select("sub");
        main.findViewById(R.id.tv_delete_recycle).performClick();
        confirm();
        await("sub gone", () -> names(list), Arrays.asList("a.txt"));
        File old = new File(new File(disk, ".recycle/" + USER).listFiles()[0], "Old");
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(old.list()));
    }

    @Test public void restoreOrDeleteWhatLeftTheBinMeanwhile() throws Exception {
        openBin();
        open("Old", "sub", "a.txt");
        String old = "/.recycle/" + USER + "/" + new File(disk, ".recycle/" + USER).list()[0] + "/Old";
        api("recycle/delete", "{\"nodePaths\":[\"" + old + "/a.txt\"]}");
        String gone = main.getString(R.string.path_does_not_exist);
        select("a.txt");
        main.findViewById(R.id.tv_recover).performClick();
        confirm();
        idleUntil("the refused restore", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(gone, ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tv_delete_recycle).performClick();
        confirm();
        idleUntil("the refused delete", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(gone, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("sub", "a.txt"), names(list));
    }
}
