/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which is not served here.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/** Builds an options picker shown in a dialog at the bottom of the screen. */
public class OptionsPickerBuilder {

    private final PickerOptions options = new PickerOptions();

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        options.context = context;
        options.optionsSelectListener = listener;
    }

    /** The picker's own layout; its view with id "optionspicker" receives the wheel. */
    public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
        options.layoutRes = res;
        options.customListener = listener;
        return this;
    }

    /** Labels on the centre row only; the stand-in's wheel shows no labels. */
    public OptionsPickerBuilder isCenterLabel(boolean isCenterLabel) {
        return this;
    }

    /** Rows the wheel shows; the stand-in's wheel (a NumberPicker) always shows three. */
    public OptionsPickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int textColorCenter) {
        options.textColorCenter = textColorCenter;
        options.hasTextColorCenter = true;
        return this;
    }

    /** Row spacing; the stand-in's wheel keeps its own. */
    public OptionsPickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        return this;
    }

    /** Colour of the selection lines; the stand-in's wheel keeps its own. */
    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        return this;
    }

    /** Size of the default title bar's text; the custom layout sets its own. */
    public OptionsPickerBuilder setTitleSize(int titleSize) {
        return this;
    }

    /** Index shown first. */
    public OptionsPickerBuilder setSelectOptions(int option1) {
        options.option1 = option1;
        return this;
    }

    /** Whether a touch outside the picker closes it. */
    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        options.cancelable = cancelable;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(options);
    }
}
