/*
 * A two-step setup screen: onPattern gets each finished gesture from PatternView, refuses any
 * under MIN_POINTS dots, keeps the first valid one in firstPattern and compares the next against
 * it. A match saves the digit string in preferences under the per-account key and finishes with
 * RESULT_OK; a mismatch clears firstPattern so the user starts over. The static helpers let other
 * screens in the package read the saved gesture and build the same action bar.
 */
package com.renlalia.wanyoucloud.renlalia.gestureLock;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.BaseActivity;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the gesture lock: the user draws a gesture on the 3x3 grid (at least MIN_POINTS dots),
 * then draws it again; when both match it is saved for the signed-in account and the screen
 * returns RESULT_OK.
 */
public class GestureEditActivity extends BaseActivity {
    /**
     * Preference key (per account, through Configurations.getSpKey) of the saved gesture.
     */
    static final String GESTURE_PASSWORD = "GESTURE_PASSWORD";
    /**
     * Counted in dots, which equals the string length since each dot is one digit from 0 to 8.
     */
    static final int MIN_POINTS = 4;

    private TextView hint;
    private PatternView patternView;
    private String firstPattern;

    static String getSavedGesture(Context context) {
        // Gives an empty string when no gesture is saved for the account.
        return Configurations.getSP(context).getString(Configurations.getSpKey(GESTURE_PASSWORD), "");
    }

