/*
 * A setting row with an optional leading icon, a title, a content text, an optional trailing image
 * and a divider, all set from the base-class fields once the constructor has inflated the layout.
 * A click anywhere on the row is passed to the OnNavigatedListener, with the row itself as the
 * view. When an icon or the trailing image is missing, its view is hidden and the text next to it
 * gets an 18dp margin.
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

public class ViewSettingItemNavigation extends ViewSettingItem implements View.OnClickListener {
    private View mView;
    private TextView tv_title;
    private TextView tv_content;
    private ImageView iv_navigation;
    private ImageView head;

    private OnNavigatedListener listener;

    public ViewSettingItemNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attach set to true adds the layout's views as children of this row, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_setting_item_navigation, this, true);
        mView = findViewById(R.id.view);
        tv_title = findViewById(R.id.tv_title);
        head = findViewById(R.id.head_icon);
        iv_navigation = findViewById(R.id.iv_navigation);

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

        if (iv_navigation_image!=null) {
            iv_navigation.setImageBitmap(iv_navigation_image);
        }
        else {
            iv_navigation.setVisibility(View.GONE);
        }

        if (strTitle!=null) {
            tv_title.setText(strTitle);
        }

        if (mView != null) {
            mView.setVisibility(lineShow?VISIBLE:GONE);
        }

        tv_content = (TextView) findViewById(R.id.tv_content);
        // contentColor defaults to a nonzero grey (153,153,153), so this is skipped only when the
        // attribute resolves to 0.
        if (0!=contentColor) {
            tv_content.setTextColor(contentColor);
        }

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onNavigated(this);
        }
    }

    public void setIvNavShow(boolean bVisible) {
        if (iv_navigation != null) {
            iv_navigation.setVisibility(bVisible ? VISIBLE : GONE);
        }
    }

    public void setLineShow(boolean bVisible) {
        if (mView != null) {
            mView.setVisibility(bVisible ? VISIBLE : GONE);
        }
    }

    public void setContent(CharSequence content) {
        // The margin check runs before every content update. Repeating it does no harm, because it
        // writes the same 18dp each time.
        check_navigation_image();
        tv_content.setText(content);
    }

    public void setTitle(CharSequence content) {
        if (tv_title != null) {
            tv_title.setText(content);
        }
    }

    /**
     * Gives the content text an 18dp right margin when there is no trailing image, because
     * initView hid that image's view.
     */
    private void check_navigation_image() {
        if (iv_navigation_image == null) {
            // 这里要随着修改中间文本的位置
            LayoutParams params = (LayoutParams) tv_content.getLayoutParams();
            params.rightMargin = ScreenUtil.dp2px(getContext().getApplicationContext(), 18);
            tv_content.setLayoutParams(params);
        }
    }

    public void setContent(int id) {
        check_navigation_image();
        tv_content.setText(id);
    }

    public void setOnNavigatedListener(OnNavigatedListener listener) {
        this.listener = listener;
    }

    public interface OnNavigatedListener {
        void onNavigated(View view);
    }
}
