package com.renlalia.wanyoucloud.renlalia.preview.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Base of the controls laid over a video view. It shows them, hides them again after a few
 * seconds without use, refreshes them while shown, and passes every touch on to an
 * {@link OnTouchEventCallback}; a tap that is no drag shows or hides them. Subclasses draw the
 * controls in {@link #setControlsVisible} and {@link #updateProgress}.
 */
public class CustomVideoController extends FrameLayout {

    protected static final int DEFAULT_TIMEOUT = 4000;
    private static final int PROGRESS_INTERVAL = 500;

    /** The video view that plays. */
    protected android.widget.MediaController.MediaPlayerControl player;
    /** The screen's handlers of the control buttons. */
    protected MediaPlayerControl mediaPlayerControl;
    private OnTouchEventCallback touchEventCallback;

    private boolean showing;
    private boolean keepShowing;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragged;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (showing) {
                updateProgress();
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public CustomVideoController(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
        this.player = player;
        updateProgress();
    }

    public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl) {
        this.mediaPlayerControl = mediaPlayerControl;
    }

    public void setTouchEventCallback(OnTouchEventCallback touchEventCallback) {
        this.touchEventCallback = touchEventCallback;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows the controls; they hide again after timeout ms, or never when timeout is 0. */
    public void show(int timeout) {
        showing = true;
        setControlsVisible(true);
        removeCallbacks(progressRunnable);
        post(progressRunnable);
        removeCallbacks(hideRunnable);
        if (timeout > 0 && !keepShowing) {
            postDelayed(hideRunnable, timeout);
        }
    }

    public void hide() {
        if (keepShowing) {
            return;
        }
        showing = false;
        removeCallbacks(hideRunnable);
        removeCallbacks(progressRunnable);
        setControlsVisible(false);
    }

    /**
     * true keeps the controls on screen (while a popup of theirs is open); false lets them hide
     * again after the usual delay.
     */
    public void setShowing(boolean keep) {
        keepShowing = keep;
        show();
    }

    /** Called when the controls are to appear or disappear. */
    protected void setControlsVisible(boolean visible) {
    }

    /** Called while the controls are shown, to bring position and buttons up to date. */
    protected void updateProgress() {
    }

    /** Whether touches go on to the OnTouchEventCallback now. */
    protected boolean forwardsTouches() {
        return true;
    }

    /** Called on a tap; shows or hides the controls. */
    protected void onTap() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEventCallback != null && forwardsTouches()) {
            touchEventCallback.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    onTap();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        removeCallbacks(progressRunnable);
        super.onDetachedFromWindow();
    }

    /** What the control buttons ask the screen to do. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        void previousVideo();

        void nextVideo();

        void pushClick();

        void setSubtitle();

        void setChannel();

        void VideoList();

        void doubleSpeed();

        void showMore();

        /** A tap while the controls are locked. */
        void onLock();

        void againPlay();
    }

    public interface OnTouchEventCallback {
        void onTouchEvent(MotionEvent event);
    }
}
