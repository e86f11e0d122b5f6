package com.renlalia.wanyoucloud.widgets.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renlalia.wanyoucloud.R;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap flips it and tells the
 * listener; setValue sets it without telling anyone.
 */
public class MyToggleButton extends View implements View.OnClickListener {

    private static final long ANIMATION_MS = 150;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int onColor;
    private final int offColor;

    private boolean value;
    /** Knob position, 0 for off to 1 for on. */
    private float fraction;
    private ValueAnimator animator;
    private onToggleListener listener;

    public MyToggleButton(Context context) {
        this(context, null);
    }

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = getResources().getColor(R.color.blue);
        offColor = getResources().getColor(R.color.light_grey);
        knobPaint.setColor(Color.WHITE);
        setOnClickListener(this);
    }

    /** Sets the state at once, without telling the listener. */
    public void setValue(boolean value) {
        if (animator != null) {
            animator.cancel();
        }
        this.value = value;
        fraction = value ? 1f : 0f;
        invalidate();
    }

    public boolean getToggleValue() {
        return value;
    }

    /** Moves the switch to value as a tap would, telling the listener when that is a change. */
    public void toggleValue(boolean value) {
        if (this.value == value) {
            return;
        }
        this.value = value;
        animateKnob();
        if (listener != null) {
            listener.onToggle(this, value);
        }
    }

    public void setOnToggleListener(onToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        toggleValue(!value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    private void animateKnob() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(fraction, value ? 1f : 0f);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        trackPaint.setColor(blend(offColor, onColor, fraction));
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        float inset = height * 0.1f;
        float knobRadius = radius - inset;
        float cx = track.left + radius + (width - 2 * radius) * fraction;
        canvas.drawCircle(cx, track.centerY(), knobRadius, knobPaint);
    }

    private static int blend(int from, int to, float fraction) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }

    /** Told when the switch is flipped by a tap or by toggleValue. */
    public interface onToggleListener {
        void onToggle(MyToggleButton button, boolean value);
    }
}
