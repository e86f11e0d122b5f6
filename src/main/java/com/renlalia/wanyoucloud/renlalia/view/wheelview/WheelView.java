/*
 * Draws a column of adapter strings around a fixed selection band and turns vertical drags into
 * changes of currentItem. Each move adds to scrollOffset, which onDraw adds to every row's
 * position. When the offset passes half an item height, the current item steps by one and the
 * offset shifts back a full row, so on release resetting it to zero lands on the nearest item.
 * setCurrentItem clamps and notifies the changing listeners, and the scroll listeners hear the
 * first move and the up or cancel.
 */
package com.renlalia.wanyoucloud.renlalia.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the items of a {@link WheelAdapter} in a vertical column, the current one in the
 * middle. Dragging turns the wheel item by item; on release it settles on the nearest item.
 * {@link OnWheelScrollListener}s hear the drag start and end, {@link OnWheelChangedListener}s
 * every change of the current item.
 */
public class WheelView extends View {

    /**
     * Sets the measured height (five rows); onDraw also draws one extra row past each edge so rows
     * slide in while dragging.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private WheelAdapter adapter;
    private int currentItem;
    private float scrollOffset;
    private float lastY;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Resets to the first item without notifying the changing listeners.
        currentItem = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // With 10 items, index 12 becomes 9 and -3 becomes 0. Listeners are called only when the
        // item actually changes.
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private float itemHeight() {
        // Each row is twice the text height; 18sp at density 2 gives 36px text, 72px rows and
        // 360px of content height.
        return textPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits the longest item plus two characters of margin, measured with "0";
        // without an adapter it fits four characters. resolveSize then applies the parent's
        // limits.
        int width = (int) (textPaint.measureText("0") * (adapter != null ? adapter.getMaximumLength() + 2 : 4));
        int height = (int) (itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float itemHeight = itemHeight();
        // Two lines mark the band of the centred row.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (adapter == null) {
            return;
        }
        // ascent is negative, so this offset centres the text vertically on y rather than sitting
        // it on a baseline there.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        // With VISIBLE_ITEMS 5, integer division gives i from -3 to 3.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount() || adapter.getItem(index) == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // Rows fade with distance from the centre over three row heights. With 72px rows and
            // no offset, the row at i=1 has distance 1/3 and alpha 170, and rows at i=±3 are
            // invisible.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2 + 1)));
            // Only the centre row is dark, and only while it is within half a row of the band.
            textPaint.setColor(i == 0 && Math.abs(scrollOffset) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha((int) (255 * (1f - distance)));
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag; returning true on DOWN is
                // what brings the MOVE events here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = itemHeight();
                // whole items scrolled past move the current item
                while (scrollOffset > itemHeight / 2 && currentItem > 0) {
                    // With 72px rows, a 40px drag down exceeds 36, so the offset becomes -32 and
                    // the previous item moves to the centre. At either end the loop stops, so the
                    // offset can grow past half a row until release.
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps back to the current item, which is the nearest because the loops kept the
                // offset within half a row.
                scrollOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
