/*
 * Opens the login settings from the login screen, flips its switches and leaves with a back key
 * press, then checks the port field on the login screen and that the switches keep their state
 * when the settings are opened again. The settings screen's result is handed back with
 * Screens.returnTo, and the port is only checked after that handover. Ports 80 and 443 swap with
 * HTTPS, while a port the user typed stays.
 */
package com.renlalia.wanyoucloud.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityLoginSet;
import com.renlalia.wanyoucloud.renlalia.activity.LoginActivity;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemToggle;

import org.junit.Test;

/** The login settings; the HTTPS switch swaps the default port on the login screen. */
public class LoginSetTest extends AppTest {

    private ActivityLoginSet open(LoginActivity login) {
        login.findViewById(R.id.tv_login_set).performClick();
        return next(ActivityLoginSet.class);
    }

    /**
     * Back is sent as a key event, as a user's press; the screen must be finishing before its
     * result goes to the login screen.
     */
    private static void back(LoginActivity login, ActivityLoginSet set) {
        set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(set.isFinishing());
        Screens.returnTo(login, set);
    }

    private static boolean on(ActivityLoginSet set, int row) {
        return ((ViewSettingItemToggle) set.findViewById(row)).getValue();
    }

    @Test public void httpsSwapsThePortAndTheSwitchesAreKept() {
        LoginActivity login = openLogin();
        TextView port = login.findViewById(R.id.edt_server_port);
        // Starts from 80, the plain-HTTP port that the HTTPS switch swaps for 443.
        port.setText("80");
        ActivityLoginSet set = open(login);
        // checking the server's identity needs HTTPS: refused while it is off
        Screens.flip(set, R.id.vt_check);
        assertFalse(on(set, R.id.vt_check));
        Screens.flip(set, R.id.vt_https);
        Screens.flip(set, R.id.vt_check);
        Screens.flip(set, R.id.vt_ip);
        back(login, set);
        assertEquals("443", port.getText().toString());

        set = open(login);
        assertTrue(on(set, R.id.vt_https));
        assertTrue(on(set, R.id.vt_check));
        assertTrue(on(set, R.id.vt_ip));
        // Turning HTTPS off also switches the identity check off and brings the port back to 80.
        Screens.flip(set, R.id.vt_ip);
        Screens.flip(set, R.id.vt_https);
        assertFalse("identity check goes off with HTTPS", on(set, R.id.vt_check));
        back(login, set);
        assertEquals("80", port.getText().toString());
        // a port of the user's own stays
        port.setText("8080");
        set = open(login);
        Screens.flip(set, R.id.vt_https);
        back(login, set);
        assertEquals("8080", port.getText().toString());

        // The kept state is the last one chosen: IP off, HTTPS on and the identity check off.
        set = open(login);
        assertFalse(on(set, R.id.vt_ip));
        assertTrue(on(set, R.id.vt_https));
        assertFalse(on(set, R.id.vt_check));
    }
}
