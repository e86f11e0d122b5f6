/*
 * Drives the settings tab of a signed-in main screen against the test server, whose files sit
 * under `disk` with the user's home at home/USER. One test puts a 3 MB file in that home and
 * checks the usage line the settings show. The other walks the password screen through three
 * attempts: a mismatched confirmation, a wrong old password, and a valid change followed by a
 * sign-in with the new password. Both use the SettingsTest helpers signIn, show, open and kept,
 * and wait on idleUntil wherever the answer comes from the server.
 */
package com.renlalia.wanyoucloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.ActivitySetPassword;
import com.renlalia.wanyoucloud.renlalia.activity.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The storage the account uses, changing the password. */
public class AccountTest extends SettingsTest {

    @Test public void theSettingsShowTheStorageTheServerCounts() throws Exception {
        File home = new File(disk, "home/" + USER);
        home.mkdirs();
        // 3 << 20 is 3 × 1,048,576 = 3,145,728 bytes, which the usage text must render as "3.00
        // MB" before the slash that separates it from the total.
        Files.write(new File(home, "big.bin").toPath(), new byte[3 << 20]);
        ActivityMain main = signIn();
        show(main);
        TextView usage = main.findViewById(R.id.space_usage_text);
        // The usage text is filled in from a server reply, so the test waits for the "/"
        // separator; only then is the used part checked.
        idleUntil("the usage", () -> usage.getText().toString().contains("/"));
        assertTrue(usage.getText().toString(), usage.getText().toString().startsWith("3.00 MB/"));
        assertEquals(USER, ((TextView) main.findViewById(R.id.username)).getText().toString());
    }

    /**
     * Fills the old, new and confirmation fields in that order, then taps confirm. The separate
     * last argument lets a test make the confirmation differ from the new password.
     */
    private static void change(ActivitySetPassword screen, String old, String nw, String again) {
        type(screen, R.id.edt_old_pass, old);
        type(screen, R.id.edt_new_pass, nw);
        type(screen, R.id.edt_new_pass_again, again);
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    @Test public void aChangedPasswordSignsInAndAWrongOldOneIsRefused() {
        ActivityMain main = signIn();
        ActivitySetPassword screen = open(main, R.id.item_set_pass, ActivitySetPassword.class);
        assertEquals(screen.getString(R.string.change_password), title(screen));

        // The new password and the confirmation differ ("s3cret" against "s3cre7"). The screen
        // answers at once with the password_can_not_empty toast, so no wait is needed before the
        // check.
        change(screen, PASSWORD, "s3cret", "s3cre7");
        assertEquals(screen.getString(R.string.password_can_not_empty), ShadowToast.getTextOfLatestToast());

        change(screen, "not-it", "s3cret", "s3cret");
        String wrong = screen.getString(R.string.wrong_old_password);
        // A wrong old password is refused by the server, so its toast arrives later and must be
        // waited for; the screen stays open afterwards.
        idleUntil("the server's refusal", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        change(screen, PASSWORD, "s3cret", "s3cret");
        // A successful change finishes this screen and starts the login screen, where the new
        // password must now work.
        LoginActivity login = next(LoginActivity.class);
        assertEquals(screen.getString(R.string.successfully_modified), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        fillLogin(login, USER, "s3cret");
        login.findViewById(R.id.btn_login).performClick();
        // Registers the new main screen so the base class destroys it after the test, as it does
        // for the one from signIn.
        kept(next(ActivityMain.class));
    }
}
