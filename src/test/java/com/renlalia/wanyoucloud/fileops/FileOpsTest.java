package com.renlalia.wanyoucloud.fileops;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityFileOperation;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the file operation tests: signs in over a private space holding the given files, and what a user's hand
 * and eye do on these screens (find a shown row or text, tap it, answer a dialog, read toasts). The main screen is
 * destroyed after each test, so that it leaves the app's event bus (a static singleton) to the next test's screen.
 */
abstract class FileOpsTest extends AppTest {
    protected ActivityMain main;
    protected View screen;
    protected File home;

    @Before public void makeHome() throws Exception {
        home = new File(disk, "home/" + USER);
        home.mkdirs();
    }

    /** A folder or (with content) a file in the private space. */
    protected File put(String path, String... content) throws Exception {
        File f = new File(home, path);
        if (content.length == 0) {
            f.mkdirs();
        } else {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), content[0].getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    protected static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Signs in and waits for the private space's list to show the given row. */
    protected void open(String shown) throws Exception {
        main = signIn();
        screen = main.getWindow().getDecorView();
        row(screen, shown);
    }

    @After public void closeMain() {
        if (main != null) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
    }

    /** The shown text view below root with this id (0: any) whose text is text (null if none). */
    static TextView find(View root, int id, String text) {
        if ((id == 0 || root.getId() == id) && root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), id, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The shown view below root with this id (null if none). */
    static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shown(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The list row (a RecyclerView's child) that shows the file name, once it is shown. */
    static View row(View root, String name) {
        return row(root, R.id.tv_file_name, name);
    }

    /** The list row whose text view id shows text, once it is shown. */
    static View row(View root, int id, String text) {
        idleUntil("a row " + text, () -> find(root, id, text) != null);
        return rowOf(find(root, id, text));
    }

    static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Whether the shown row of name has a shown text view id with text. */
    static boolean rowShows(View root, String name, int id, String text) {
        TextView t = find(root, R.id.tv_file_name, name);
        return t != null && find(rowOf(t), id, text) != null;
    }

    /** The folder picker (ActivityFileOperation), opened at the personal space. */
    static View picker() {
        View op = next(ActivityFileOperation.class).getWindow().getDecorView();
        tap(op, str(R.string.person_space));
        return op;
    }

    /** A call of the server's JSON API as the app makes it; its data. */
    protected JsonObject api(String op, String body) throws Exception {
        String[] co = op.split("/");
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/wanyoucloud/v3/index.php/?controller=" + co[0] + "&operate=" + co[1] + "&ver=1&token=");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    static void longPress(View root, String name) {
        row(root, name).performLongClick();
        idle();
    }

    static void tap(View root, String name) {
        row(root, name).performClick();
        idle();
    }

    static void click(View v) {
        assertNotNull(v);
        v.performClick();
        idle();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return d;
    }

    /** Types into the shown text dialog (DialogEditText) and confirms. */
    static void answer(String text) {
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.edt_text)).setText(text);
        click(d.findViewById(R.id.btn_confirm));
    }

    /** The content of the latest popup window, once it holds a view with this id. */
    static View popup(int id) {
        idleUntil("a popup with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.getContentView().findViewById(id) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void clickInPopup(int id) {
        click(popup(id).findViewById(id));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
