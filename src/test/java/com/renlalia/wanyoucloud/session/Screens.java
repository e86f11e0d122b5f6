package com.renlalia.wanyoucloud.session;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renlalia.wanyoucloud.R;

/** What a user does on the session screens that a plain click does not cover. */
public final class Screens {
    private Screens() {
    }

    /** Taps the switch of a settings row. */
    public static void flip(Activity a, int row) {
        a.findViewById(row).findViewById(R.id.toggle).performClick();
    }

    /** The host's part when a screen started for a result closes: the result goes back to the caller. */
    public static void returnTo(Activity caller, Activity closed) {
        shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /** Draws a gesture through the dots of the 3x3 grid (numbered 0-8 row by row) in one stroke. */
    public static void draw(Activity a, String dots) {
        shadowOf(Looper.getMainLooper()).idle();
        View grid = ((ViewGroup) a.findViewById(R.id.h8_gesture_container)).getChildAt(0);
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        float left = (grid.getWidth() - 3 * cell) / 2f, top = (grid.getHeight() - 3 * cell) / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int d = dots.charAt(i) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action,
                    left + cell * (d % 3) + cell / 2, top + cell * (d / 3) + cell / 2, 0));
        }
    }
}
