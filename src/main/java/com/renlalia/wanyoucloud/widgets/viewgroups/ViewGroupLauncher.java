/*
 * Sizes every child to the full view and lays the children out in a horizontal strip, one width
 * apart, so the horizontal scroll offset picks the page on screen. onInterceptTouchEvent takes the
 * gesture once it moves past the touch slop. onTouchEvent then drags the scroll, tracks velocity,
 * and on release launches, flings a page or snaps to the nearest one. currentPage, downX, lastX
 * and dragging are shared by both handlers. Snapping runs through the Scroller and is stepped each
 * frame by computeScroll.
 */
package com.renlalia.wanyoucloud.widgets.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

/**
 * Guide pages side by side, one screen each, turned by swiping. Swiping on past the last page, or
 * tapping it, ends the guide: the {@link onLaunchListener} is told. A layout without children
 * gets one page with the app's icon and name.
 */
public class ViewGroupLauncher extends ViewGroup {

    /**
     * Duration of a snap to a page.
     */
    private static final int SNAP_MS = 300;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Page the view settled on or is snapping to; onLayout and a cancelled gesture return to it.
     */
    private int currentPage;
    private float downX;
    private float lastX;
    private boolean dragging;
    private onLaunchListener launchListener;

    public ViewGroupLauncher(Context context) {
        this(context, null);
    }

    public ViewGroupLauncher(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only after inflation from XML; a view built in code starts with no pages.
        if (getChildCount() == 0) {
            addView(createDefaultPage());
        }
    }

    private View createDefaultPage() {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        // 96 dp in pixels, used for the icon's width and height.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_launcher);
        page.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(getContext());
        name.setText(R.string.app_name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        name.setGravity(Gravity.CENTER);
        page.addView(name);
        return page;
    }

    public void setOnLaunchListener(onLaunchListener listener) {
        this.launchListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i covers [i*width, (i+1)*width); e.g. width 1080 puts the third page at 2160.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed) {
            // Re-aligns the scroll to the current page after a size change, so the new width does
            // not leave the view between pages.
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                // A touch during a snap is taken at once, so the moving page can be caught.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // The drag starts from here, so the slop already travelled does not make the
                    // page jump.
                    lastX = ev.getX();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            // Obtained lazily and recycled at the end of each gesture, so velocity covers one
            // gesture only.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int width = getWidth();
        int lastPage = Math.max(0, getChildCount() - 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    // Stops a running snap where it is; a drag continues from that scroll.
                    scroller.abortAnimation();
                }
                downX = ev.getX();
                lastX = downX;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // a little beyond the last page, to swipe the guide away
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    // The scroll stays between 0 and half a page past the last page; e.g. 3 pages
                    // of width 1080 allow 0 to 2700.
                    scrollTo(Math.max(0, Math.min(lastPage * width + width / 2, x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // Pixels per second; a negative value means the finger moved left, towards later
                // pages.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                if (!dragging) {
                    // A tap, with no drag, launches only on the last page.
                    if (currentPage == lastPage) {
                        launch();
                    }
                } else if (getScrollX() > lastPage * width + width / 4
                        || (currentPage == lastPage && velocity < -minFlingVelocity && getScrollX() > lastPage * width)) {
                    // Launches when scrolled more than a quarter page past the last page (2430 for
                    // 3 pages of 1080), or on a leftward fling from the last page that had gone
                    // past it.
                    launch();
                } else {
                    int page;
                    if (velocity < -minFlingVelocity) {
                        page = currentPage + 1;
                    } else if (velocity > minFlingVelocity) {
                        page = currentPage - 1;
                    } else {
                        // Nearest page, rounding at half a page; e.g. scroll 1700 with width 1080
                        // gives (1700 + 540) / 1080 = 2. Math.max guards a width of 0.
                        page = (getScrollX() + width / 2) / Math.max(1, width);
                    }
                    // Clamped so a fling on the first or last page stays on it.
                    snapToPage(Math.max(0, Math.min(lastPage, page)));
                }
                recycleTracker();
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture goes back to the page it started from.
                snapToPage(currentPage);
                recycleTracker();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void snapToPage(int page) {
        currentPage = page;
        // Distance still to scroll; e.g. from scroll 1700 to page 2 of width 1080 is 460.
        int dx = page * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_MS);
        // The redraw calls computeScroll, which starts the movement.
        invalidate();
    }

    private void launch() {
        if (launchListener != null) {
            launchListener.onLaunch();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Asks for the next frame until the Scroller reports it is done.
            postInvalidateOnAnimation();
        }
    }

    /** Told when the user leaves the guide. */
    public interface onLaunchListener {
        void onLaunch();
    }
}
