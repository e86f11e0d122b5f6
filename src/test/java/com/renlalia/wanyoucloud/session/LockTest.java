/*
 * Turns on a lock through the real screens and checks that the next start asks for it. Each test
 * signs in, opens the settings tab and then the lock screen, and either records a gesture in
 * GestureEditActivity or switches on the fingerprint lock through the FingerHost fakes. It then
 * finishes the screens and runs ActivityLauncher again, expecting LoginActivity with the lock
 * check on top. Results of screens started for a result are handed back with Screens.returnTo, and
 * the fingerprint test removes FingerHost's provider and keys in a finally block.
 */
package com.renlalia.wanyoucloud.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renlalia.wanyoucloud.AppTest;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityLauncher;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.LockActivity;
import com.renlalia.wanyoucloud.renlalia.activity.LoginActivity;
import com.renlalia.wanyoucloud.renlalia.gestureLock.GestureEditActivity;
import com.renlalia.wanyoucloud.renlalia.gestureLock.GestureVerifyActivity;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemToggle;

import java.security.Security;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A gesture set in the lock settings, then asked for at the next start before signing in. */
public class LockTest extends AppTest {

    /**
     * The gesture screens report each step and each error only through this hint text.
     */
    private static String hint(Activity a) {
        return ((TextView) a.findViewById(R.id.h8_gesture_hint)).getText().toString();
    }

    /**
     * The lock row exists only once the settings tab is built, hence the wait before clicking it.
     */
    private LockActivity openLockSettings(ActivityMain main) {
        main.findViewById(R.id.rb_mine).performClick();
        idleUntil("the settings tab", () -> main.findViewById(R.id.item_lock) != null);
        main.findViewById(R.id.item_lock).performClick();
        return next(LockActivity.class);
    }

    @Test public void aSavedGestureIsAskedForAtTheNextStart() {
        ActivityMain main = signIn();
        LockActivity lock = openLockSettings(main);
        Screens.flip(lock, R.id.item_Gesture);
        GestureEditActivity edit = next(GestureEditActivity.class);
        // Three dots, one fewer than the minimum of four that the hint names, so this try is
        // rejected.
        Screens.draw(edit, "036");
        assertEquals(edit.getString(R.string.h8_gesture_too_short, 4), hint(edit));
        // A valid five-dot pattern; the screen asks for it a second time.
        Screens.draw(edit, "03678");
        assertEquals(edit.getString(R.string.h8_gesture_draw_again), hint(edit));
        // A different second drawing gives the mismatch hint; the asserts then expect the next two
        // equal drawings of 03678 to save the gesture and close the screen.
        Screens.draw(edit, "01258");
        assertEquals(edit.getString(R.string.h8_gesture_mismatch), hint(edit));
        Screens.draw(edit, "03678");
        Screens.draw(edit, "03678");
        assertTrue(edit.isFinishing());
        // The toggle and the change-gesture row are checked only after the edit screen's result
        // has reached the lock screen.
        Screens.returnTo(lock, edit);
        assertTrue(((ViewSettingItemToggle) lock.findViewById(R.id.item_Gesture)).getValue());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.toChangeGesture).getVisibility());
        lock.finish();
        main.finish();

        Robolectric.buildActivity(ActivityLauncher.class).setup();
        LoginActivity login = next(LoginActivity.class);
        assertEquals(USER, ((TextView) login.findViewById(R.id.edt_userName)).getText().toString());
        // The gesture check opens on top of the login screen, which already holds the saved user
        // name.
        GestureVerifyActivity verify = next(GestureVerifyActivity.class);
        // A wrong pattern leaves the screen open with the wrong-gesture hint; the right one closes
        // it with RESULT_OK.
        Screens.draw(verify, "01258");
        assertEquals(verify.getString(R.string.h8_gesture_wrong), hint(verify));
        assertFalse(verify.isFinishing());
        Screens.draw(verify, "03678");
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // the right gesture then signs in with "remember" set, which keeps the device in ObjectBox (x86 only): not run here
    }

    /**
     * With this shadow, BiometricPrompt.authenticate only records its arguments, so the test
     * decides when a finger is laid on.
     */
    @Config(shadows = FingerHost.Prompt.class)
    @Test public void aFingerprintLockAsksForTheFingerAtTheNextStart() {
        ActivityMain main = signIn();
        LockActivity lock = openLockSettings(main);
        // Before enrol the host has no sensor, so the switch is refused with a toast and stays
        // off.
        Screens.flip(lock, R.id.item_Fingerprint);
        assertEquals(lock.getString(R.string.phone_hardware_not_support), ShadowToast.getTextOfLatestToast());
        assertFalse(((ViewSettingItemToggle) lock.findViewById(R.id.item_Fingerprint)).getValue());

        // a phone with a sensor, an enrolled finger and a secure lock screen
        FingerHost.enrol();
        // The finally block takes the provider and keys away even when an assertion fails, so
        // later tests start without them.
        try {
            Screens.flip(lock, R.id.item_Fingerprint);
            // Answers the prompt that flipping the switch opened; the success runs through the
            // recorded executor, so the test waits for the success toast.
            FingerHost.Prompt.finger();
            String done = lock.getString(R.string.biometric_dialog_state_succeeded);
            idleUntil("the lock on", () -> done.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(((ViewSettingItemToggle) lock.findViewById(R.id.item_Fingerprint)).getValue());
            lock.finish();
            main.finish();

            Robolectric.buildActivity(ActivityLauncher.class).setup();
            LoginActivity login = next(LoginActivity.class);
            // finger() had cleared callback, so a non-null one means the new start opened a fresh
            // prompt.
            assertNotNull("the prompt asks for the finger", FingerHost.Prompt.callback);
            // a recognised finger signs in with "remember" set, which keeps the device in ObjectBox (x86 only): not run here;
            // cancelled, the prompt leaves the user to sign in with the password
            FingerHost.Prompt.cancel();
            // Runs the cancellation posted to the main looper before the form is filled.
            shadowOf(Looper.getMainLooper()).idle();
            // After the cancelled prompt, signing in with the password still reaches the main
            // screen.
            fillLogin(login, USER, PASSWORD);
            login.findViewById(R.id.btn_login).performClick();
            next(ActivityMain.class);
        } finally {
            Security.removeProvider("AndroidKeyStore");
            FingerHost.KEYS.clear();
        }
    }
}
