package com.renlalia.wanyoucloud.share;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DeviceServer;

/** Helpers of the sharing and message tests: rows of lists, dialogs, the clipboard, and the server's saved state. */
public abstract class SharingTest extends AppTest {

    /** The selection lives in a process-wide singleton: start each test as a fresh process would. */
    @Before public void freshSelection() {
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getModeSubject().setMode(0);
    }

    /** The list row (child of a RecyclerView or a list view) that shows the text in the view with the given id, after the next frame. */
    static View row(View root, int id, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View[] found = new View[1];
        idleUntil("a row showing " + text, () -> (found[0] = find(root, id, text)) != null);
        View v = found[0];
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, int id, String text) {
        if (v.getId() == id && v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The dialog shown last, once it shows a view with the given id. */
    static Dialog dialogWith(int id) {
        Dialog[] d = new Dialog[1];
        idleUntil("a dialog with its view " + id, () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && d[0].findViewById(id) != null);
        return d[0];
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.hasPrimaryClip() ? String.valueOf(cm.getPrimaryClip().getItemAt(0).getText()) : "";
    }

    /** The state the server saves in its folder. */
    JsonObject state() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(disk, ".stubserver/state.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Restarts the server over its folder after changing its saved state (what other users and the device did before). */
    void seed(Consumer<JsonObject> change) throws IOException {
        server.stop();
        JsonObject st = state();
        change.accept(st);
        Files.write(new File(disk, ".stubserver/state.json").toPath(), st.toString().getBytes(StandardCharsets.UTF_8));
        server = DeviceServer.start(0, disk);
        System.setProperty("wanyoucloud.version_url", "http://127.0.0.1:" + server.getPort() + DeviceServer.UPDATE_PATH);
    }

    /** Status code and body of a plain request to the server (what someone given a link gets). */
    static String[] http(String method, String url, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        int code = c.getResponseCode();
        byte[] b = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        return new String[]{String.valueOf(code), new String(b, StandardCharsets.UTF_8)};
    }

    static <T extends View> T view(View root, int id) {
        T v = root.findViewById(id);
        assertNotNull("view " + id, v);
        return v;
    }
}
