/*
 * Callback for a tap on a swipe-menu item, given the row position and the item index.
 */
package com.renlalia.wanyoucloud.widgets.swipelistview;

public interface OnMenuItemClickListener {
	public void onMenuItemClick(int position, SwipeMenu menu, int index);
}
