/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which is not served here.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

/** What the builder collects for the picker view. */
public class PickerOptions {

    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public int layoutRes;
    public CustomListener customListener;
    public int textColorCenter;
    public boolean hasTextColorCenter;
    public int option1;
    public boolean cancelable = true;
}
