/*
 * Tests the lock screen reached from the settings: changing a gesture and then clearing the lock
 * with it, and clearing the fingerprint lock. The gesture test sets "03678", verifies it in order
 * to change it to "01245", then flips the switch off. There the old gesture is refused and the new
 * one clears the lock. The fingerprint test enrols a finger through FingerHost and turns the lock
 * on. It then shows that a cancelled prompt leaves the lock on, and turns the lock off with the
 * finger. Both tests end by starting the launcher afresh and checking that the login screen opens
 * with TYPE 0.
 */
package com.renlalia.wanyoucloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.FingerLock.ACache;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityLauncher;
import com.renlalia.wanyoucloud.renlalia.activity.ActivityMain;
import com.renlalia.wanyoucloud.renlalia.activity.LockActivity;
import com.renlalia.wanyoucloud.renlalia.activity.LoginActivity;
import com.renlalia.wanyoucloud.renlalia.gestureLock.GestureEditActivity;
import com.renlalia.wanyoucloud.renlalia.gestureLock.GestureVerifyActivity;
import com.renlalia.wanyoucloud.session.FingerHost;
import com.renlalia.wanyoucloud.session.Screens;
import com.renlalia.wanyoucloud.widgets.controls.viewsettingitem.ViewSettingItemToggle;

import java.security.Security;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Changing and clearing the gesture lock, clearing the fingerprint lock (setting them is session/LockTest's). */
public class LockClearTest extends SettingsTest {

    private static boolean on(LockActivity lock, int row) {
        return ((ViewSettingItemToggle) lock.findViewById(row)).getValue();
    }

    /**
     * Draws the same dots twice on the GestureEditActivity started by the last action, then goes
     * back to the lock screen through Screens.returnTo.
     */
    private static void newGesture(LockActivity lock, String dots) {
        GestureEditActivity edit = next(GestureEditActivity.class);
        Screens.draw(edit, dots);
        Screens.draw(edit, dots);
        Screens.returnTo(lock, edit);
    }

    /** The next start asks for no lock: the login screen opens for a plain sign-in. */
    private void nextStartIsUnlocked() {
        // A new launcher activity stands for a fresh app start, after the lock and main screens
        // have been finished by the caller.
        Robolectric.buildActivity(ActivityLauncher.class).setup();
        // getIntExtra defaults to 0, so this passes whether TYPE is 0 or absent.
        assertEquals(0, next(LoginActivity.class).getIntent().getIntExtra("TYPE", 0));
    }

    @Test public void aChangedGestureIsTheOneThatClearsTheLock() {
        ActivityMain main = signIn();
        LockActivity lock = open(main, R.id.item_lock, LockActivity.class);
        Screens.flip(lock, R.id.item_Gesture);
        // Flipping the gesture switch on starts the edit screen that newGesture picks up.
        newGesture(lock, "03678");

        lock.findViewById(R.id.toChangeGesture).performClick();
        // Changing the gesture first requires drawing the current one on a verify screen.
        GestureVerifyActivity verify = next(GestureVerifyActivity.class);
        Screens.draw(verify, "03678");
        Screens.returnTo(lock, verify);
        newGesture(lock, "01245");

        Screens.flip(lock, R.id.item_Gesture);
        verify = next(GestureVerifyActivity.class);
        // Flipping the switch off asks for the gesture again. Drawing the replaced gesture must
        // leave the verify screen open.
        Screens.draw(verify, "03678");
        assertFalse("the old gesture no longer counts", verify.isFinishing());
        Screens.draw(verify, "01245");
        Screens.returnTo(lock, verify);
        assertFalse(on(lock, R.id.item_Gesture));
        assertEquals(View.GONE, lock.findViewById(R.id.toChangeGesture).getVisibility());
        lock.finish();
        main.finish();
        nextStartIsUnlocked();
    }

    @Config(shadows = FingerHost.Prompt.class)
    @Test public void theFingerprintLockClearsOnlyForTheFinger() {
        FingerHost.enrol();
        // ACache keeps the folder of the first test that used it; each test here has new app folders
        ReflectionHelpers.setStaticField(ACache.class, "instance", null);
        try {
            ActivityMain main = signIn();
            LockActivity lock = open(main, R.id.item_lock, LockActivity.class);
            String done = lock.getString(R.string.biometric_dialog_state_succeeded);
            Screens.flip(lock, R.id.item_Fingerprint);
            FingerHost.Prompt.finger();
            // The prompt's result is handled in the background; the succeeded toast marks the lock
            // as on.
            idleUntil("the lock on", () -> done.equals(ShadowToast.getTextOfLatestToast()));

            Screens.flip(lock, R.id.item_Fingerprint);
            FingerHost.Prompt.cancel();
            // Cancelling the prompt while turning the lock off must put the switch back on.
            idleUntil("the switch back on", () -> on(lock, R.id.item_Fingerprint));

            // Clearing the toasts keeps the succeeded toast from turning the lock on from
            // satisfying the next wait early.
            ShadowToast.reset();
            Screens.flip(lock, R.id.item_Fingerprint);
            FingerHost.Prompt.finger();
            idleUntil("the lock off", () -> done.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(on(lock, R.id.item_Fingerprint));
            lock.finish();
            main.finish();
            nextStartIsUnlocked();
        } finally {
            // Runs even when the test fails, because the JVM-wide Security provider list and the
            // static FingerHost.KEYS outlive the test.
            Security.removeProvider("AndroidKeyStore");
            FingerHost.KEYS.clear();
        }
    }
}
