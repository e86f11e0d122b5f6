package com.renlalia.wanyoucloud.transfers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.service.TaskIntentService;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** An upload pauses when the network goes, goes on when it is back, and is taken up again after a restart. */
public class NetworkChangeTest extends TransferSteps {

    @Test public void pauseResumeOnNetworkChangeAndReloadAtRestart() throws Exception {
        byte[] big = bytes(16_000_000, 1); // far more than a socket buffer (4 MB) holds
        write(new File(storage(), "big.bin"), big);

        ActivityMain main = uploadSlowly("big.bin");
        File part = new File(home(), "big.bin.patchfile");
        idleUntil("running", () -> part.length() > 0);

        change(-1);
        long first = settled(part);
        change(ConnectivityManager.TYPE_WIFI);
        idleUntil("going on", () -> part.length() > first);
        change(-1);
        long second = settled(part);
        assertTrue(first + " then " + second, first > 0 && second > first && second < big.length);
        assertFalse(new File(home(), "big.bin").exists());

        // a restart, with the network back: the unfinished upload is reloaded from the app's records
        main.finish();
        freshProcess();
        network(ConnectivityManager.TYPE_WIFI);
        link.rate = 0;
        signIn();
        runService(TaskIntentService.class);
        waitFor("big.bin", new File(home(), "big.bin"), big);
    }

    /** The host's part: the device's network changes and the system says so. */
    private static void change(int type) {
        network(type);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
