/*
 * Lays a SwipeMenu's item views out in a horizontal row and gives each one a click handler that
 * reports the item's index to a single listener, together with this view and its menu. The list
 * sets the row position beforehand, so the listener can read it through getPosition.
 */
package com.renlalia.wanyoucloud.widgets.swipelistview;

import android.view.View;
import android.widget.LinearLayout;

/**
 * The item views of a SwipeMenu in a row. A click on item i is reported with this view (which
 * knows the list position) and i.
 */
public class SwipeMenuView extends LinearLayout {

    private final SwipeMenu menu;
    private OnSwipeItemClickListener onItemClickListener;
    private int position;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        setOrientation(HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            // Final copy of the loop index for the click handler; while no listener is set, clicks
            // are dropped.
            final int index = i;
            View item = menu.getMenuItems().get(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(SwipeMenuView.this, SwipeMenuView.this.menu, index);
                    }
                }
            });
            // The item view itself becomes a child, so it can sit in only one SwipeMenuView;
            // Android rejects adding a view that already has a parent.
            addView(item);
        }
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }
}
