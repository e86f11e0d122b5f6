/*
 * An auto-refresh list whose rows can be swiped sideways to show a menu. setAdapter wraps the
 * caller's adapter in a SwipeMenuAdapter that asks the SwipeMenuCreator for each menu and passes
 * on menu taps. onTouchEvent decides, once per gesture, whether the movement is vertical, which it
 * leaves to the list, or horizontal, which it feeds to the touched SwipeMenuLayout. mTouchView is
 * kept between gestures so that the next press can close a menu that is still open.
 */
package com.renlalia.wanyoucloud.widgets.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;

import com.renlalia.wanyoucloud.widgets.controls.MyAutoRefreshListView;

public class SwipeMenuAutoRefreshListView extends MyAutoRefreshListView implements Swipeable {
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	/**
	 * Movement thresholds are given in dp here and turned into pixels by init. For example, at
	 * density 2.0 MAX_Y becomes 10px and MAX_X becomes 6px.
	 */
	private int MAX_Y = 5;
	private int MAX_X = 3;
	private float mDownX;
	private float mDownY;
	private int mTouchState;
	private int mTouchPosition;
	private SwipeMenuLayout mTouchView;
	private OnSwipeListener mOnSwipeListener;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private Interpolator mCloseInterpolator;
	private Interpolator mOpenInterpolator;

	public SwipeMenuAutoRefreshListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuAutoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuAutoRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		MAX_X = dp2px(MAX_X);
		MAX_Y = dp2px(MAX_Y);
		mTouchState = TOUCH_STATE_NONE;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new SwipeMenuAdapter(getContext(), adapter) {
			@Override
			public void createMenu(SwipeMenu menu) {
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
			}

			@Override
			public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
				if (mOnMenuItemClickListener != null) {
					// The listener is told about the tap before the touched row's menu starts to
					// close.
					mOnMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
				}
				if (mTouchView != null) {
					mTouchView.smoothCloseMenu();
				}
			}
		});
	}

	@Override
	public void setCloseInterpolator(Interpolator interpolator) {
		mCloseInterpolator = interpolator;
	}

	@Override
	public void setOpenInterpolator(Interpolator interpolator) {
		mOpenInterpolator = interpolator;
	}

	@Override
	public Interpolator getOpenInterpolator() {
		return mOpenInterpolator;
	}

	@Override
	public Interpolator getCloseInterpolator() {
		return mCloseInterpolator;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int nTempAction = ev.getAction();
		// When no swipeable row was hit, every event after the press goes straight to the list, so
		// scrolling and refresh work as usual.
		if ((nTempAction != MotionEvent.ACTION_DOWN) && (null == mTouchView)) {
			// pull to refresh 事件
			return super.onTouchEvent(ev);
		}
		switch (nTempAction) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mTouchState = TOUCH_STATE_NONE;

				// A press outside every row gives -1, and getChildAt then returns null for the
				// negative index, so mTouchView ends up null.
				mTouchPosition = this.pointToPosition((int) ev.getX(), (int) ev.getY());
				View view = getChildAt(mTouchPosition - getFirstVisiblePosition());

				// A press while a menu is open only closes that menu and is consumed. Clearing
				// mTouchView sends the rest of the gesture to the list.
				if (mTouchView != null && mTouchView.isOpen()) {
					mTouchView.smoothCloseMenu();
					mTouchView = null;
					return true;
				}
				if (view instanceof SwipeMenuLayout) {
					mTouchView = (SwipeMenuLayout) view;
				} else {
					mTouchView = null;
				}
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = Math.abs((ev.getY() - mDownY));
				float dx = Math.abs((ev.getX() - mDownX));
				if (mTouchState == TOUCH_STATE_X) {
					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
					}
					// During a sideways swipe the selector's pressed look is cleared, and the list
					// gets a cancel in place of the move, so it neither scrolls nor keeps the
					// press.
					getSelector().setState(new int[] { 0 });
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				} else if (mTouchState == TOUCH_STATE_NONE) {
					// The vertical test runs first, so a move past both thresholds counts as a
					// scroll. Once chosen, the state stays fixed until the next press.
					if (Math.abs(dy) > MAX_Y) {
						mTouchState = TOUCH_STATE_Y;
					} else if (dx > MAX_X) {
						mTouchState = TOUCH_STATE_X;
						if (mOnSwipeListener != null) {
							mOnSwipeListener.onSwipeStart(mTouchPosition);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mTouchState == TOUCH_STATE_X) {
					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
					}
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onSwipeEnd(mTouchPosition);
					}
					// The lift is turned into a cancel for the list, so a swipe is not also taken
					// as a row click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private int dp2px(int dp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.mOnMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.mOnSwipeListener = onSwipeListener;
	}
}
