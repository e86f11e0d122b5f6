package com.unas.lib_picture.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted to the view and lets the user zoom it: pinch to zoom
 * between the fitted size and four times it, double tap to switch between the fitted size and
 * twice it around the tapped point, and drag a zoomed picture. The picture never leaves a gap at
 * an edge it covers, and stays centred along an axis it does not fill.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_FACTOR = 4f;
    private static final float DOUBLE_TAP_FACTOR = 2f;

    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RectF bounds = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Scale at which the picture fits the view; zoom limits are relative to it.
     */
    private float fitScale = 1f;
    private boolean fitted;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = currentScale() > fitScale * 1.01f ? fitScale : fitScale * DOUBLE_TAP_FACTOR;
                zoomBy(target / currentScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                drawMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                setImageMatrix(drawMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitted = false;
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = false;
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, keep a surrounding pager or list from taking the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(currentScale() > fitScale * 1.01f
                    || event.getPointerCount() > 1);
        }
        return true;
    }

    /**
     * Scales the picture to fit the view and centres it, once the view and the picture both have
     * a size.
     */
    private void fitToView() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (fitted || drawable == null || width <= 0 || height <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        fitScale = Math.min((float) width / dw, (float) height / dh);
        drawMatrix.reset();
        drawMatrix.postScale(fitScale, fitScale);
        drawMatrix.postTranslate((width - dw * fitScale) / 2f, (height - dh * fitScale) / 2f);
        setImageMatrix(drawMatrix);
        fitted = true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (!fitted) {
            return;
        }
        float scale = currentScale();
        float target = Math.max(fitScale, Math.min(fitScale * MAX_FACTOR, scale * factor));
        factor = target / scale;
        drawMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        setImageMatrix(drawMatrix);
    }

    private float currentScale() {
        drawMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(bounds);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (bounds.width() <= width) {
            dx = (width - bounds.width()) / 2f - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < width) {
            dx = width - bounds.right;
        }
        if (bounds.height() <= height) {
            dy = (height - bounds.height()) / 2f - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < height) {
            dy = height - bounds.bottom;
        }
        drawMatrix.postTranslate(dx, dy);
    }
}
