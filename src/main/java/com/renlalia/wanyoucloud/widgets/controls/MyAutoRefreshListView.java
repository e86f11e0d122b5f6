package com.renlalia.wanyoucloud.widgets.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

import com.renlalia.wanyoucloud.R;

/**
 * ListView with pull to refresh: pulled down while at its top, its rows move down and the space
 * above them says to pull further or to let go; let go far enough, it says it is refreshing and
 * tells the {@link OnRefreshListener}, until {@link #onRefreshComplete()} closes the space again.
 * No header row is added, so item positions are those of the adapter.
 */
public class MyAutoRefreshListView extends ListView {

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /** The rows move by a third of the finger's way. */
    private static final int RATIO = 3;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int refreshHeight;
    private int basePaddingTop;
    private int state = STATE_DONE;
    private boolean tracking;
    private float startY;
    private OnRefreshListener onRefreshListener;

    public MyAutoRefreshListView(Context context) {
        super(context);
        init();
    }

    public MyAutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyAutoRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        refreshHeight = (int) (textPaint.getTextSize() * 3);
        basePaddingTop = getPaddingTop();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** The refresh has finished: the rows move back up. */
    public void onRefreshComplete() {
        setState(STATE_DONE, 0);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onRefreshListener == null || state == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = atTop();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking && atTop()) {
                    tracking = true;
                    startY = ev.getY();
                }
                if (tracking) {
                    int pulled = (int) ((ev.getY() - startY) / RATIO);
                    if (pulled > 0) {
                        if (state == STATE_DONE) {
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        setState(pulled >= refreshHeight ? STATE_RELEASE : STATE_PULL, pulled);
                        return true;
                    } else if (state != STATE_DONE) {
                        setState(STATE_DONE, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(STATE_REFRESHING, refreshHeight);
                    onRefreshListener.onRefresh();
                } else if (state == STATE_PULL || state == STATE_RELEASE) {
                    setState(STATE_DONE, 0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** offset: how far the rows are moved down. */
    private void setState(int newState, int offset) {
        state = newState;
        setPadding(getPaddingLeft(), basePaddingTop + offset, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int offset = getPaddingTop() - basePaddingTop;
        if (state == STATE_DONE || offset <= 0) {
            return;
        }
        int text;
        if (state == STATE_REFRESHING) {
            text = R.string.auto_refresh_refreshing;
        } else if (state == STATE_RELEASE) {
            text = R.string.auto_refresh_release;
        } else {
            text = R.string.auto_refresh_pull;
        }
        float y = basePaddingTop + offset / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(getResources().getString(text), getWidth() / 2f, y, textPaint);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
