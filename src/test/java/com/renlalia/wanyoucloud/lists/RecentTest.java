/*
 * Seeds the server's recent history by restarting it over saved state, signs in, opens the recent
 * tab and checks its rows by name and by day header. It then removes one entry with a long press
 * and checks both the screen and the server's own list. A second test ticks each file of two day
 * groups by hand and expects the select-all label to turn into deselect-all.
 */
package com.renlalia.wanyoucloud.lists;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecently;

import java.util.Arrays;

import org.junit.Test;

/** The recent tab: files grouped by the day they were last used, and removing one from the history. */
public class RecentTest extends ListsTest {

    @Test public void recentFilesByDayAndRemoveOne() throws Exception {
        file("today.txt", "x");
        file("earlier.txt", "x");
        file("old.txt", "x");
        long now = System.currentTimeMillis() / 1000;
        // The entries are saved in no time order (earlier, old, today), so the expected order
        // today, earlier, old shows the list sorting newest first. now minus 86400 puts old.txt
        // one day back, under the yesterday header. The paths hard-code admin, so they match the
        // created files only while USER is admin.
        restart("{\"recent\":{\"" + USER + "\":[{\"path\":\"/home/admin/earlier.txt\",\"time\":" + (now - 1) + "},"
                + "{\"path\":\"/home/admin/old.txt\",\"time\":" + (now - 86400) + "},{\"path\":\"/home/admin/today.txt\",\"time\":" + now + "}]}}");
        ActivityMain main = signIn();
        main.findViewById(R.id.rb_message).performClick();
        RecyclerView list = fragmentView(main, FragmentRecently.class).findViewById(R.id.list_recent_recyclerView);
        String today = main.getString(R.string.today), yesterday = main.getString(R.string.yesterday);
        idleUntil("the recent files", () -> names(list).size() == 3);
        assertEquals(Arrays.asList(today, yesterday), texts(list, R.id.tv_date));
        assertEquals(Arrays.asList("today.txt", "earlier.txt", "old.txt"), names(list));

        // The long press brings up the delete-history action. Once old.txt leaves, the yesterday
        // header goes too, and the server still holds two entries.
        row(list, R.id.tv_file_name, "old.txt").performLongClick();
        main.findViewById(R.id.tv_delete_history).performClick();
        idleUntil("the history without old.txt", () -> names(list).equals(Arrays.asList("today.txt", "earlier.txt")));
        assertEquals(Arrays.asList(today), texts(list, R.id.tv_date));
        assertEquals(2, api("recent/getList", "{}").getAsJsonArray("list").size());
    }

    @Test public void selectingEveryFileByHandSelectsAll() throws Exception {
        file("a.txt", "x");
        file("b.txt", "x");
        long now = System.currentTimeMillis() / 1000;
        restart("{\"recent\":{\"" + USER + "\":[{\"path\":\"/home/admin/a.txt\",\"time\":" + now + "},"
                + "{\"path\":\"/home/admin/b.txt\",\"time\":" + (now - 86400) + "}]}}");
        ActivityMain main = signIn();
        main.findViewById(R.id.rb_message).performClick();
        RecyclerView list = fragmentView(main, FragmentRecently.class).findViewById(R.id.list_recent_recyclerView);
        idleUntil("the recent files", () -> names(list).size() == 2);

        // two files under two day headers, each ticked by hand: all are selected
        row(list, R.id.tv_file_name, "a.txt").findViewById(R.id.rl_select_small).performClick();
        row(list, R.id.tv_file_name, "b.txt").findViewById(R.id.rl_select_small).performClick();
        // await is used rather than idleUntil, so a time-out fails showing the label that is
        // actually shown.
        await("the select-all label", () -> ((TextView) main.findViewById(R.id.tv_select_all)).getText().toString(),
                main.getString(R.string.select_files_deselect_all));
    }
}
