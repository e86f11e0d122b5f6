/*
 * Covers the type filter on files and favourites, keyword search, stopping a running search, and
 * renaming a found file twice. chooseType opens the type grid and taps a title, search fills the
 * box and fires the search key, and rename selects a row and confirms the rename dialog. The stop
 * test reads FragmentSearch's private pid by reflection to know when a search is under way.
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
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCategory;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSearch;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Filtering by file type (files and favourites), searching by keyword, stopping a search and renaming a found file. */
@Config(qualifiers = "w360dp-h2000dp")
public class FindTest extends BrowseBase {

    private void chooseType(ActivityMain main, int title) {
        // performClick works even on a hidden view, so the icon's visibility is asserted first to
        // keep the test to what a user can reach.
        assertTrue(main.findViewById(R.id.iv_typefiltering).isShown());
        main.findViewById(R.id.iv_typefiltering).performClick();
        View grid = main.findViewById(R.id.recyler_serach_file);
        // The grid offers seven types; waiting for all of them ensures the wanted title has been
        // laid out before it is tapped.
        idleUntil("the types", () -> texts(grid, R.id.tv_title).size() == 7);
        click(grid, main.getString(title));
    }

    @Test public void filterByFileType() throws Exception {
        put("home/admin/a.png", 10, 0);
        put("home/admin/notes.txt", 10, 0);
        put("home/admin/Photos/b.jpg", 10, 0);
        put("home/admin/Photos/song.mp3", 10, 0);
        // Two favourites are added through the JSON API as another client of the same account.
        api("favorite", "batchAdd", "{\"nodePaths\":[\"/home/admin/a.png\",\"/home/admin/notes.txt\"]}");
        ActivityMain main = signIn();
        View mine = page(main, 0);
        idleUntil("the private space", () -> names(mine).equals(asList("Photos", "a.png", "notes.txt")));

        chooseType(main, R.string.classify_photos);
        View found = shown(main, FragmentCategory.class);
        // The picture filter includes b.jpg from the Photos sub-folder and leaves out song.mp3 and
        // notes.txt.
        idleUntil("the pictures, in sub-folders too", () -> names(found).equals(asList("a.png", "b.jpg")));

        // a type with no file shows the empty hint
        main.findViewById(R.id.iv_back).performClick();
        chooseType(main, R.string.classify_videos);
        idleUntil("no videos", () -> texts(found, R.id.tv_empty_hint).equals(asList(main.getString(R.string.no_file))));
        assertEquals(asList(), names(found));

        // on the favourites tab the choice filters the favourites
        main.findViewById(R.id.iv_back).performClick();
        // This button brings up the favourites fragment, where the same type choice filters only
        // the favourites.
        main.findViewById(R.id.rb_transmit).performClick();
        View favourites = shown(main, FragmentCollect.class);
        idleUntil("the favourites", () -> names(favourites).equals(asList("notes.txt", "a.png")));
        chooseType(main, R.string.classify_photos);
        idleUntil("the favourite pictures", () -> names(favourites).equals(asList("a.png")));
    }

    private static void search(View screen, String words) {
        EditText box = screen.findViewById(R.id.search_edit);
        box.setText(words);
        // Action 3 is EditorInfo.IME_ACTION_SEARCH, the keyboard's search key.
        box.onEditorAction(3);
        idle();
    }

    @Test public void searchAndStopASearch() throws Exception {
        put("home/admin/report 2023.txt", 10, 0);
        put("home/admin/Old/report 2022.txt", 10, 0);
        put("home/admin/photo.png", 10, 0);
        ActivityMain main = signIn();
        View mine = page(main, 0);
        idleUntil("the private space", () -> names(mine).equals(asList("Old", "photo.png", "report 2023.txt")));
        fileTab(main).getView().findViewById(R.id.ll_search).performClick();
        idle();
        View screen = shown(main, FragmentSearch.class);

        // an empty search asks nothing
        search(screen, "  ");
        // A blank keyword never shows the loading view.
        assertFalse(screen.findViewById(R.id.ll_loading).isShown());

        // The upper-case keyword still finds both lower-case names, the one in Old included, but
        // not photo.png.
        search(screen, "REPORT");
        assertTrue(screen.findViewById(R.id.ll_loading).isShown());
        idleUntil("the results", () -> names(screen).equals(asList("report 2022.txt", "report 2023.txt")));
        assertFalse(screen.findViewById(R.id.ll_loading).isShown());

        // stopped while the server still searches: the search ends and shows nothing
        search(screen, "photo");
        // pid is read by reflection and becomes nonzero once the search has started, so the close
        // below lands while the server is still searching.
        Field pid = FragmentSearch.class.getDeclaredField("pid");
        pid.setAccessible(true);
        Object fragment = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentSearch).findFirst().get();
        idleUntil("the search to start", () -> {
            try { return pid.getInt(fragment) != 0; } catch (IllegalAccessException e) { throw new AssertionError(e); }
        });
        screen.findViewById(R.id.iv_search_close).performClick();
        idleUntil("the stop", () -> !screen.findViewById(R.id.ll_loading).isShown());
        // After the stop, the search still ends and shows the empty layout with no rows.
        idleUntil("the search's end", () -> screen.findViewById(R.id.ll_empty).isShown());
        assertEquals(asList(), names(screen));
    }

    private static void rename(ActivityMain main, View screen, String from, String to) {
        // Selects the row through its small selection area, which shows the rename action.
        row(screen, from).findViewById(R.id.rl_select_small).performClick();
        idle();
        main.findViewById(R.id.tv_rename).performClick();
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.edt_text)).setText(to);
        rename.findViewById(R.id.btn_confirm).performClick();
        // Waits for the single result to carry the new name.
        idleUntil("the renamed result", () -> names(screen).equals(asList(to)));
    }

    @Test public void renameAFoundFileTwice() throws Exception {
        put("home/admin/report (1).txt", 10, 0);
        ActivityMain main = signIn();
        View mine = page(main, 0);
        idleUntil("the private space", () -> names(mine).equals(asList("report (1).txt")));
        fileTab(main).getView().findViewById(R.id.ll_search).performClick();
        idle();
        View screen = shown(main, FragmentSearch.class);
        search(screen, "report");
        idleUntil("the result", () -> names(screen).equals(asList("report (1).txt")));

        // the second rename finds the file where the first one put it
        rename(main, screen, "report (1).txt", "report (2).txt");
        // The second rename starts from the name the first one gave, so it only works if the
        // result row was updated to the file's new place.
        rename(main, screen, "report (2).txt", "report.txt");
        assertTrue(home("report.txt").exists());
    }
}
