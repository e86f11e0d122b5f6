/*
 * Fills in each SwipeMenu that the list's adapter asks for.
 */
package com.renlalia.wanyoucloud.widgets.swipelistview;

public interface SwipeMenuCreator {
    public void create(SwipeMenu menu);
}
