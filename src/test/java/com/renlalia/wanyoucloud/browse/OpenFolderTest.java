/*
 * Signs in over a seeded private space and opens the containing folder from three places: a
 * selected favourite, a long-pressed recent file and a search result. Each path must end with
 * `mine`, page 0's view, shown and listing that folder. `mine` is the one view every step reads,
 * so each check needs it shown, not just its names. The steps build on each other: the favourites
 * and recent steps leave the file tab inside a folder, which is why the search step first goes
 * back to the root.
 */
package com.renlalia.wanyoucloud.browse;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecently;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSearch;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Opening the folder of a favourite, of a recent file and of a search result in the file tab. */
@Config(qualifiers = "w360dp-h2000dp")
public class OpenFolderTest extends BrowseBase {

    @Test public void openTheFolderOfAFavouriteARecentFileAndASearchResult() throws Exception {
        put("home/admin/Work/plan.txt", 10, 0);
        put("home/admin/Work/todo.txt", 10, 0);
        put("home/admin/Docs/agenda.txt", 10, 0);
        put("home/admin/Archive/2020/q1.txt", 10, 0);
        // The favourites tab must list plan.txt before agenda.txt, the reverse of the order they
        // are added here.
        api("favorite", "batchAdd", "{\"nodePaths\":[\"/home/admin/Docs/agenda.txt\",\"/home/admin/Work/plan.txt\"]}");
        // Only this file is sent through the DAV path, and the recent tab must list it alone; the
        // put() files never show there.
        send("PUT", "/dav/home/admin/Docs/minutes.txt", "minutes");
        ActivityMain main = signIn();
        View mine = page(main, 0);
        // The root lists its three folders by name, and every later step returns to or from this
        // state.
        idleUntil("the private space", () -> names(mine).equals(asList("Archive", "Docs", "Work")));

        main.findViewById(R.id.rb_transmit).performClick();
        View favourites = shown(main, FragmentCollect.class);
        idleUntil("the favourites", () -> names(favourites).equals(asList("plan.txt", "agenda.txt")));
        // with two favourites selected there is no one folder to open
        longPress(favourites, "plan.txt");
        click(favourites, "agenda.txt");
        main.findViewById(R.id.tv_more).performClick();
        popup().findViewById(R.id.tv_open_folder).performClick();
        idle();
        // The favourites tab is still shown, so with two selected the open-folder action did not
        // leave it.
        assertTrue(favourites.isShown());
        click(favourites, "agenda.txt");
        main.findViewById(R.id.tv_more).performClick();
        popup().findViewById(R.id.tv_open_folder).performClick();
        // Checking isShown as well as the names makes sure the app actually switched to the file
        // tab.
        idleUntil("the favourite's folder", () -> mine.isShown() && names(mine).equals(asList("plan.txt", "todo.txt")));

        main.findViewById(R.id.rb_message).performClick();
        View recent = shown(main, FragmentRecently.class);
        idleUntil("the recent files", () -> names(recent).equals(asList("minutes.txt")));
        longPress(recent, "minutes.txt");
        // With one recent row long-pressed, the open-folder action is on the main view itself
        // rather than in a popup as it was for favourites.
        main.findViewById(R.id.tv_open_folder).performClick();
        // minutes.txt was uploaded into Docs, so Docs now lists agenda.txt and minutes.txt.
        idleUntil("the recent file's folder", () -> mine.isShown() && names(mine).equals(asList("agenda.txt", "minutes.txt")));

        // Back from Docs returns to the root, which the search button below belongs to.
        main.findViewById(R.id.iv_back).performClick();
        idleUntil("the private space again", () -> names(mine).equals(asList("Archive", "Docs", "Work")));
        fileTab(main).getView().findViewById(R.id.ll_search).performClick();
        idle();
        View search = shown(main, FragmentSearch.class);
        EditText box = search.findViewById(R.id.search_edit);
        box.setText("2020");
        // Action code 3 is EditorInfo.IME_ACTION_SEARCH, as if the keyboard's search key was
        // pressed.
        box.onEditorAction(3);
        // Only the folder 2020 matches; q1.txt inside it does not contain the word.
        idleUntil("the search result", () -> names(search).equals(asList("2020")));
        click(search, "2020");
        idleUntil("the found folder", () -> mine.isShown() && names(mine).equals(asList("q1.txt")));
        // it opens at its depth: up leads to its parent
        main.findViewById(R.id.iv_back).performClick();
        idleUntil("its parent", () -> names(mine).equals(asList("2020")));
    }
}
