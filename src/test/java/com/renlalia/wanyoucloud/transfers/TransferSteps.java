package com.renlalia.wanyoucloud.transfers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadPath;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityUploadServer;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.service.UpLoadIntentService;
import com.renlalia.wanyoucloud.renlalia.showimage.ShowImageUtil;
import com.renlalia.wanyoucloud.renlalia.showimage.ShowVideoUtil;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Steps the transfer tests share: local files on the host's storage, rows of a list, the host's part for started services. */
abstract class TransferSteps extends AppTest {

    /** The network between app and server, when a test signs in through one (null: straight to the server). */
    SlowLink link;

    @Override protected void fillLogin(Activity login, String user, String password) {
        super.fillLogin(login, user, password);
        if (link != null) type(login, R.id.edt_server_port, String.valueOf(link.port()));
    }

    @org.junit.After public void closeLink() {
        if (link != null) link.close();
    }

    /**
     * Robolectric keeps one process for all tests: its singletons start afresh here as in a new process
     * (tasks still queued from an earlier test are stopped first).
     */
    @org.junit.Before public void freshProcess() throws Exception {
        for (int d = 0; d < 4; d++) {
            for (com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask t : TaskUtil.getInstance().getRunningTaskList(d)) t.pause();
        }
        for (Class<?> c : new Class<?>[]{TaskUtil.class, TaskDBHelper.class, ShowImageUtil.class, ShowVideoUtil.class, MyLocalHostServer.class, MySubjects.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** The host is on Wi-Fi unless a test says otherwise. */
    @org.junit.Before public void onWifi() {
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The host's part: the device's network becomes Wi-Fi, mobile or (-1) none. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo.DetailedState s = t == type ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(s, t, 0, true, t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : cm.getNetworkInfo(type));
    }

    /** The host's shared storage (what the app lists as internal storage). */
    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    static File write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /** The private space of the signed-in user on the server's disk. */
    File home() {
        return new File(disk, "home/" + USER);
    }

    /** Signs in through a slow link and uploads the named files of the host's storage at 2 MB a second. */
    ActivityMain uploadSlowly(String... names) throws Exception {
        link = new SlowLink(server.getPort(), 0);
        ActivityMain main = signIn();
        addSheet(main, R.id.upload_floder);
        ActivityUploadServer up = next(ActivityUploadServer.class);
        up.findViewById(R.id.ll_internal_storage).performClick();
        select(up.getWindow().getDecorView(), names);
        link.rate = 2_000_000; // bytes a second
        up.findViewById(R.id.btn_upload).performClick();
        runService(UpLoadIntentService.class);
        return main;
    }

    /** Opens the add sheet of the main screen and taps one of its entries. */
    static void addSheet(Activity main, int entry) {
        main.findViewById(R.id.add_main).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** Opens the folder chooser from the host's tv_upload_folder and goes into the folder of that name in the private space. */
    static ActivityUploadPath chooser(Activity host, String folder) {
        host.findViewById(R.id.tv_upload_folder).performClick();
        ActivityUploadPath path = next(ActivityUploadPath.class);
        View list = path.findViewById(R.id.activity_wechat_upload_recycle);
        row(list, path.getString(R.string.person_space)).performClick();
        row(list, folder).performClick();
        idleUntil("inside " + folder, () -> ((TextView) path.findViewById(R.id.tv_operation_path)).getText().toString().endsWith(folder));
        return path;
    }

    /** Confirms the chooser's folder; the system hands its result back to the host. */
    static void choose(Activity host, ActivityUploadPath path) {
        path.findViewById(R.id.activity_wechat_upload).performClick();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, shadowOf(path).getResultCode(), shadowOf(path).getResultIntent());
    }

    /** The row below root that shows name in its tv_file_name. */
    static View row(View root, String name) {
        return row(root, name, R.id.tv_file_name);
    }

    /** The row of a list below root that shows name in its view of the given id. */
    static View row(View root, String name, int id) {
        View[] found = new View[1];
        idleUntil("row " + name, () -> (found[0] = find(root, name, id)) != null);
        return found[0];
    }

    private static View find(View v, String name, int id) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                TextView t = c.findViewById(id);
                if (t != null && t.isShown() && name.contentEquals(t.getText())
                        && (g instanceof android.widget.AdapterView || g instanceof androidx.recyclerview.widget.RecyclerView)) return c;
                View r = find(c, name, id);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Taps the row of a list below root that shows name in its view of the given id. */
    static void tap(View root, String name, int id) {
        View r = row(root, name, id);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) r.getParent();
        int pos = list.getPositionForView(r);
        list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the selection mark of the named rows. */
    static void select(View root, String... names) {
        for (String n : names) row(root, n).findViewById(R.id.rl_select_small).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The host's part: runs the next started service of that class on this thread, as its worker would. */
    static <T extends IntentService> T runService(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        idleUntil("start of " + type.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        T service = Robolectric.buildService(type, found[0]).create().get();
        Method m = type.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, found[0]);
        return service;
    }

    /** The length of f once it has stopped growing. */
    static long settled(File f) throws InterruptedException {
        long last = -1;
        while (f.length() != last) {
            last = f.length();
            Thread.sleep(500);
        }
        return last;
    }

    static void waitFor(String what, File f, byte[] expected) {
        idleUntil(what, () -> {
            try {
                return f.isFile() && java.util.Arrays.equals(expected, Files.readAllBytes(f.toPath()));
            } catch (Exception e) {
                return false;
            }
        });
    }
}
