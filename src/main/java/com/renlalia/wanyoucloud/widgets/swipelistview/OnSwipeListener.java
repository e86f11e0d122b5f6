/*
 * Reports the row position when a sideways swipe starts and ends.
 */
package com.renlalia.wanyoucloud.widgets.swipelistview;

public interface OnSwipeListener {
	public void onSwipeStart(int position);

	public void onSwipeEnd(int position);
}
