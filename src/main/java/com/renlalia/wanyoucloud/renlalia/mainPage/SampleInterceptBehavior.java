/*
 * Attached to a ViewPager inside a CoordinatorLayout, this behavior claims every touch event the
 * coordinator offers it and reports every nested fling as consumed.
 */
package com.renlalia.wanyoucloud.renlalia.mainPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

public class SampleInterceptBehavior extends CoordinatorLayout.Behavior<ViewPager> {

    private boolean upReach, downReach;
    private int lastPosition = -1;

    public SampleInterceptBehavior() {
    }

    public SampleInterceptBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull ViewPager child, @NonNull MotionEvent ev) {
        // Returning true for every event lets the coordinator route the gesture to this behavior.
        return true;
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull ViewPager child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        // Reported as consumed whatever the velocity or earlier consumption.
        return true;
    }

}
