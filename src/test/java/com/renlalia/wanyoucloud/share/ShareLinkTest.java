/*
 * Drives the app's sharing screens in a Robolectric test against the test server. The first test
 * selects files on the main screen, fills the share form and copies a link. It then checks the
 * clipboard text, fetches the link over plain HTTP and reads the server's saved state. The drawer
 * tests first rewrite that state through seedLinks, then open the share list and check paging, the
 * details dialog, the copies and deletion.
 */
package com.renlalia.wanyoucloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentShareItem;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Share links made from the main screen's selection bar and listed, shown, copied and deleted from the drawer. */
public class ShareLinkTest extends SharingTest {

    /** A download link with a password and 7 days for a file, an upload link for a folder; each is copied. A missing validity and a selection of two are refused. */
    @Test public void createDownloadAndUploadLinks() throws Exception {
        // Files written under this home folder are the ones the signed-in main screen lists and
        // the share links point into.
        File home = new File(disk, "home/" + USER);
        new File(home, "Documents").mkdirs();
        Files.write(new File(home, "notes.txt").toPath(), "hello".getBytes());
        ActivityMain main = signIn();
        View screen = main.getWindow().getDecorView();

        // Clicking the row's small select box, not the row itself, puts the file in the selection
        // that the share button acts on.
        row(screen, R.id.tv_file_name, "notes.txt").findViewById(R.id.rl_select_small).performClick();
        main.findViewById(R.id.tv_share).performClick();
        dialogWith(R.id.ll_download).findViewById(R.id.ll_download).performClick();
        Dialog form = dialogWith(R.id.tv_copy_link);
        assertEquals(main.getString(R.string.file_down_link), ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        type(form, R.id.edt_password, "pw12");
        // With check_2 ticked and the day field still empty, copying is refused with the validity
        // hint and the form stays open.
        form.findViewById(R.id.check_2).performClick();
        form.findViewById(R.id.tv_copy_link).performClick();
        assertEquals(main.getString(R.string.validity_period_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        type(form, R.id.edt_day, "7");
        type(form, R.id.edt_send, "Ann");
        type(form, R.id.edt_msg, "for you");
        form.findViewById(R.id.tv_copy_link).performClick();
        // The link is made on the server asynchronously, so the test waits until the clipboard
        // holds an /s/ address.
        idleUntil("the copied download link", () -> clipboard().contains("/s/"));
        String base = "http://127.0.0.1:" + server.getPort();
        // The clipboard must be exactly the link label, a full-width colon, the base address with
        // /s/ and a word-character id, then the password part with pw12. Group 1 captures only the
        // address.
        Matcher m = Pattern.compile(Pattern.quote(main.getString(R.string.link)) + "：(" + Pattern.quote(base) + "/s/\\w+) 密码：pw12").matcher(clipboard());
        assertTrue(clipboard(), m.matches());
        // Without the pwd parameter the server answers 401. With ?pwd=pw12 it returns the file's
        // body.
        assertEquals("401", http("GET", m.group(1), null)[0]);
        assertEquals("hello", http("GET", m.group(1) + "?pwd=pw12", null)[1]);
        JsonObject link = state().getAsJsonArray("shares").get(0).getAsJsonObject();
        // Both times are in seconds, so 7 days gives 7 × 86400 = 604800 between creation and
        // expiry.
        assertEquals(7 * 86400, link.get("expires").getAsLong() - link.get("created").getAsLong());
        assertEquals("Ann", link.get("sender").getAsString());
        assertEquals("for you", link.get("message").getAsString());

        row(screen, R.id.tv_file_name, "Documents").findViewById(R.id.rl_select_small).performClick();
        main.findViewById(R.id.tv_share).performClick();
        // The upload entry leads to the same form, titled as an upload link. Copying it with no
        // fields filled is accepted.
        dialogWith(R.id.ll_uoload).findViewById(R.id.ll_uoload).performClick();
        form = dialogWith(R.id.tv_copy_link);
        assertEquals(main.getString(R.string.file_upload_link), ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        form.findViewById(R.id.tv_copy_link).performClick();
        idleUntil("the copied upload link", () -> clipboard().contains("/u/"));
        m = Pattern.compile(Pattern.quote(main.getString(R.string.link)) + "：(" + Pattern.quote(base) + "/u/\\w+)").matcher(clipboard());
        assertTrue(clipboard(), m.matches());
        // A PUT of a new name under the /u/ address answers 201 and writes the bytes into the
        // shared folder on disk.
        assertEquals("201", http("PUT", m.group(1) + "/from-guest.txt", "hi".getBytes())[0]);
        assertEquals("hi", new String(Files.readAllBytes(new File(home, "Documents/from-guest.txt").toPath()), StandardCharsets.UTF_8));
        // The second share is the upload link, made with no validity, and its expiry is stored as
        // 0.
        assertEquals(0, state().getAsJsonArray("shares").get(1).getAsJsonObject().get("expires").getAsLong());

        // With two rows selected, sharing is refused with the share_not_select_more toast and no
        // third share is saved.
        row(screen, R.id.tv_file_name, "notes.txt").findViewById(R.id.rl_select_small).performClick();
        row(screen, R.id.tv_file_name, "Documents").findViewById(R.id.rl_select_small).performClick();
        main.findViewById(R.id.tv_share).performClick();
        assertEquals(main.getString(R.string.share_not_select_more), ShadowToast.getTextOfLatestToast());
        assertEquals(2, state().getAsJsonArray("shares").size());
    }

    /** Links admin made before (newest last) and one of alice's. */
    private void seedLinks(int n) throws Exception {
        // Writes plan.txt and rewrites the server's shares to n+1 links that all point at it.
        // Links 1 to n belong to USER and the last one belongs to alice. For example, n = 3 gives
        // file01 to file03 for USER and file04 for alice.
        File home = new File(disk, "home/" + USER);
        home.mkdirs();
        Files.write(new File(home, "plan.txt").toPath(), "plan".getBytes());
        seed(st -> {
            com.google.gson.JsonArray l = new com.google.gson.JsonArray();
            for (int i = 1; i <= n + 1; i++) {
                JsonObject s = new JsonObject();
                s.addProperty("uuid", "link" + i);
                s.addProperty("owner", i > n ? "alice" : USER);
                s.addProperty("path", "/home/" + USER + "/plan.txt");
                s.addProperty("name", String.format("file%02d.txt", i));
                // link1 has an empty password, which makes the copied text leave out the password
                // part. The others get c plus their index, such as c3.
                s.addProperty("password", i == 1 ? "" : "c" + i);
                s.addProperty("sender", "Ann");
                s.addProperty("message", "note " + i);
                // Each link is 60 s newer than the one before. link21 is created at 1_700_000_000
                // + 21 × 60 = 1_700_001_260, the time the list test expects on screen.
                s.addProperty("created", 1_700_000_000L + i * 60);
                // link1 never expires (0) and link2 expires at a fixed past time, so it shows as
                // expired. The rest expire three days from now less 60 s, which the details dialog
                // shows as 3 days.
                s.addProperty("expires", i == 1 ? 0 : i == 2 ? 1_700_000_000L : System.currentTimeMillis() / 1000 + 3 * 86400 - 60);
                l.add(s);
            }
            // Replaces the whole shares array, so no link made before survives.
            st.add("shares", l);
        });
    }

    /**
     * Opens the drawer's share entry and returns the link list of the share page once it is shown
     * with at least one row.
     */
    private RecyclerView openLinkList(ActivityMain main) {
        main.findViewById(R.id.ll_share_file).performClick();
        // Runs the pending fragment transaction, so the share page is among the fragments searched
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // If several FragmentShareItem instances exist, the last one in the manager's list is
        // used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FragmentShareItem) page = f.getView();
        RecyclerView list = page.findViewById(R.id.list_collection_recyclerView);
        idleUntil("the share links", () -> list.isShown() && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The drawer's share list shows the user's links newest first, 20 at a time, and loads the next page. */
    @Test public void linkListPages() throws Exception {
        // 21 of USER's links plus alice's. Only 20 rows come first, so alice's link is left out
        // and the page size is 20.
        seedLinks(21);
        ActivityMain main = signIn();
        RecyclerView list = openLinkList(main);
        assertEquals(20, list.getAdapter().getItemCount());
        // file21 is the newest, so it leads the list.
        View first = row(list, R.id.tv_file_name, "file21.txt");
        // Expected text is link21's creation seconds × 1000, formatted in the JVM's default time
        // zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(1_700_001_260_000L)), ((TextView) first.findViewById(R.id.tv_file_time)).getText().toString());
        ((SmartRefreshLayout) list.getParent()).autoLoadMore();
        // Loading more appends the one remaining link, giving 21 rows.
        idleUntil("the second page", () -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        // The oldest link, file01, is the last row, so the test scrolls to position 20 to have it
        // laid out.
        row(list, R.id.tv_file_name, "file01.txt");
    }

    /** A link's details (address, code, sender, message, days left) and its copy, from the dialog and the bar. */
    @Test public void linkDetailsAndCopy() throws Exception {
        seedLinks(3);
        ActivityMain main = signIn();
        RecyclerView list = openLinkList(main);
        // A download link's address is the server base plus /s/ and the link's uuid.
        String url = "http://127.0.0.1:" + server.getPort() + "/s/link3";
        // Clicking a row in the share list selects it, and the share_operation bar appears.
        row(list, R.id.tv_file_name, "file03.txt").performClick();
        assertTrue(main.findViewById(R.id.share_operation).isShown());
        main.findViewById(R.id.tv_share_detail).performClick();
        Dialog d = dialogWith(R.id.tv_url);
        assertEquals(Arrays.asList("file03.txt", url, "c3", "Ann", "note 3", "3" + main.getString(R.string.day)),
                Arrays.asList(text(d, R.id.tv_name), text(d, R.id.tv_url), text(d, R.id.tv_code), text(d, R.id.tv_sender), text(d, R.id.tv_msg), text(d, R.id.tv_time)));
        d.findViewById(R.id.btn_confirm).performClick();
        // With a password, the copied text puts the address on its own line followed by a space, a
        // line break and the password part. The bar's copy button gives the same text.
        assertEquals("链接：\n" + url + " \n密码：c3", clipboard());
        main.findViewById(R.id.tv_share_copy).performClick();
        assertEquals("链接：\n" + url + " \n密码：c3", clipboard());

        // Clicking file03 again deselects it, so the details open for file02 alone, whose expiry
        // is in the past.
        row(list, R.id.tv_file_name, "file03.txt").performClick();
        row(list, R.id.tv_file_name, "file02.txt").performClick();
        main.findViewById(R.id.tv_share_detail).performClick();
        assertEquals(main.getString(R.string.expired_time), text(dialogWith(R.id.tv_url), R.id.tv_time));
        row(list, R.id.tv_file_name, "file02.txt").performClick();
        row(list, R.id.tv_file_name, "file01.txt").performClick();
        main.findViewById(R.id.tv_share_copy).performClick();
        // link1's empty password leaves the copied text with only the label and the address.
        assertEquals("链接：\nhttp://127.0.0.1:" + server.getPort() + "/s/link1", clipboard());
    }

    /** Deleting selected links after the confirmation; the server drops them and the list reloads. */
    @Test public void deleteLinks() throws Exception {
        // Three of USER's links plus alice's link4.
        seedLinks(3);
        ActivityMain main = signIn();
        RecyclerView list = openLinkList(main);
        row(list, R.id.tv_file_name, "file03.txt").performClick();
        row(list, R.id.tv_file_name, "file01.txt").performClick();
        main.findViewById(R.id.tv_share_delete).performClick();
        // The delete confirmation is a PopupWindow, not a dialog, so it is taken from the
        // application's shadow.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(main.getString(R.string.share_delete_hint), ((TextView) confirm.getContentView().findViewById(R.id.tv_message)).getText().toString());
        confirm.getContentView().findViewById(R.id.btn_confirm).performClick();
        // Only file02 remains in USER's list after deletion. alice's link4 was never shown.
        idleUntil("the list without the deleted links", () -> list.getAdapter().getItemCount() == 1);
        row(list, R.id.tv_file_name, "file02.txt");
        List<String> left = new ArrayList<>();
        for (com.google.gson.JsonElement e : state().getAsJsonArray("shares")) left.add(e.getAsJsonObject().get("uuid").getAsString());
        // The server keeps the remaining links in their seeded order.
        assertEquals(Arrays.asList("link2", "link4"), left);
    }

    /**
     * Reads a TextView's text in the dialog; a missing id ends in a NullPointerException.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Sets the field's text directly, with no key events, as if the user had typed it.
     */
    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }
}
