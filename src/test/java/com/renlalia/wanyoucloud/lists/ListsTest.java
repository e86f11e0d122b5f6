package com.renlalia.wanyoucloud.lists;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;

import stubserver.DeviceServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;

/** Helpers of the favourites / recent / recycle bin tests: files and state on the server, rows of a list. */
abstract class ListsTest extends AppTest {
    private String token;
    private ActivityMain signedIn;

    @Override protected ActivityMain signIn() {
        return signedIn = super.signIn();
    }

    /** The host ends the main screen, so it leaves the app's shared subjects before the next test signs in. */
    @After public void closeMain() {
        if (signedIn == null) return;
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(signedIn);
        host.callActivityOnStop(signedIn);
        host.callActivityOnDestroy(signedIn);
    }

    /** A file in the user's private space with the given content. */
    File file(String path, String content) throws Exception {
        File f = new File(disk, "home/" + USER + "/" + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Calls the server's JSON API as the user (to set up what the user did before, or to read what it now holds). */
    JsonObject api(String op, String body) throws Exception {
        if (token == null) {
            token = "";
            token = api("user/signin", "{\"username\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\"}").get("token").getAsString();
        }
        String[] co = op.split("/");
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/wanyoucloud/v3/index.php/?controller=" + co[0] + "&operate=" + co[1] + "&ver=1&token=" + token);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
            assertEquals(op + ": " + data, 1, data.get("result").getAsInt());
            return data;
        }
    }

    /** Restarts the server over the same folder with the given saved state (e.g. what it logged on other days). */
    void restart(String stateJson) throws Exception {
        server.stop();
        Files.write(new File(disk, ".stubserver/state.json").toPath(), stateJson.getBytes(StandardCharsets.UTF_8));
        server = DeviceServer.start(0, disk);
        System.setProperty("wanyoucloud.version_url", "http://127.0.0.1:" + server.getPort() + DeviceServer.UPDATE_PATH);
        token = null;
    }

    /** Waits until actual gives expected; on time-out, fails showing what it gives. */
    static <T> void await(String what, Supplier<T> actual, T expected) {
        try {
            idleUntil(what, () -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            assertEquals(what, expected, actual.get());
            throw timedOut;
        }
    }

    /** The names a list shows. */
    static List<String> names(View list) {
        return texts(list, R.id.tv_file_name);
    }

    static View fragmentView(ActivityMain main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row of the list showing the given name (laid out), e.g. to tap it. */
    static View row(RecyclerView list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row, nameId).contains(name)) return row;
        }
        throw new AssertionError("no row " + name + " in " + texts(list, nameId));
    }
}
