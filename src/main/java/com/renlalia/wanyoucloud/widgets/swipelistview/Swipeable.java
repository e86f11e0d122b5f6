/*
 * Lets callers set and read the interpolators used when swipe menus open and close.
 */
package com.renlalia.wanyoucloud.widgets.swipelistview;

import android.view.animation.Interpolator;

public interface Swipeable {
    public void setCloseInterpolator(Interpolator interpolator);
    public void setOpenInterpolator(Interpolator interpolator);
    public Interpolator getOpenInterpolator();
    public Interpolator getCloseInterpolator();
}
