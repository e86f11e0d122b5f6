/*
 * Tests ActivitySearchResult against a small tree on the server's disk: search types a key in the
 * action bar, starts the search and returns the sorted names listed once the end toast shows. The
 * test searches with the saved rules, then changes them in ActivitySearchRule, whose result is
 * delivered back to the search screen, and searches again. A tap on a result is checked to hand
 * back the found file's folder and name.
 */
package com.renlalia.wanyoucloud.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivitySearchResult;
import com.renlalia.wanyoucloud.renlalia.search.ActivitySearchRule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ActivitySearchResult: a search through a folder and its subfolders by name, under the rules set in ActivitySearchRule. */
public class SearchRuleTest extends AppTest {

    /**
     * The search field is child 1 of the action bar's sb view; the search counts as done once the
     * latest toast no longer shows search_begin, and that toast must be search_end with the
     * expected count.
     */
    private static List<String> search(ActivitySearchResult screen, String key, int expected) {
        EditText field = (EditText) ((ViewGroup) SettingsScreensTest.bar(screen, R.id.sb)).getChildAt(1);
        field.setText(key);
        SettingsScreensTest.bar(screen, R.id.tv_search).performClick();
        String begin = screen.getString(R.string.search_begin);
        idleUntil("the search's end", () -> !begin.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen.getString(R.string.search_end, expected), ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<>(texts(screen.findViewById(R.id.lv_search_result), R.id.tv_file_name));
        // Names are sorted so the result order does not matter; "REPORT" comes before "report"
        // because upper case sorts first.
        Collections.sort(names);
        return names;
    }

    /**
     * Home holds Report.txt and notes.txt; docs holds the folders REPORT and old, the file
     * report.md, and the file old/report.
     */
    @Test public void searchesSubfoldersByTheRulesAndHandsBackTheFolder() throws Exception {
        File home = new File(disk, "home/" + USER);
        new File(home, "docs/REPORT").mkdirs();
        new File(home, "docs/old").mkdirs();
        for (String f : new String[]{"Report.txt", "notes.txt", "docs/report.md", "docs/old/report"}) {
            Files.write(new File(home, f).toPath(), f.getBytes());
        }
        signIn();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivitySearchResult.class)
                .putExtra(ActivitySearchResult.KEY_NAME_PATH, "/dav/home/" + USER + "/docs")
                .putExtra(ActivitySearchResult.KEY_ID_PATH, "/home/" + USER + "/docs");
        ActivitySearchResult screen = Robolectric.buildActivity(ActivitySearchResult.class, start).setup().get();
        // the saved rules: any case, part of the name, folders too, from the folder given
        assertEquals(Arrays.asList("REPORT", "report", "report.md"), search(screen, "Report", 3));

        // The rules screen is started for a result, so the intent it was started with is taken to
        // build it.
        screen.findViewById(R.id.vsi_rules).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivitySearchRule rules = Robolectric.buildActivity(ActivitySearchRule.class, asked).setup().get();
        ((Switch) rules.findViewById(R.id.h8_rule_case_sensitive)).setChecked(true);
        ((Switch) rules.findViewById(R.id.h8_rule_search_root)).setChecked(true);
        // Leaving by Back hands the new rules back as a result, which is delivered to the search
        // screen by hand.
        rules.onBackPressed();
        shadowOf(screen).receiveResult(asked, shadowOf(rules).getResultCode(), shadowOf(rules).getResultIntent());
        // the case as typed, from the space's root
        assertEquals(Arrays.asList("Report.txt"), search(screen, "Report", 1));

        // A new rules screen is built from the same intent; the earlier two switches are not
        // touched, and this time it is left with the tv_right button.
        rules = Robolectric.buildActivity(ActivitySearchRule.class, asked).setup().get();
        ((Switch) rules.findViewById(R.id.h8_rule_whole_word)).setChecked(true);
        ((Switch) rules.findViewById(R.id.h8_rule_files_only)).setChecked(true);
        SettingsScreensTest.bar(rules, R.id.tv_right).performClick();
        shadowOf(screen).receiveResult(asked, shadowOf(rules).getResultCode(), shadowOf(rules).getResultIntent());
        // With case, whole word, files only and root set, only the file docs/old/report matches
        // "report".
        assertEquals(Arrays.asList("report"), search(screen, "report", 1));

        // a found file hands back its folder
        ListView list = screen.findViewById(R.id.lv_search_result);
        // Tapping the one result ends the screen with RESULT_SEARCH and the path of the folder
        // holding the file.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ActivitySearchResult.RESULT_SEARCH, shadowOf(screen).getResultCode());
        Intent found = shadowOf(screen).getResultIntent();
        assertEquals("/dav/home/" + USER + "/docs/old", found.getStringExtra(ActivitySearchResult.RESULT_FOLDER_NAME_PATH));
        assertEquals("report", found.getStringExtra(ActivitySearchResult.RESULT_FILE_NAME));
    }
}
