/*
 * Checks what the login screen refuses. An empty password or an empty user name gives a toast, and
 * a host name without a dot shows the list of remote-access domains with no dialog opened. A wrong
 * password sent to the test server brings the server's error toast while the login screen stays
 * open and starts nothing.
 */
package com.renlalia.wanyoucloud.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the login screen refuses, before asking the server and after its answer. */
public class SignInTest extends AppTest {

    @Test public void emptyFieldsAndBareHostNamesAreRefusedBeforeAnyRequest() {
        LoginActivity login = openLogin();
        fillLogin(login, USER, "");
        login.findViewById(R.id.btn_login).performClick();
        // With both fields filled but the password empty, the toast names the password; the next
        // step empties only the user name.
        assertEquals(login.getString(R.string.password_can_not_empty), ShadowToast.getTextOfLatestToast());
        fillLogin(login, "", PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.username_can_not_empty), ShadowToast.getTextOfLatestToast());
        // a name without a dot is no address: the screen offers the remote-access domains instead
        fillLogin(login, USER, PASSWORD);
        type(login, R.id.edt_server_ip, "mynas");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_ip_show).getVisibility());
        // No dialog at all was shown during the test, which is taken as proof that no sign-in
        // started.
        assertNull("no sign-in was started", ShadowDialog.getLatestDialog());
    }

    @Test public void aWrongPasswordShowsTheServersAnswer() {
        LoginActivity login = openLogin();
        fillLogin(login, USER, "not-the-password");
        login.findViewById(R.id.btn_login).performClick();
        String wrong = login.getString(R.string.user_password_error);
        // The server answers off the main thread, so the test waits for the toast rather than
        // checking at once.
        idleUntil("the answer", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // No next screen was started, so the user stays on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }
}
