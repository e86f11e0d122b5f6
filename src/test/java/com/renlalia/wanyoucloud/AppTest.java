package com.renlalia.wanyoucloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlalia.wanyoucloud.renlalia.activity.ActivityLauncher;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.LoginActivity;
import com.renlalia.wanyoucloud.avutil.upnp.service.ClingUpnpService;
import com.renlalia.wanyoucloud.renlalia.backup.service.BackupService;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.DeviceServer;

/** Base of the app's job tests: the server stand-in over a temporary folder, and the app's start as a user goes through it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String USER = "admin", PASSWORD = "admin123";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected DeviceServer server;
    protected File disk;

    @Before public void startServer() throws Exception {
        // a new process's event bus: the app's shared subjects, a static singleton that outlives a test under
        // Robolectric, would still call an earlier test's screens, which then act on this test's selection
        ReflectionHelpers.setStaticField(MySubjects.class, "instance", null);
        disk = tmp.newFolder("device");
        server = DeviceServer.start(0, disk);
        System.setProperty("wanyoucloud.version_url", "http://127.0.0.1:" + server.getPort() + "/upgrade/android/wanyoucloud/wanyoucloud_version.xml");
        System.setProperty("wanyoucloud.discovery_address", "127.0.0.1");
        // "Remember this device" keeps devices in ObjectBox, whose native library exists for x86-64 only (README)
        Configurations.setRememberIpAccount(RuntimeEnvironment.getApplication(), false);
        host(BackupService.class);
        host(ClingUpnpService.class);
    }

    /** The host's part: binding the app's bound services hands their binder to the app. */
    private static void host(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        Service service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    @After public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds (the app's work runs on its own threads, then posts to it). */
    public static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The next activity the app started, of the given class, brought up by the host. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] found = new Intent[1];
        idleUntil("start of " + type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        ActivityController<T> c = Robolectric.buildActivity(type, found[0]);
        return c.setup().get();
    }

    /** Starts the app at its launcher and signs in through the login screen's own fields. */
    protected LoginActivity openLogin() {
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        return next(LoginActivity.class);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected ActivityMain signIn() {
        LoginActivity login = openLogin();
        fillLogin(login, USER, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return next(ActivityMain.class);
    }

    protected void fillLogin(Activity login, String user, String password) {
        type(login, R.id.edt_server_ip, "127.0.0.1");
        type(login, R.id.edt_server_port, String.valueOf(server.getPort()));
        type(login, R.id.edt_userName, user);
        type(login, R.id.edt_pwd, password);
        ((android.widget.CheckBox) login.findViewById(R.id.remember_login)).setChecked(false);
    }

    /** The texts of the shown views with the given id below root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }
}
