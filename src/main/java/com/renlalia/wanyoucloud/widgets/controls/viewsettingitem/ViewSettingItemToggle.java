/*
 * A setting row with an optional leading icon, a title, a divider and a MyToggleButton. The row
 * registers itself as the button's listener and passes each toggle on to its own OnToggleListener,
 * with the row as the view, so callers deal with the row and not the inner button. Reads and
 * writes of the value, and the enabled state, go straight to the button.
 */
package com.renlalia.wanyoucloud.widgets.controls.viewsettingitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.widgets.controls.MyToggleButton;

public class ViewSettingItemToggle extends ViewSettingItem implements MyToggleButton.onToggleListener {
    private TextView tv_title;
    private MyToggleButton toggle;

    private OnToggleListener listener;
    private ImageView head;
    private View mLine;

    public ViewSettingItemToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_setting_item_toggle, this, true);
        head = findViewById(R.id.head_icon);
        tv_title = findViewById(R.id.tv_title);
        toggle = findViewById(R.id.toggle);
        mLine = findViewById(R.id.line);

        if (headimage!=null) {
            head.setImageBitmap(headimage);
        }
        else {
            // With the icon gone, the title's left margin is set to 18dp so the title still starts
            // with an indent.
            head.setVisibility(View.GONE);
            // 这里要随着修改中间文本的位置
            LayoutParams params = (LayoutParams) tv_title.getLayoutParams();
            params.leftMargin = ScreenUtil.dp2px(getContext().getApplicationContext(), 18);
            tv_title.setLayoutParams(params);
        }

        if (lineShow) {
            mLine.setVisibility(View.VISIBLE);
        }else {
            mLine.setVisibility(View.GONE);
        }

        if (strTitle!=null) {
            tv_title.setText(strTitle);
        }

        // Only the button's toggles are handled here. Unlike the other rows, no click listener is
        // set on the row itself.
        toggle.setOnToggleListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the enabled state on so that the button follows the row.
        super.setEnabled(enabled);
        toggle.setEnabled(enabled);
    }

    public void toggleValue(boolean bCheckd) {
        toggle.toggleValue(bCheckd);
    }

    public void setValue(boolean value) {
        toggle.setValue(value);
    }

    /**
     * Reads the value from the button, because this row keeps no copy of it.
     */
    public boolean getValue() {
        return toggle.getToggleValue();
    }

    @Override
    public void onToggle(MyToggleButton button, boolean checked) {
        if (listener != null) {
            listener.onToggle(this, checked);
        }
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public interface OnToggleListener {
        public void onToggle(View view, boolean checked);
    }
}
