/*
 * Adjusts the app bar behavior in a CoordinatorLayout so flings stop cleanly. A non-touch nested
 * pre-scroll that arrives while the bar's offset is 0 ends the target's non-touch nested scroll. A
 * touch down aborts the behavior's own OverScroller, which is found by reflection.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class FlingBehavior extends AppBarLayout.Behavior {
    public FlingBehavior() {
        super();
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // Offset 0 is the bar's fully expanded position; only the non-touch nested scroll is
        // stopped, and super still handles this event.
        if (type == ViewCompat.TYPE_NON_TOUCH && getTopAndBottomOffset() == 0) {
            ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
        }

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        int action = ev.getAction();
        if (action==MotionEvent.ACTION_DOWN){
            Object flingRunnable= getSuperSuperField(this,"mScroller");
            if (flingRunnable!=null &&flingRunnable instanceof OverScroller){
                OverScroller overScroller=(OverScroller)flingRunnable;
                overScroller.abortAnimation();
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }
    /**
     * Looks the field up two classes above the runtime class; any failure, such as a missing
     * field, yields null, and the caller's instanceof check then skips the abort.
     */
    private Object getSuperSuperField(Object o, String name) {
        Object result = null;
        try {
            Field field = o.getClass().getSuperclass().getSuperclass().getDeclaredField(name);
            field.setAccessible(true);
            result = field.get(o);
        } catch (Exception e) {
        }
        return result;
    }
}
