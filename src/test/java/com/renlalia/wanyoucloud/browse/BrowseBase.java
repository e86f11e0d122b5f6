package com.renlalia.wanyoucloud.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the browse tests share: files on the server, another client's requests, and a user's taps. */
abstract class BrowseBase extends AppTest {

    /** Writes a file of the given size below the server's folder, with its time set n minutes back. */
    File put(String path, int size, int minutesAgo) throws Exception {
        File f = new File(disk, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
        return f;
    }

    File home(String path) {
        return new File(disk, "home/" + USER + "/" + path);
    }

    /** A request another client of the same account sends (JSON API or WebDAV); returns the answer's text. */
    String send(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A JSON API call as another client of this account (signs in for its own token). */
    String api(String controller, String operate, String body) throws Exception {
        String in = send("POST", "/wanyoucloud/v3/index.php/?controller=user&operate=signin", "{\"username\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\"}");
        String token = in.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        return send("POST", "/wanyoucloud/v3/index.php/?controller=" + controller + "&operate=" + operate + "&ver=1&token=" + token, body);
    }

    static MainFileFragment fileTab(ActivityMain main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFileFragment) return (MainFileFragment) f;
        }
        throw new AssertionError("no file tab");
    }

    /** The view of the main screen's fragment of the given class. */
    static View shown(ActivityMain main, Class<?> type) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The view of page i (0 private, 1 shared, 2 bulletin board) of the file tab. */
    static View page(ActivityMain main, int i) {
        return fileTab(main).getChildFragmentManager().getFragments().get(i).getView();
    }

    static List<String> names(View root) {
        return texts(root, R.id.tv_file_name);
    }

    /** The list row showing the given name, below root. */
    static View row(View root, String name) {
        for (View v = find(root, name); v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof RecyclerView) return v;
        }
        throw new AssertionError("no row " + name + " in " + names(root));
    }

    private static View find(View v, String name) {
        if (v instanceof android.widget.TextView && !(v instanceof android.widget.EditText) && v.isShown() && ((android.widget.TextView) v).getText().toString().equals(name)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void click(View root, String name) {
        row(root, name).performClick();
        idle();
    }

    static void longPress(View root, String name) {
        row(root, name).performLongClick();
        idle();
    }

    /** A finger's tap on a view: a press and a release, which a view that is not clickable ignores. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lets the app run a second, for checking that something does not happen. */
    static void pause() {
        long end = System.currentTimeMillis() + 1000;
        idleUntil("a second", () -> System.currentTimeMillis() > end);
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The content of the popup the app showed last. */
    static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing()) throw new AssertionError("no popup shown");
        return p.getContentView();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
