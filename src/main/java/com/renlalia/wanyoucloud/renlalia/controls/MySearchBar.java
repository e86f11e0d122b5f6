/*
 * Builds the whole search box in code, with no layout file: a rounded grey row holding a search
 * icon, a text field and a clear button. The clear button is shown only while the field holds text
 * and the bar is enabled, and both the text watcher and setEnabled recompute that, so a change to
 * either one updates it. Callers set the hint with setHint and read the query with getText.
 */
package com.renlalia.wanyoucloud.renlalia.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Search box of the search screens: a magnifier, a one-line text field and a button that clears
 * the field while it holds text. Enter (or the keyboard's search key) reaches the activity as
 * KEYCODE_ENTER.
 */
public class MySearchBar extends LinearLayout {

    private final EditText editText;
    private final ImageView clearView;

    public MySearchBar(Context context) {
        this(context, null);
    }

    public MySearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F2F2F2"));
        background.setCornerRadius(dp(16));
        setBackground(background);

        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        addView(searchIcon, new LayoutParams(dp(24), dp(24)));

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setPadding(dp(6), 0, dp(6), 0);
        // Width 0 with weight 1 gives the field all the room left after the two fixed-size icons.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearView = new ImageView(context);
        clearView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Hidden at first because the field starts empty.
        clearView.setVisibility(View.GONE);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button again.
                editText.setText("");
            }
        });
        addView(clearView, new LayoutParams(dp(24), dp(24)));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state is checked too, so text set while the bar is disabled leaves
                // the button hidden.
                clearView.setVisibility(s.length() > 0 && isEnabled() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Converts density-independent units to pixels for this screen: 24 becomes 24 px at baseline
     * density and 72 px at three times that; the cast drops any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public Editable getText() {
        return editText.getText();
    }

    /** A disabled bar takes no typing (while a search runs). */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        clearView.setVisibility(enabled && editText.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
