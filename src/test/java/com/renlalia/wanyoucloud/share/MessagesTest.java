/*
 * Tests the message centre against data seeded into the test server's state: file messages grouped
 * by sender on page 0, and system notices on page 1. users writes the accounts file and copies the
 * version file into the server folder. message and notice build JSON rows for the seed, and
 * openMessages signs in and taps the drawer's message row. page waits for a page's list to fill.
 * senders and notices read the server state back to check what the app marked read or deleted.
 * Each test seeds first, then drives the screens and compares the rows shown with that state.
 */
package com.renlalia.wanyoucloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityFileMsgDetail;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMessageDetails;
import com.renlalia.wanyoucloud.renlalia.activity.MessageActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The message centre reached from the drawer; file messages by sender and system notices. */
public class MessagesTest extends SharingTest {
    /**
     * Base creation time. Messages and notices add small offsets to it, so a larger offset means
     * newer and their order is fixed.
     */
    static final long T0 = 1_700_000_000L;

    /** The device's accounts: admin, alice and senders u01..u<n> (settings in the server's folder). */
    private void users(int n) throws Exception {
        // admin's entry carries ",super" after its password. Sender numbers have two digits; for
        // example, i = 3 gives "user.u03 = pw3".
        StringBuilder sb = new StringBuilder("user.admin = admin123,super\nuser.alice = alice123\n");
        for (int i = 1; i <= n; i++) sb.append(String.format("user.u%02d = pw%d\n", i, i));
        Files.write(new File(disk, "users.properties").toPath(), sb.toString().getBytes());
        // REPLACE_EXISTING keeps the copy from failing when the version file is already in the
        // server folder.
        Files.copy(Paths.get("stubs/server/wanyoucloud_version.xml"), new File(disk, "wanyoucloud_version.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Same as the full overload with empty content.
     */
    private static void message(JsonArray l, String from, int type, String title, long created, boolean read) {
        message(l, from, type, title, created, read, "");
    }

    private static void message(JsonArray l, String from, int type, String title, long created, boolean read, String content) {
        JsonObject m = new JsonObject();
        // Ids follow insertion order, so the first row added is 1. Every message goes to USER with
        // count 1, and its path is /share/ plus the title.
        m.addProperty("id", l.size() + 1);
        m.addProperty("from", from);
        m.addProperty("to", USER);
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.addProperty("count", 1);
        m.addProperty("path", "/share/" + title);
        m.addProperty("title", title);
        m.addProperty("created", created);
        m.addProperty("read", read);
        l.add(m);
    }

    private MessageActivity openMessages() {
        ActivityMain main = signIn();
        main.findViewById(R.id.ll_message).performClick();
        return next(MessageActivity.class);
    }

    /** The list of the message centre's page (0 file messages, 1 system notices), once it shows rows. */
    private static RecyclerView page(MessageActivity a, int i) {
        // Takes the fragment at index i, so the fragment manager's order must match the page
        // order.
        View v = a.getSupportFragmentManager().getFragments().get(i).getView();
        RecyclerView list = v.findViewById(R.id.recyclerView);
        // Waits until the list has at least one row; a page that never fills times out here.
        idleUntil("the rows of page " + i, () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Distinct senders, in first-seen order, among the messages whose read flag equals the
     * argument. They are read from the server state, not from the screen.
     */
    private List<String> senders(boolean read) throws Exception {
        List<String> out = new ArrayList<>();
        for (JsonElement e : state().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("read").getAsBoolean() == read && !out.contains(m.get("from").getAsString())) out.add(m.get("from").getAsString());
        }
        return out;
    }

    /** Senders newest first, 20 a page, with unread badges; a sender's conversation clears its unread and loads older pages above. */
    @Test public void fileMessagesAndConversation() throws Exception {
        // Twenty senders u01..u20 each get one read type-6 message, created at T0+1..T0+20. alice
        // gets 22 unread type-5 messages at T0+101..T0+122. That makes alice the newest of 21
        // senders.
        users(20);
        seed(st -> {
            JsonArray l = new JsonArray();
            for (int i = 1; i <= 20; i++) message(l, String.format("u%02d", i), 6, "doc" + i + ".txt", T0 + i, true);
            for (int j = 1; j <= 22; j++) message(l, "alice", 5, "r" + j + ".txt", T0 + 100 + j, false);
            st.add("messages", l);
        });
        MessageActivity messages = openMessages();
        RecyclerView list = page(messages, 0);
        // The first page holds 20 senders. u01, the oldest, is left for the second page, which
        // brings the count to 21.
        assertEquals(20, list.getAdapter().getItemCount());
        View alice = row(list, R.id.text_message, "alice");
        // The badge shows all 22 of alice's unread messages.
        assertEquals("22", ((TextView) alice.findViewById(R.id.tv_unread_num)).getText().toString());
        assertFalse(row(list, R.id.text_message, "u20").findViewById(R.id.tv_unread_num).isShown());
        ((RefreshLayout) list.getParent()).autoLoadMore();
        idleUntil("the second page of senders", () -> list.getAdapter().getItemCount() == 21);
        // Scrolling to the 21st row makes the list bind it before row looks for u01.
        list.scrollToPosition(20);
        row(list, R.id.text_message, "u01");

        list.scrollToPosition(0);
        row(list, R.id.text_message, "alice").performClick();
        ActivityFileMsgDetail talk = next(ActivityFileMsgDetail.class);
        // Opening the conversation marks alice's messages read on the server, so no sender has
        // unread messages left.
        assertEquals(Arrays.asList(), senders(false));
        assertFalse(row(list, R.id.text_message, "alice").findViewById(R.id.tv_unread_num).isShown());
        RecyclerView conversation = talk.findViewById(R.id.recyclerView);
        // The first load holds the newest 20 of alice's 22 messages, r3 to r22. Loading more adds
        // r1 and r2 at the top.
        idleUntil("the newest messages", () -> conversation.getAdapter().getItemCount() == 20);
        View last = row(conversation, R.id.tv_file_name, "r22.txt");
        assertEquals("alice更新了文件", ((TextView) last.findViewById(R.id.tv_title)).getText().toString());
        List<String> shown = texts(conversation, R.id.tv_file_name);
        assertEquals("newest at the bottom", "r22.txt", shown.get(shown.size() - 1));
        ((RefreshLayout) talk.findViewById(R.id.smartRefresh)).autoLoadMore();
        idleUntil("the older messages", () -> conversation.getAdapter().getItemCount() == 22);
        conversation.scrollToPosition(0);
        row(conversation, R.id.tv_file_name, "r1.txt");
        assertEquals(Arrays.asList("r1.txt", "r2.txt"), texts(conversation, R.id.tv_file_name).subList(0, 2));
    }

    /** "Clear unread" reads every sender's messages; a read sender's conversation opens at once; selected senders' messages are deleted. */
    @Test public void clearUnreadAndDeleteFileMessages() throws Exception {
        users(1);
        seed(st -> {
            JsonArray l = new JsonArray();
            // u01's type-2 message carries "rw", shown as the share's permission. alice has two
            // unread messages, of types 5 and 4.
            message(l, "u01", 2, "team", T0 + 1, false, "rw");
            message(l, "alice", 5, "plan.txt", T0 + 2, false);
            message(l, "alice", 4, "old", T0 + 3, false);
            st.add("messages", l);
        });
        MessageActivity messages = openMessages();
        RecyclerView list = page(messages, 0);
        // Before "clear unread", u01 shows one unread message.
        assertEquals("1", ((TextView) row(list, R.id.text_message, "u01").findViewById(R.id.tv_unread_num)).getText().toString());
        View page = messages.getSupportFragmentManager().getFragments().get(0).getView();
        page.findViewById(R.id.tv_clear_unread).performClick();
        idleUntil("no unread badge", () -> !row(list, R.id.text_message, "alice").findViewById(R.id.tv_unread_num).isShown()
                && !row(list, R.id.text_message, "u01").findViewById(R.id.tv_unread_num).isShown());
        assertEquals(Arrays.asList(), senders(false));
        row(list, R.id.text_message, "u01").performClick();
        ActivityFileMsgDetail talk = next(ActivityFileMsgDetail.class);
        View invite = row(talk.findViewById(R.id.recyclerView), R.id.tv_file_name, "team");
        assertEquals("u01与您共享了文件", ((TextView) invite.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("权限为rw", ((TextView) invite.findViewById(R.id.tv_content)).getText().toString());

        // tv_right turns on selection, so the next tap selects u01 instead of opening it. Deleting
        // then removes u01's messages and leaves alice, whose messages were already read by "clear
        // unread".
        messages.findViewById(R.id.tv_right).performClick();
        row(list, R.id.text_message, "u01").performClick();
        assertEquals(messages.getString(R.string.chosen_num, "1"), ((TextView) messages.findViewById(R.id.tv_select)).getText().toString());
        page.findViewById(R.id.ll_deleted).performClick();
        idleUntil("the list without u01", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("alice"), senders(true));
    }

    /**
     * The id doubles as the creation offset, and the content is the title followed by " at noon".
     */
    private static void notice(JsonArray l, int id, String title, boolean read) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("user", USER);
        n.addProperty("title", title);
        n.addProperty("content", title + " at noon");
        n.addProperty("created", T0 + id);
        n.addProperty("read", read);
        l.add(n);
    }

    /**
     * Titles in stored order of the notices whose read flag equals the argument, taken from the
     * server state.
     */
    private List<String> notices(boolean read) throws Exception {
        List<String> out = new ArrayList<>();
        for (JsonElement e : state().getAsJsonArray("notices")) if (e.getAsJsonObject().get("read").getAsBoolean() == read) out.add(e.getAsJsonObject().get("title").getAsString());
        return out;
    }

    /** System notices newest first with unread marks; one opened is read, "read all" reads the rest, selected ones are deleted. */
    @Test public void systemNotices() throws Exception {
        seed(st -> {
            JsonArray l = new JsonArray();
            notice(l, 1, "Backup finished", false);
            notice(l, 2, "Password changed", false);
            notice(l, 3, "Archive failed", true);
            st.add("notices", l);
        });
        MessageActivity messages = openMessages();
        ((com.google.android.material.tabs.TabLayout) messages.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView list = page(messages, 1);
        // Created at T0+3, T0+2 and T0+1, so newest first is Archive failed, then Password
        // changed, then Backup finished.
        assertEquals(Arrays.asList("Archive failed", "Password changed", "Backup finished"), texts(list, R.id.text_message));
        assertFalse(row(list, R.id.text_message, "Archive failed").findViewById(R.id.iv_unread).isShown());
        assertTrue(row(list, R.id.text_message, "Backup finished").findViewById(R.id.iv_unread).isShown());

        row(list, R.id.text_message, "Backup finished").performClick();
        ActivityMessageDetails details = next(ActivityMessageDetails.class);
        assertEquals("Backup finished", ((TextView) details.findViewById(R.id.message_details_title)).getText().toString());
        assertEquals("Backup finished at noon", ((TextView) details.findViewById(R.id.message_details_content)).getText().toString());
        // Opening a notice marks it read on the server, leaving only Password changed unread.
        assertEquals(Arrays.asList("Password changed"), notices(false));

        View page = messages.getSupportFragmentManager().getFragments().get(1).getView();
        page.findViewById(R.id.tv_clear_unread).performClick();
        idleUntil("no unread mark", () -> !row(list, R.id.text_message, "Password changed").findViewById(R.id.iv_unread).isShown());
        assertEquals(Arrays.asList(), notices(false));

        messages.findViewById(R.id.tv_right).performClick();
        row(list, R.id.text_message, "Archive failed").performClick();
        page.findViewById(R.id.ll_deleted).performClick();
        // Three notices less the one deleted leaves two rows.
        idleUntil("the list without the deleted notice", () -> list.getAdapter().getItemCount() == 2);
        // With Archive failed deleted, the two remaining notices are both read and are listed in
        // stored order.
        assertEquals(Arrays.asList("Backup finished", "Password changed"), notices(true));
    }
}
