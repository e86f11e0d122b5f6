/*
 * A LinearLayout that makes RadioButtons nested at any depth behave as one radio group. After
 * inflation attachButtons walks the tree, gives each button an id and hooks childListener. A tap
 * checks a button, the listener calls setCheckedId, which unchecks the previous button and
 * notifies the group listener. Changes the group makes itself go through setCheckedStateForView,
 * which raises protectFromCheckedChange so that childListener ignores them. checkedId is the
 * single source of truth shared by these paths.
 */
package com.renlalia.wanyoucloud.renlalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * RadioGroup whose RadioButtons may sit anywhere inside it, also inside nested layouts (a tab bar
 * whose buttons carry badges). Checking one unchecks the others and tells the listener.
 */
public class MyRadioGroup extends LinearLayout {

    private int checkedId = View.NO_ID;
    /**
     * True while the group itself changes a button, so childListener does not treat the change as
     * a tap.
     */
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored, because the group does its own unchecking in setCheckedId.
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only buttons present when inflation finishes are hooked up.
        attachButtons(this);
    }

    /** Registers with every RadioButton below group; one that is checked already wins. */
    private void attachButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                if (button.getId() == View.NO_ID) {
                    // Every button needs an id, because the group finds buttons again with
                    // findViewById.
                    button.setId(View.generateViewId());
                }
                button.setOnCheckedChangeListener(childListener);
                // If several buttons are checked in the layout, each later one unchecks the
                // earlier one, so the last in tree order is selected. No listener is called here.
                if (button.isChecked()) {
                    protectFromCheckedChange = true;
                    if (checkedId != View.NO_ID) {
                        setCheckedStateForView(checkedId, false);
                    }
                    protectFromCheckedChange = false;
                    checkedId = button.getId();
                }
            } else if (child instanceof ViewGroup) {
                attachButtons((ViewGroup) child);
            }
        }
    }

    /** Checks the RadioButton with this id, as a tap on it would. */
    public void check(int id) {
        // Checking the already checked id does nothing. check(View.NO_ID) unchecks the current
        // button and reports NO_ID to the listener.
        if (id != View.NO_ID && id == checkedId) {
            return;
        }
        if (checkedId != View.NO_ID) {
            setCheckedStateForView(checkedId, false);
        }
        if (id != View.NO_ID) {
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        if (id == checkedId) {
            return;
        }
        int previous = checkedId;
        checkedId = id;
        // This covers a tap, where the previous button is still checked.
        if (previous != View.NO_ID) {
            setCheckedStateForView(previous, false);
        }
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches nested layouts, so buttons inside child layouts are found.
        View view = findViewById(viewId);
        if (view instanceof RadioButton) {
            protectFromCheckedChange = true;
            ((RadioButton) view).setChecked(checked);
            protectFromCheckedChange = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }
}
