package com.renlalia.wanyoucloud.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import org.junit.Test;
import org.robolectric.Robolectric;

/** J64 and J3: a gesture set in the lock settings, then asked for at the next start before signing in. */
public class LockTest extends AppTest {

    private static String hint(Activity a) {
        return ((TextView) a.findViewById(R.id.h8_gesture_hint)).getText().toString();
    }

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
        Screens.draw(edit, "036");
        assertEquals(edit.getString(R.string.h8_gesture_too_short, 4), hint(edit));
        Screens.draw(edit, "03678");
        assertEquals(edit.getString(R.string.h8_gesture_draw_again), hint(edit));
        Screens.draw(edit, "01258");
        assertEquals(edit.getString(R.string.h8_gesture_mismatch), hint(edit));
        Screens.draw(edit, "03678");
        Screens.draw(edit, "03678");
        assertTrue(edit.isFinishing());
        Screens.returnTo(lock, edit);
        assertTrue(((ViewSettingItemToggle) lock.findViewById(R.id.item_Gesture)).getValue());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.toChangeGesture).getVisibility());
        lock.finish();
        main.finish();

        Robolectric.buildActivity(ActivityLauncher.class).setup();
        LoginActivity login = next(LoginActivity.class);
        assertEquals(USER, ((TextView) login.findViewById(R.id.edt_userName)).getText().toString());
        GestureVerifyActivity verify = next(GestureVerifyActivity.class);
        Screens.draw(verify, "01258");
        assertEquals(verify.getString(R.string.h8_gesture_wrong), hint(verify));
        assertFalse(verify.isFinishing());
        Screens.draw(verify, "03678");
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(verify).getResultCode());
        // the right gesture then signs in with "remember" set, which keeps the device in ObjectBox (x86 only): not run here
    }
}
