package com.renlalia.wanyoucloud.renlalia.view.wheelview;

/**
 * Wheel scrolled listener interface.
 *
 *
 * <p>The onScrollingStarted() method is called when wheel view is started to scroll
 * <p>The onScrollingFinished() method is called after wheel view stopped scrolling
 * <p>The onScrollingStarted() 方法开始滚动调用
 * <p>The onScrollingFinished() 方法结束滚动后调用
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     */
    void onScrollingFinished(WheelView wheel);
}
