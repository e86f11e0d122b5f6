/*
 * Checks a drawn gesture against the one GestureEditActivity keeps, reusing that activity's title
 * helper and pattern view. The view is built in code and given a listener, then added so it fills
 * the layout's container. Each finished pattern string is compared with the saved one.
 */
package com.renlalia.wanyoucloud.renlalia.gestureLock;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.activity.BaseActivity;

/**
 * Asks for the saved gesture. The right gesture closes the screen with RESULT_OK; a wrong one is
 * refused and the user may draw again. Leaving the screen gives RESULT_CANCELED.
 */
public class GestureVerifyActivity extends BaseActivity {
    private TextView hint;
    private GestureEditActivity.PatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h8_activity_gesture);
        GestureEditActivity.setActionBarTitle(this, R.string.h8_gesture_verify_title);
        hint = findViewById(R.id.h8_gesture_hint);
        hint.setText(R.string.h8_gesture_verify);
        // The pattern view is created here, not inflated, so the listener can be attached before
        // the view is added to the container below.
        patternView = new GestureEditActivity.PatternView(this);
        patternView.setOnPatternListener(new GestureEditActivity.PatternView.OnPatternListener() {
            @Override
            public void onPatternDone(String pattern) {
                String saved = GestureEditActivity.getSavedGesture(GestureVerifyActivity.this);
                // An empty saved gesture never matches, so when no gesture has been saved every
                // pattern is refused.
                if (saved.length() > 0 && saved.equals(pattern)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The screen stays open, and the hint switches to the wrong-gesture text until
                    // the next attempt.
                    hint.setText(R.string.h8_gesture_wrong);
                    patternView.showError();
                }
            }
        });
        ((FrameLayout) findViewById(R.id.h8_gesture_container)).addView(patternView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
