package com.renlalia.wanyoucloud.widgets.swipelistview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row, filled by a SwipeMenuCreator: its item views, left to right. A row whose
 * menu stays empty cannot be swiped open.
 */
public class SwipeMenu {

    private final Context context;
    private final List<View> menuItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The item views; a creator adds to this list. */
    public List<View> getMenuItems() {
        return menuItems;
    }
}
