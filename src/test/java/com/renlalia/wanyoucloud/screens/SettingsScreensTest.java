/*
 * Opens settings screens directly with Robolectric, as nothing in the app starts them, and checks
 * them against the stub server or the app's stored settings. The helpers open, text and bar set up
 * a screen, read a TextView, and find a view in the action bar's custom view. Device status is
 * checked with a second user signed in through Screens.call; the LAN password is checked for local
 * refusals before the value stored in the server's state.json; speed limits are read back by
 * opening a new screen after each save.
 */
package com.renlalia.wanyoucloud.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivitySetLovslServicePass;
import com.renlalia.wanyoucloud.renlalia.activity.ActivitySetSpeed;
import com.renlalia.wanyoucloud.renlalia.activity.DeviceRunningStateActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Screens nothing in the app opens, started by the host: device status, LAN service password, transfer speed limits. */
public class SettingsScreensTest extends AppTest {

    /**
     * setup takes the activity through create, start and resume, so its views are ready.
     */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A view of the screen's action bar. */
    static View bar(Activity a, int id) {
        // These screens put their buttons in the action bar's custom view, not in the content
        // layout.
        return a.getActionBar().getCustomView().findViewById(id);
    }

    /**
     * Another user signs in through the JSON API with an empty token and makes a call with the
     * token it gets, so two users are online.
     */
    @Test public void deviceStatusShowsTheServersStateAndTicksTheUptime() throws Exception {
        signIn();
        // another user works on the device at the same time
        String token = Screens.call(server, "user", "signin", "", "{\"username\":\"alice\",\"password\":\"alice123\"}").get("token").getAsString();
        Screens.call(server, "user", "getConfigs", token, "{}");
        DeviceRunningStateActivity status = open(DeviceRunningStateActivity.class);
        // The state arrives from the server later, so the test waits until the field is filled.
        idleUntil("the device's state", () -> !text(status, R.id.tv_system_state).isEmpty());
        assertEquals("normal", text(status, R.id.tv_system_state));
        // Compared as sets, as the two online users may be listed in either order.
        assertEquals(new HashSet<>(Arrays.asList("admin-", "alice-")), new HashSet<>(Arrays.asList(text(status, R.id.tv_online).split("\n"))));
        // The one disk shown is named after the file store holding the server's disk folder.
        assertEquals(Files.getFileStore(disk.toPath()).name(), text(status, R.id.tv_disk_name1));
        assertEquals(View.VISIBLE, status.findViewById(R.id.rl_disk1).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.rl_disk2).getVisibility());
        assertEquals(View.INVISIBLE, status.findViewById(R.id.iv_fan_status).getVisibility());
        // the server's uptime, then one more second on the screen's own clock
        Pattern uptime = Pattern.compile("(\\d+)天:(\\d+)小时:(\\d+)分:(\\d+)秒");
        Matcher m = uptime.matcher(text(status, R.id.tv_run_time));
        assertTrue(text(status, R.id.tv_run_time), m.matches());
        // Minutes and seconds as one count, such as 3:59 giving 239, so that a tick to 4:00 giving
        // 240 is still counted as one second.
        int shown = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
        // Advancing the main looper by just over a second lets the screen's own timer tick once,
        // with no new request to the server.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1050));
        m = uptime.matcher(text(status, R.id.tv_run_time));
        assertTrue(m.matches());
        assertEquals(shown + 1, Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4)));
    }

    /**
     * Passwords that differ, and matching ones the app's rule refuses, each show a toast and keep
     * the screen open; a matching pair is sent to the server.
     */
    @Test public void lanServicePasswordIsCheckedThenSetOnTheServer() throws Exception {
        signIn();
        ActivitySetLovslServicePass set = open(ActivitySetLovslServicePass.class);
        assertEquals(USER, text(set, R.id.tv_mobile));
        type(set, R.id.edt_first_pass, "secret-1");
        type(set, R.id.edt_second_pass, "secret-2");
        set.findViewById(R.id.btn_next).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.edt_first_pass, "a b c d");
        type(set, R.id.edt_second_pass, "a b c d");
        set.findViewById(R.id.btn_next).performClick();
        assertEquals("密码不符合规范", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());

        // The first field has spaces around it, yet the pair is accepted and "secret-1" is what
        // the server stores.
        type(set, R.id.edt_first_pass, " secret-1 ");
        type(set, R.id.edt_second_pass, "secret-1");
        set.findViewById(R.id.btn_next).performClick();
        idleUntil("the password set", set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(set.getString(R.string.successfully_modified), ShadowToast.getTextOfLatestToast());
        // The stub server keeps its state in state.json, where lanPasswords maps each user to the
        // password set.
        JsonObject state = JsonParser.parseString(new String(Files.readAllBytes(new File(disk, ".stubserver/state.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("secret-1", state.getAsJsonObject("lanPasswords").get(USER).getAsString());
    }

    /**
     * Each open builds a new screen, so what it shows comes from the limits saved before, not from
     * the last screen's fields.
     */
    @Test public void speedLimitsAreKeptAndTurnedOffByAnEmptyField() {
        ActivitySetSpeed speed = open(ActivitySetSpeed.class);
        assertEquals(View.VISIBLE, speed.findViewById(R.id.download_set_off).getVisibility());
        assertEquals(View.VISIBLE, speed.findViewById(R.id.upload_set_off).getVisibility());
        // Tapping the "off" view of the download limit turns it on and makes its number field
        // usable.
        speed.findViewById(R.id.download_set_off).performClick();
        type(speed, R.id.download_set_number, "2.5");
        bar(speed, R.id.tv_save).performClick();
        assertTrue(speed.isFinishing());

        speed = open(ActivitySetSpeed.class);
        assertEquals(View.VISIBLE, speed.findViewById(R.id.download_set).getVisibility());
        assertEquals("2.5", text(speed, R.id.download_set_number));
        // the upload limit was left off: still off
        assertEquals(View.VISIBLE, speed.findViewById(R.id.upload_set_off).getVisibility());
        // Saving an empty number turns the download limit off again, so the next screen shows the
        // "off" view and hides the limit.
        type(speed, R.id.download_set_number, "");
        bar(speed, R.id.tv_save).performClick();

        speed = open(ActivitySetSpeed.class);
        assertEquals(View.VISIBLE, speed.findViewById(R.id.download_set_off).getVisibility());
        assertEquals(View.INVISIBLE, speed.findViewById(R.id.download_set).getVisibility());
    }
}
