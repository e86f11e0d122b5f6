package com.renlalia.wanyoucloud.widgets.controls;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that fills every line before wrapping, breaking between any two characters instead of
 * at spaces only, so long names and paths do not leave ragged lines. Only what is drawn changes:
 * getText() returns the text as set.
 */
public class AutoSplitTextView extends AppCompatTextView {

    public AutoSplitTextView(Context context) {
        this(context, null);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }
        setTransformationMethod(new BreakAnywhere());
    }

    /** Shows the text with a zero-width space between characters: a line may end after any of them. */
    private static class BreakAnywhere implements TransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            if (source == null) {
                return null;
            }
            StringBuilder shown = new StringBuilder(source.length() * 2);
            for (int i = 0; i < source.length(); i++) {
                char c = source.charAt(i);
                shown.append(c);
                if (i + 1 < source.length() && !Character.isHighSurrogate(c) && c != '\n'
                        && source.charAt(i + 1) != '\n') {
                    shown.append('\u200B');
                }
            }
            return shown;
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                                   Rect previouslyFocusedRect) {
        }
    }
}
