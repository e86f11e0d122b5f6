package com.renlalia.wanyoucloud.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentColelctSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCommonList;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J28 the favourites tab (paging, type filter, view choice) and J29 searching it and opening a found folder. */
public class FavouritesTest extends ListsTest {

    static View fragmentView(ActivityMain main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test public void favouritesPageFilterAndView() throws Exception {
        StringBuilder paths = new StringBuilder();
        for (String name : "f01 f02 f03 f04 f05 f06 f07 f08 f09 f10 f11 f12 f13 f14 f15 f16 f17 f18 f19 f20 f21 f22.txt p1.png p2.png".split(" ")) {
            String n = name.contains(".") ? name : name + ".txt";
            file(n, "x");
            paths.append(paths.length() == 0 ? "" : ",").append("\"/home/" + USER + "/" + n + "\"");
        }
        api("favorite/batchAdd", "{\"nodePaths\":[" + paths + "]}");
        ActivityMain main = signIn();
        main.findViewById(R.id.rb_transmit).performClick();
        View tab = fragmentView(main, FragmentCollect.class);
        RecyclerView list = tab.findViewById(R.id.list_collection_recyclerView);
        idleUntil("the first page", () -> count(list) == 20 && texts(list, R.id.tv_file_name).size() >= 3);
        assertEquals(Arrays.asList("p2.png", "p1.png", "f22.txt"), texts(list, R.id.tv_file_name).subList(0, 3));

        ((SmartRefreshLayout) tab.findViewById(R.id.list_collection)).autoLoadMore();
        idleUntil("the second page", () -> count(list) == 24);

        main.findViewById(R.id.iv_typefiltering).performClick();
        RecyclerView types = main.findViewById(R.id.recyler_serach_file);
        idleUntil("the type grid", () -> types.getChildCount() == 7);
        types.getChildAt(4).performClick(); // pictures
        idleUntil("pictures only", () -> count(list) == 2 && texts(list, R.id.tv_file_name).equals(Arrays.asList("p2.png", "p1.png")));

        tab.findViewById(R.id.iv_order).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertFalse(popup.findViewById(R.id.tv_order_name).getVisibility() == View.VISIBLE);
        popup.findViewById(R.id.view_by_grid).performClick();
        idleUntil("the grid", () -> list.getLayoutManager() instanceof GridLayoutManager && texts(list, R.id.name).size() == 2);
        assertEquals(Arrays.asList("p2.png", "p1.png"), texts(list, R.id.name));
    }

    @Test public void searchFavouritesAndOpenAFoundFolder() throws Exception {
        file("Work/plan.txt", "x");
        file("workout.txt", "x");
        file("notes.txt", "x");
        api("favorite/batchAdd", "{\"nodePaths\":[\"/home/admin/Work\",\"/home/admin/workout.txt\",\"/home/admin/notes.txt\"]}");
        ActivityMain main = signIn();
        main.findViewById(R.id.rb_transmit).performClick();
        fragmentView(main, FragmentCollect.class).findViewById(R.id.ll_search).performClick();
        View search = fragmentView(main, FragmentColelctSearch.class);
        idleUntil("the search screen", search::isShown);
        ((TextView) search.findViewById(R.id.search_edit)).setText("work");
        RecyclerView found = search.findViewById(R.id.recyclerView);
        idleUntil("the results", () -> texts(found, R.id.tv_file_name).size() == 2);
        assertEquals(Arrays.asList("workout.txt", "Work"), texts(found, R.id.tv_file_name));

        row(found, R.id.tv_file_name, "Work").performClick();
        View inside = fragmentView(main, FragmentCommonList.class);
        idleUntil("the folder's files", () -> texts(inside, R.id.tv_file_name).equals(Arrays.asList("plan.txt")));
        assertEquals("Work", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(found.isShown());
    }
}
