/*
 * Checks VideoPreview's subtitles: a video, a .srt file, a .ass file and an unrelated text file
 * are put on the server, the video is tapped in the main list, and the player is opened at 2500
 * ms. Each subtitle file is picked in turn from the panel pop-up, and the shown line must be the
 * cue holding that position, with its tags dropped and its line breaks kept. The .srt file is then
 * checked byte for byte in the folder the panel's files are kept in.
 */
package com.renlalia.wanyoucloud.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.preview.VideoPreview;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** VideoPreview: the .srt and .ass files beside a video of the server, fetched and shown at the playing position. */
public class SubtitleTest extends AppTest {

    /**
     * CRLF lines; cue 2 runs from 2200 to 4000 ms, so it holds 2500 ms, and its {\an8} and <i>
     * tags must not show.
     */
    private static final String SRT = "1\r\n00:00:01,000 --> 00:00:02,000\r\nFirst\r\n\r\n"
            + "2\r\n00:00:02,200 --> 00:00:04,000\r\n{\\an8}<i>Second</i> line\r\nand more\r\n";
    /**
     * At 2500 ms only the second event, from 2000 to 3000 ms, is active; \N is its line break and
     * {\b1}, {\b0} are tags to drop.
     */
    private static final String ASS = "[Script Info]\nTitle: test\n\n[Events]\n"
            + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
            + "Dialogue: 0,0:00:00.50,0:00:02.00,Default,,0,0,0,,Early\n"
            + "Dialogue: 0,0:00:02.00,0:00:03.00,Default,,0,0,0,,{\\b1}Bonjour{\\b0}, le monde\\Nencore\n";

    /**
     * The panel is the application's most recent pop-up, opened by the subtitle button.
     */
    private static ListView panel() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_subtitles);
    }

    /** Opens the subtitle panel and picks the named file once it is listed. */
    private static void pick(VideoPreview player, String name) {
        player.findViewById(R.id.vc_subtitle).performClick();
        ListView list = panel();
        // Only the .srt and .ass files are listed, not notes.txt, so the list is complete at two
        // entries.
        idleUntil("the subtitle files", () -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // The entries are Files, so each is matched by its name and the match is clicked by
            // its position.
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) list.performItemClick(null, i, i);
        }
    }

    @Test public void showsTheSrtAndAssLineOfThePlayingPosition() throws Exception {
        File home = new File(disk, "home/" + USER);
        // 4096 zero bytes stand in for the video; only subtitle text is checked.
        Files.write(new File(home, "movie.mp4").toPath(), new byte[4096]);
        Files.write(new File(home, "movie.srt").toPath(), SRT.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(home, "movie.ass").toPath(), ASS.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(home, "notes.txt").toPath(), "x".getBytes());
        ActivityMain main = signIn();
        View root = main.getWindow().getDecorView();
        idleUntil("the video in the list", () -> texts(root, R.id.tv_file_name).contains("movie.mp4"));
        // the list's tap selects the folder's videos for the player
        tapRow(root, "movie.mp4");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoPreview.class)
                .putExtra(VideoPreview.TAG_NAME, "movie.mp4").putExtra(VideoPreview.TAG_VIDEO_POSITION, 2500);
        VideoPreview player = Robolectric.buildActivity(VideoPreview.class, start).setup().get();
        TextView shown = player.findViewById(R.id.tv_subtitles);
        pick(player, "movie.srt");
        // The line appears once the file is fetched and parsed, so the test waits for non-empty
        // text.
        idleUntil("the .srt line", () -> shown.getText().length() > 0);
        assertEquals("Second line\nand more", shown.getText().toString());
        pick(player, "movie.ass");
        // The .srt line is still shown after the switch, so the wait is for the .ass text itself.
        idleUntil("the .ass line", () -> shown.getText().toString().startsWith("Bonjour"));
        assertEquals("Bonjour, le monde\nencore", shown.getText().toString());
        // fetched whole from the server into the app's subtitle folder
        File kept = new File(((File) panel().getAdapter().getItem(0)).getParentFile(), "movie.srt");
        assertEquals(SRT, new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Climbs from the name's TextView to the view that is a direct child of the RecyclerView, the
     * row that takes the tap.
     */
    private static void tapRow(View root, String name) {
        View found = find(root, name);
        while (!(found.getParent() instanceof RecyclerView)) found = (View) found.getParent();
        found.performClick();
    }

    /**
     * Depth-first search for a tv_file_name view with the given text; the first match is returned,
     * or null when none matches.
     */
    private static View find(View v, String name) {
        if (v.getId() == R.id.tv_file_name && name.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }
}
