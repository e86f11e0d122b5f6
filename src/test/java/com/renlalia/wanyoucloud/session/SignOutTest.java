/*
 * Ends a signed-in session in two ways: confirming log-out in the popup from the settings tab, and
 * stopping the test server so the main screen's repeated requests fail. Both cases expect
 * LoginActivity next and the main screen finishing.
 */
package com.renlalia.wanyoucloud.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Log-out from the settings tab, and the way back to the login screen when the server stops answering. */
public class SignOutTest extends AppTest {

    @Test public void logOutReturnsToTheLoginScreen() {
        ActivityMain main = signIn();
        main.findViewById(R.id.rb_mine).performClick();
        idleUntil("the settings tab", () -> main.findViewById(R.id.btn_login_out) != null);
        main.findViewById(R.id.btn_login_out).performClick();
        // The confirmation is a PopupWindow rather than a dialog, so it is taken from the
        // application's latest popup.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(main.getString(R.string.popup_login_out_msg1),
                ((TextView) confirm.getContentView().findViewById(R.id.tv_message)).getText().toString());
        // Confirming closes the main screen and opens the login screen with the user name still
        // filled in.
        confirm.getContentView().findViewById(R.id.btn_confirm).performClick();
        LoginActivity login = next(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(USER, ((TextView) login.findViewById(R.id.edt_userName)).getText().toString());
    }

    @Test public void aServerThatStopsAnsweringSendsTheUserToLogIn() {
        ActivityMain main = signIn();
        server.stop();
        // the main screen asks for the archive jobs every few seconds; the second failure in a row ends the session
        for (int i = 0; i < 30 && !main.isFinishing(); i++) {
            // idleFor moves the main looper's clock so the timed request fires; the real sleep
            // gives the failing network call time to post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        next(LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}
