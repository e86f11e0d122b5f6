/*
 * Keeps a list row's content and its swipe menu as two children side by side, with the menu
 * starting at the row's right edge. Both children slide by one shared horizontal offset, so the
 * menu comes into view as the content moves left. onSwipe turns a drag into that offset, using the
 * down position and the open flag, and on release hands off to the animated open or close.
 * closeMenu resets a reused row at once, without animation.
 */
package com.renlalia.wanyoucloud.widgets.swipelistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * A list row: the adapter's view, with its SwipeMenuView just past the right edge. The list passes
 * horizontal drags to {@link #onSwipe}; the row follows the finger and on release opens the menu
 * when it is more than half out, else closes it.
 */
public class SwipeMenuLayout extends FrameLayout {

    /**
     * Length of the open and close slides; both children animate for the same time so they move
     * together.
     */
    private static final long ANIMATION_MS = 200;

    private View contentView;
    private final SwipeMenuView menuView;
    private final Interpolator openInterpolator;
    private final Interpolator closeInterpolator;
    private float downX;
    /**
     * Set when an open or close starts, not when it ends; onSwipe reads it so a drag on an open
     * row starts from the open position.
     */
    private boolean open;

    SwipeMenuLayout(Context context, View contentView, SwipeMenuView menuView,
                    Interpolator openInterpolator, Interpolator closeInterpolator) {
        super(context);
        this.contentView = contentView;
        this.menuView = menuView;
        this.openInterpolator = openInterpolator;
        this.closeInterpolator = closeInterpolator;
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    View getContentView() {
        return contentView;
    }

    /** Puts in the view the adapter returned when it did not reuse the old one. */
    void setContentView(View view) {
        if (view != contentView) {
            removeView(contentView);
            contentView = view;
            // Index 0 keeps the content as the first child, ahead of the menu, as the constructor
            // placed it.
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    SwipeMenuView getMenuView() {
        return menuView;
    }

    public boolean isOpen() {
        return open;
    }

    public void onSwipe(MotionEvent event) {
        int menuWidth = menuView.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset grows as the finger moves left, and an open row starts from
                // menuWidth; e.g. menuWidth 200, open, finger 50 px right of downX gives -50 + 200
                // = 150.
                float distance = downX - event.getX() + (open ? menuWidth : 0);
                // Clamped to [0, menuWidth] so the content never moves right and the menu never
                // pulls away from the right edge.
                setOffset(Math.max(0, Math.min(menuWidth, distance)));
                break;
            case MotionEvent.ACTION_UP:
                // The content's translation is minus the offset setOffset applied; e.g. offset 150
                // against menuWidth 200 is past 100, so the menu opens. A menu of width 0 always
                // closes.
                if (menuWidth > 0 && -contentView.getTranslationX() > menuWidth / 2f) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
            default:
                break;
        }
    }

    private void setOffset(float offset) {
        // Both children get the same translation; the menu, laid out at x = width, shows exactly
        // offset pixels of itself.
        contentView.setTranslationX(-offset);
        menuView.setTranslationX(-offset);
    }

    private void animateTo(float offset, Interpolator interpolator) {
        contentView.animate().translationX(-offset).setDuration(ANIMATION_MS).setInterpolator(interpolator).start();
        menuView.animate().translationX(-offset).setDuration(ANIMATION_MS).setInterpolator(interpolator).start();
    }

    void smoothOpenMenu() {
        open = true;
        animateTo(menuView.getWidth(), openInterpolator);
    }

    public void smoothCloseMenu() {
        open = false;
        animateTo(0, closeInterpolator);
    }

    /** Closed at once, for a row that is reused. */
    void closeMenu() {
        open = false;
        // Running slides are cancelled first, or they would keep moving the reused row after the
        // reset.
        contentView.animate().cancel();
        menuView.animate().cancel();
        setOffset(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        // The menu takes the width its items need and exactly the content's height, so the row is
        // as tall as its content.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        // Placed just past the right edge, the menu stays out of view until both children are
        // translated left.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
    }
}