    static void setActionBarTitle(final BaseActivity activity, int title) {
        ActionBar actionBar = activity.getActionBar();
        // Without an action bar neither the title nor the back action is set up.
        if (actionBar == null) return;
        // A throwaway parent with attach false lets the layout params resolve without adding the
        // view there; setCustomView then hosts it.
        View view = LayoutInflater.from(activity).inflate(R.layout.action_bar_common_lenovo, new LinearLayout(activity), false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(view);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        view.findViewById(R.id.tv_right).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.iv_action)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h8_activity_gesture);
        setActionBarTitle(this, R.string.h8_gesture_set_title);
        hint = findViewById(R.id.h8_gesture_hint);
        patternView = new PatternView(this);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternDone(String pattern) {
                onPattern(pattern);
            }
        });
        ((FrameLayout) findViewById(R.id.h8_gesture_container)).addView(patternView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        hint.setText(R.string.h8_gesture_draw);
    }

    private void onPattern(String pattern) {
        // For example "012" has three dots and is refused, and the drawing is flashed as an error.
        if (pattern.length() < MIN_POINTS) {
            hint.setText(getString(R.string.h8_gesture_too_short, MIN_POINTS));
            patternView.showError();
            return;
        }
        // Null means this is the first draw; it goes back to null after a mismatch.
        if (firstPattern == null) {
            firstPattern = pattern;
            hint.setText(R.string.h8_gesture_draw_again);
            patternView.clearPattern();
        } else if (firstPattern.equals(pattern)) {
            // commit writes synchronously, so the gesture is stored before the caller receives
            // RESULT_OK.
            Configurations.getSP(this).edit().putString(Configurations.getSpKey(GESTURE_PASSWORD), pattern).commit();
            hint.setText(R.string.h8_gesture_saved);
            setResult(RESULT_OK);
            finish();
        } else {
            firstPattern = null;
            hint.setText(R.string.h8_gesture_mismatch);
            patternView.showError();
        }
    }

    /**
     * 3x3 grid of dots; the user joins dots with one stroke. When the finger is lifted the dots
     * touched (numbered 0 to 8, row by row) are reported as a string such as "0124".
     */
    static class PatternView extends View {
        interface OnPatternListener {
            void onPatternDone(String pattern);
        }

        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Integer> selected = new ArrayList<>();
        private final float[] centerX = new float[9];
        private final float[] centerY = new float[9];
        private float radius;
        private float touchX;
        private float touchY;
        private boolean drawing;
        private boolean error;
        private OnPatternListener listener;
        /**
         * Kept as one object so clearPattern can cancel a pending delayed clear through
         * removeCallbacks.
         */
        private final Runnable clearRunnable = new Runnable() {
            @Override
            public void run() {
                clearPattern();
            }
        };

        PatternView(Context context) {
            super(context);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
        }

        void setOnPatternListener(OnPatternListener listener) {
            this.listener = listener;
        }

        void clearPattern() {
            // Without this, a gesture started during the 800 ms error display would be wiped by
            // the pending clear.
            removeCallbacks(clearRunnable);
            selected.clear();
            error = false;
            drawing = false;
            invalidate();
        }

        /**
         * Shows the drawn gesture in the error colour, then clears it.
         */
        void showError() {
            error = true;
            invalidate();
            postDelayed(clearRunnable, 800);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The grid is a centred square the size of the shorter side. For 900x1200: cell 300,
            // left 0, top 150, so dot 4 is at (450, 600) and radius is 50.
            float size = Math.min(w, h);
            float cell = size / 3f;
            float left = (w - size) / 2f;
            float top = (h - size) / 2f;
            for (int i = 0; i < 9; i++) {
                centerX[i] = left + cell * (i % 3) + cell / 2f;
                centerY[i] = top + cell * (i / 3) + cell / 2f;
            }
            radius = cell / 6f;
            linePaint.setStrokeWidth(radius / 3f);
        }

        private int dotAt(float x, float y) {
            for (int i = 0; i < 9; i++) {
                float dx = x - centerX[i];
                float dy = y - centerY[i];
                // A hit is within 1.5 radii, as 2.25 is 1.5 squared; with radius 50 that is 75 px,
                // well under half the 300 px spacing, so hit areas never overlap.
                if (dx * dx + dy * dy <= radius * radius * 2.25f) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Stored for onDraw, which runs the line on from the last dot to the finger.
            touchX = event.getX();
            touchY = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    clearPattern();
                    drawing = true;
                    addDot(dotAt(touchX, touchY));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (drawing) {
                        addDot(dotAt(touchX, touchY));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The lift position is added too, since it can rest on a dot that no move
                    // event reached.
                    if (drawing) {
                        drawing = false;
                        addDot(dotAt(touchX, touchY));
                        // A stroke that touched no dot reports nothing.
                        if (!selected.isEmpty() && listener != null) {
                            StringBuilder pattern = new StringBuilder();
                            for (int dot : selected) {
                                pattern.append(dot);
                            }
                            listener.onPatternDone(pattern.toString());
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    clearPattern();
                    break;
            }
            invalidate();
            return true;
        }

        private void addDot(int dot) {
            // Misses and repeats are dropped, so each dot appears at most once and a pattern has
            // at most nine digits.
            if (dot < 0 || selected.contains(dot)) return;
            if (!selected.isEmpty()) {
                // a dot lying straight between the last one and this one is passed through as well
                int last = selected.get(selected.size() - 1);
                // Even row and column sums mean a dot lies exactly midway. From 0 (row 0, column
                // 0) to 8 (row 2, column 2), both sums are 2 and middle is 1*3+1 = 4, giving
                // "048". From 0 to 1 the column sum is 1, so nothing is inserted.
                if ((last / 3 + dot / 3) % 2 == 0 && (last % 3 + dot % 3) % 2 == 0) {
                    int middle = (last / 3 + dot / 3) / 2 * 3 + (last % 3 + dot % 3) / 2;
                    if (!selected.contains(middle)) {
                        selected.add(middle);
                    }
                }
            }
            selected.add(dot);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The error colour is used while error is set and the normal colour otherwise; dots
            // not in the pattern stay grey.
            int activeColor = error ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x07, 0x31, 0x7A);
            linePaint.setColor(activeColor);
            if (!selected.isEmpty()) {
                Path path = new Path();
                path.moveTo(centerX[selected.get(0)], centerY[selected.get(0)]);
                for (int i = 1; i < selected.size(); i++) {
                    path.lineTo(centerX[selected.get(i)], centerY[selected.get(i)]);
                }
                if (drawing) {
                    path.lineTo(touchX, touchY);
                }
                canvas.drawPath(path, linePaint);
            }
            for (int i = 0; i < 9; i++) {
                dotPaint.setColor(selected.contains(i) ? activeColor : Color.rgb(0xBD, 0xBD, 0xBD));
                canvas.drawCircle(centerX[i], centerY[i], radius, dotPaint);
            }
        }
    }
}
