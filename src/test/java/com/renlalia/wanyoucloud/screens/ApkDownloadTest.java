package com.renlalia.wanyoucloud.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.renlalia.service.DownloadService;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** DownloadService: the app's package downloaded from an address by the host's download manager, then handed to the installer. */
public class ApkDownloadTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host runs the service's work on its own thread; the service waits there for the download to end. */
    private Thread start(String address) {
        Intent intent = new Intent(app, DownloadService.class).setData(Uri.parse(address));
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        Thread t = new Thread(() -> {
            try {
                Method m = DownloadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                m.setAccessible(true);
                m.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }

    /** What the installer was asked to install. */
    private Uri installed() {
        Intent[] found = new Intent[1];
        idleUntil("the installer", () -> {
            Intent i;
            do i = shadowOf(app).getNextStartedActivity();
            while (i != null && !"application/vnd.android.package-archive".equals(i.getType()));
            return (found[0] = i) != null;
        });
        assertEquals(Intent.ACTION_VIEW, found[0].getAction());
        return found[0].getData();
    }

    /** The one request the app has handed the host's download manager, once it is there. */
    private ShadowDownloadManager.ShadowRequest onlyRequest() {
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager host = shadowOf(dm);
        idleUntil("the download's request", () -> host.getRequestCount() == 1);
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            c.moveToFirst();
            return shadowOf(host.getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
        }
    }

    @Test public void downloadsThePackageOnceAndInstallsIt() throws Exception {
        byte[] apk = new byte[50_000];
        new Random(7).nextBytes(apk);
        File kept = new File(disk, ".stubserver/upgrade/wanyoucloud.apk");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), apk);
        String address = "http://127.0.0.1:" + server.getPort() + "/upgrade/android/wanyoucloud/wanyoucloud.apk";

        Thread work = start(address);
        // the host's download manager: it fetches the request's address into the request's destination
        ShadowDownloadManager.ShadowRequest request = onlyRequest();
        assertEquals(address, request.getUri().toString());
        Files.write(new File(request.getDestination().getPath()).toPath(), Screens.read(new URL(address).openStream()));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        work.join(20_000);
        File saved = new File(request.getDestination().getPath());
        Uri shared = FileProvider.getUriForFile(app, "com.renlalia.wanyoucloud.provider", saved);
        assertEquals(shared, installed());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

        // the same address again: the package kept from the last time is installed, with no new download
        start(address).join(20_000);
        assertEquals(shared, installed());
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    /** A download that fails ends the service's work, with nothing handed to the installer. */
    @Test public void failedDownloadEnds() throws Exception {
        Thread work = start("http://127.0.0.1:" + server.getPort() + "/upgrade/android/wanyoucloud/none.apk");
        onlyRequest().setStatus(DownloadManager.STATUS_FAILED);
        work.join(20_000);
        assertFalse(work.isAlive());
    }
}
