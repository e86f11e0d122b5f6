package com.renlalia.wanyoucloud.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityDiscoverServer;
import com.renlalia.wanyoucloud.renlalia.activity.LoginActivity;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The devices answering on the LAN, and the login fields the chosen one fills. */
public class DiscoveryTest extends AppTest {

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test public void theFoundDeviceFillsTheLoginFields() {
        assumeTrue("UDP " + 6001 + " is held by another server", server.answersDiscovery());
        // the login screen's "find" opens this screen when no device was kept in the history
        ActivityDiscoverServer discover = Robolectric.buildActivity(ActivityDiscoverServer.class).setup().get();
        idleUntil("the device", () -> texts(discover.getWindow().getDecorView(), R.id.tv_ip).size() == 1);
        assertEquals(Arrays.asList("127.0.0.1"), texts(discover.getWindow().getDecorView(), R.id.tv_ip));
        ((RecyclerView) discover.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        LoginActivity login = next(LoginActivity.class);
        assertEquals("127.0.0.1", text(login, R.id.edt_server_ip));
        assertEquals(String.valueOf(server.getPort()), text(login, R.id.edt_server_port));
        assertEquals("", text(login, R.id.edt_userName));
        // with HTTPS on, the device's HTTPS port (443 when it names none)
        Configurations.setLoginCheckHttps(login, true);
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(login.getIntent())).setup().get();
        assertEquals("443", text(login, R.id.edt_server_port));
    }
}
