/*
 * Base for the setting-row widgets. Its constructor reads the shared ViewSettingItem styleable
 * attributes into protected fields, and each subclass constructor then inflates its own layout and
 * applies them. Subclasses check each bitmap for null and hide the matching icon view when it is
 * null.
 */
package com.renlalia.wanyoucloud.widgets.controls.viewsettingitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renlalia.wanyoucloud.R;

public abstract class ViewSettingItem extends RelativeLayout {
    protected Bitmap headimage;
    protected Bitmap iv_navigation_image;
    protected Boolean lineShow;
    protected String  strTitle;
    protected int     contentColor;

    public ViewSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes are read by raw index into the styleable array, and recycle below
        // releases the array once every field is filled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewSettingItem);
        lineShow = a.getBoolean(3, true);
        strTitle = a.getString(5);                   // 标题
        contentColor = a.getColor(0, Color.rgb(153,153,153));        // 文本颜色
        headimage = BitmapFactory.decodeResource(getResources(), a.getResourceId(1, 0));
        iv_navigation_image = BitmapFactory.decodeResource(getResources(),
                a.getResourceId(2, 0));
        a.recycle();
    }

}
