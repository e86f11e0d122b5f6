/*
 * Exercises the file tab against files written straight onto the server's disk: paging through a
 * large folder, moving across the private, shared and bulletin spaces, the order popup with its
 * list and grid switch, and picture thumbnails. Each test signs in, takes a page of the file tab
 * and polls until the names read from its row views match. The tall screen qualifier gives the
 * RecyclerView room to lay out every row, since names only sees rows that exist as views.
 */
package com.renlalia.wanyoucloud.browse;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Browsing the three spaces, sorting and list/grid, thumbnails. */
@Config(qualifiers = "w360dp-h4000dp")
public class BrowseTest extends BrowseBase {

    @Test public void browseTheThreeSpaces() throws Exception {
        List<String> all = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            // Zero-padded names (f01 to f25) make name order equal number order, so the list can
            // be compared with this one.
            all.add(String.format("f%02d.txt", i));
            put("home/admin/Big/" + all.get(i - 1), 10, 0);
        }
        put("home/admin/empty.txt", 0, 0);
        put("share/Team/plan.txt", 5, 0);
        put("bulletin/Notice/rules.txt", 5, 0);
        ActivityMain main = signIn();
        View mine = page(main, 0);
        // Folders are listed before files here.
        idleUntil("the private space", () -> names(mine).equals(asList("Big", "empty.txt")));

        // an empty file is not opened
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        // The loop above drained every activity already started, so this check sees only what the
        // tap on the empty file starts.
        click(mine, "empty.txt");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(mine, "Big");
        // The first page holds 20 of the 25 files; loading more brings the remaining 5.
        idleUntil("the folder's first page", () -> names(mine).size() == 20);
        assertEquals(all.subList(0, 20), names(mine));
        ((SmartRefreshLayout) mine.findViewById(R.id.lv_files_refresh_recyclerView)).autoLoadMore();
        idleUntil("the next page", () -> names(mine).size() == 25);
        assertEquals(all, names(mine));

        // The back button leaves Big for its parent.
        main.findViewById(R.id.iv_back).performClick();
        idleUntil("the private space again", () -> names(mine).equals(asList("Big", "empty.txt")));

        // The TabLayout's first child is the strip holding the tab views: index 1 is the shared
        // space and 2 the bulletin board.
        ViewGroup tabs = (ViewGroup) ((TabLayout) main.findViewById(R.id.tabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        View shared = page(main, 1);
        idleUntil("the shared space", () -> names(shared).equals(asList("Team")));
        click(shared, "Team");
        idleUntil("a team folder", () -> names(shared).equals(asList("plan.txt")));
        tabs.getChildAt(2).performClick();
        View board = page(main, 2);
        idleUntil("the bulletin board", () -> names(board).equals(asList("Notice")));
    }

    /** Opens the file tab's order popup and taps one of its rows. */
    private static void order(ActivityMain main, int row) {
        // The row is tapped with touch events, not performClick, so a row that is not clickable
        // really ignores it.
        fileTab(main).getView().findViewById(R.id.iv_order).performClick();
        tap(popup().findViewById(row));
    }

    @Test public void sortAndSwitchListAndGrid() throws Exception {
        put("home/admin/Docs/x.txt", 1, 0);
        // Sizes 20, 30 and 10 with ages of 1, 30 and 10 minutes: size descending gives b, a, c;
        // oldest first gives b, c, a; names descending give c, b, a. Docs stays first in every
        // case.
        put("home/admin/a.txt", 20, 1);
        put("home/admin/b.txt", 30, 30);
        put("home/admin/c.txt", 10, 10);
        // Team A's folder is set an hour back so the two team folders differ in time.
        put("share/Team A/x.txt", 1, 0).getParentFile().setLastModified(System.currentTimeMillis() - 3_600_000);
        put("share/Team B/x.txt", 1, 0);
        ActivityMain main = signIn();
        View mine = page(main, 0);
        idleUntil("the private space", () -> names(mine).equals(asList("Docs", "a.txt", "b.txt", "c.txt")));

        // each choice turns the direction round: size descending, then time ascending, then name descending
        order(main, R.id.tv_order_size);
        idleUntil("biggest first", () -> names(mine).equals(asList("Docs", "b.txt", "a.txt", "c.txt")));
        order(main, R.id.tv_order_time);
        idleUntil("oldest first", () -> names(mine).equals(asList("Docs", "b.txt", "c.txt", "a.txt")));
        order(main, R.id.tv_order_name);
        idleUntil("names backwards", () -> names(mine).equals(asList("Docs", "c.txt", "b.txt", "a.txt")));

        RecyclerView list = mine.findViewById(R.id.lv_files_recyclerView);
        order(main, R.id.view_by_grid);
        // The layout manager is swapped at once, while the grid's rows, which use the name id,
        // appear later.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        idleUntil("the grid", () -> texts(mine, R.id.name).equals(asList("Docs", "c.txt", "b.txt", "a.txt")));
        order(main, R.id.view_by_list);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        idleUntil("the list", () -> names(mine).equals(asList("Docs", "c.txt", "b.txt", "a.txt")));

        // the top of the shared space keeps the server's order: its sort rows take no tap
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1).performClick();
        View shared = page(main, 1);
        idleUntil("the shared space", () -> names(shared).equals(asList("Team A", "Team B")));
        order(main, R.id.tv_order_time);
        // A one-second pause gives a wrongly applied sort time to show before the unchanged order
        // is asserted.
        pause();
        assertEquals(asList("Team A", "Team B"), names(shared));
    }

    @Test public void thumbnailsLoadWithTheUsersCredentials() throws Exception {
        // A 300 by 100 picture written straight into the user's home on the server.
        ImageIO.write(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB), "png", home("wide.png"));
        put("home/admin/notes.txt", 10, 0);
        ActivityMain main = signIn();
        View mine = page(main, 0);
        idleUntil("the private space", () -> names(mine).equals(asList("notes.txt", "wide.png")));
        // the server answers a thumbnail only to the signed-in user; without it the picture icon stays
        idleUntil("the thumbnail", () -> shadowOf(thumbnail(mine, "wide.png")).getCreatedFromResId() == -1);
        Bitmap shown = ((BitmapDrawable) thumbnail(mine, "wide.png")).getBitmap();
        // The wide source is shown at 45 by 45.
        assertEquals(asList(45, 45), asList(shown.getWidth(), shown.getHeight()));
        // a file that is no picture gets its type's icon
        assertEquals(R.drawable.list_file_text, shadowOf(thumbnail(mine, "notes.txt")).getCreatedFromResId());
    }

    /**
     * Reads the thumbnail of the row whose shown text equals the name.
     */
    private static Drawable thumbnail(View root, String name) {
        return ((ImageView) row(root, name).findViewById(R.id.iv_thumbnail)).getDrawable();
    }
}
