/*
 * Checks the favourites tab: paging of 24 favourites, the type filter, the grid view and
 * searching, where a found folder opens in a common list. Favourites are added through the API
 * before sign-in, and the server lists the last added first, which fixes every expected order
 * here.
 */
package com.renlalia.wanyoucloud.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentColelctSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCommonList;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The favourites tab (paging, type filter, view choice) and searching it and opening a found folder. */
public class FavouritesTest extends ListsTest {

    /** The user's earlier favourites, in the order added (the server lists the last added first). */
    void favourite(List<String> paths) throws Exception {
        StringBuilder json = new StringBuilder();
        // Joins the full paths as a quoted, comma-separated list; for ["a","b"] it gives
        // "/home/USER/a","/home/USER/b", and an empty list gives [].
        for (String p : paths) json.append(json.length() == 0 ? "\"" : ",\"").append("/home/" + USER + "/" + p + "\"");
        api("favorite/batchAdd", "{\"nodePaths\":[" + json + "]}");
    }

    @Test public void favouritesPageFilterAndView() throws Exception {
        List<String> names = new ArrayList<>();
        // Zero padding gives f01 to f22; with the two PNGs that makes 24 favourites.
        for (int i = 1; i <= 22; i++) names.add(String.format("f%02d.txt", i));
        names.addAll(Arrays.asList("p1.png", "p2.png"));
        for (String n : names) file(n, "x");
        // Added in the order f01 to f22, then p1 and p2, so the list must start p2, p1, f22.
        favourite(names);
        ActivityMain main = signIn();
        main.findViewById(R.id.rb_transmit).performClick();
        View tab = fragmentView(main, FragmentCollect.class);
        RecyclerView list = tab.findViewById(R.id.list_collection_recyclerView);
        // The first page holds 20 rows.
        idleUntil("the first page", () -> count(list) == 20 && names(list).size() >= 3);
        assertEquals(Arrays.asList("p2.png", "p1.png", "f22.txt"), names(list).subList(0, 3));

        ((SmartRefreshLayout) tab.findViewById(R.id.list_collection)).autoLoadMore();
        // Loading more brings in the remaining 4, for 24.
        idleUntil("the second page", () -> count(list) == 24);

        main.findViewById(R.id.iv_typefiltering).performClick();
        RecyclerView types = main.findViewById(R.id.recyler_serach_file);
        idleUntil("the type grid", () -> types.getChildCount() == 7);
        types.getChildAt(4).performClick(); // pictures
        // The filter leaves only the two PNGs, still with the last added first.
        idleUntil("pictures only", () -> count(list) == 2 && names(list).equals(Arrays.asList("p2.png", "p1.png")));

        tab.findViewById(R.id.iv_order).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The order popup on this tab does not offer sorting by name.
        assertFalse(popup.findViewById(R.id.tv_order_name).getVisibility() == View.VISIBLE);
        popup.findViewById(R.id.view_by_grid).performClick();
        // In the grid, each item's name is in R.id.name rather than tv_file_name.
        idleUntil("the grid", () -> list.getLayoutManager() instanceof GridLayoutManager && texts(list, R.id.name).size() == 2);
        assertEquals(Arrays.asList("p2.png", "p1.png"), texts(list, R.id.name));
    }

    @Test public void searchFavouritesAndOpenAFoundFolder() throws Exception {
        file("Work/plan.txt", "x");
        file("workout.txt", "x");
        file("notes.txt", "x");
        // The Work folder itself is a favourite, alongside the two files.
        favourite(Arrays.asList("Work", "workout.txt", "notes.txt"));
        ActivityMain main = signIn();
        main.findViewById(R.id.rb_transmit).performClick();
        fragmentView(main, FragmentCollect.class).findViewById(R.id.ll_search).performClick();
        View search = fragmentView(main, FragmentColelctSearch.class);
        idleUntil("the search screen", search::isShown);
        TextView words = search.findViewById(R.id.search_edit);
        words.setText("zzz");
        // With no match, the empty view is shown.
        idleUntil("no result", search.findViewById(R.id.ll_empty)::isShown);
        // Changing the text alone searches, with no editor action needed. "work" matches Work and
        // workout.txt but not notes.txt, and with the last added first workout.txt comes before
        // Work.
        words.setText("work");
        RecyclerView found = search.findViewById(R.id.recyclerView);
        idleUntil("the results", () -> names(found).size() == 2);
        assertEquals(Arrays.asList("workout.txt", "Work"), names(found));

        row(found, R.id.tv_file_name, "Work").performClick();
        View inside = fragmentView(main, FragmentCommonList.class);
        idleUntil("the folder's files", () -> names(inside).equals(Arrays.asList("plan.txt")));
        // The opened folder's name becomes the title, and the search list is no longer shown.
        assertEquals("Work", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(found.isShown());
    }
}
