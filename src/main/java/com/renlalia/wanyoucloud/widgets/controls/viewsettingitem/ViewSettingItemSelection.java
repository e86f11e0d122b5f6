/*
 * A setting row with a title, a divider and a check mark that shows whether the row is selected.
 * The constructor reads the styleable again for the starting selection and the divider flag before
 * it inflates the layout. A click always marks the row selected and then notifies the
 * OnSelectedListener, so a selection can only be cleared through setItemSelected(false).
 */
package com.renlalia.wanyoucloud.widgets.controls.viewsettingitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

public class ViewSettingItemSelection extends ViewSettingItem implements View.OnClickListener {
    private View mLine;
    private TextView tv_title;
    private ImageView iv_select;

    private boolean isSelected = false, isShowLine = false;
    private OnSelectedListener listener;

    public ViewSettingItemSelection(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewSettingItem);
        isSelected = a.getBoolean(4, false);
        // Here the divider is hidden by default, while the base class's lineShow is shown by
        // default.
        isShowLine = a.getBoolean(3, false);
        a.recycle();

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_setting_item_selection, this, true);
        mLine = findViewById(R.id.view_line);
        tv_title = findViewById(R.id.tv_title);

        if (strTitle!=null) {
            tv_title.setText(strTitle);
        }

        if (isShowLine) {
            mLine.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the divider's space in the layout, unlike GONE.
            mLine.setVisibility(View.INVISIBLE);
        }

        iv_select = (ImageView) findViewById(R.id.iv_selection);
        iv_select.setVisibility(isSelected ? VISIBLE : View.GONE);

        this.setOnClickListener(this);
    }

    /**
     * The check mark uses GONE, so it takes up no space while the row is unselected.
     */
    public void setItemSelected(boolean bSelect) {
        isSelected = bSelect;
        iv_select.setVisibility(isSelected ? VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        setItemSelected(true);
        if (listener != null) {
            listener.onSelected(this);
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectedListener {
        public void onSelected(View view);
    }
}
