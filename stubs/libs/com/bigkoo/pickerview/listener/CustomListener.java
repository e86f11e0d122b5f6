/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which is not served here.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Given the picker's custom layout once it is inflated, to find and bind its views. */
public interface CustomListener {

    void customLayout(View v);
}
