/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which is not served here.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the chosen index of each column (one column here: options2 and options3 are 0). */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
