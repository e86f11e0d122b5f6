/*
 * Shows a titled list menu in a dialog and reports which row the user tapped. A caller fills the
 * nested Builder with a title, an optional subtitle, a bold flag, the window size, the row labels
 * and a MenuCallBack, then calls Builder.show(), which constructs the dialog and shows it. The
 * constructor copies the Builder values, onCreate inflates the layout and binds the views, and
 * AdapterMenu renders one centred text row per label. A tap dismisses the dialog and then passes
 * the row index to the callback.
 */
package com.renlalia.wanyoucloud.renlalia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-tap list menu dialog that can only be created through Builder, because both constructors
 * are private.
 */
public class DialogMultiSelect  extends Dialog implements AdapterView.OnItemClickListener {

    private Context context;
    private boolean hideSubTitle = false;
    private boolean showBoldText = true;
    private CharSequence subtitle; //副标题
    private MenuCallBack callBack;   //菜单回调
    private CharSequence title; //标题

    private int height;  //高度
    private int width;   //宽度

    private TextView tv_subtitle;
    private TextView tv_title;

    private ListView lv_menus;
    /**
     * The dialog's own copy of the labels. AdapterMenu reads it for the count, the items and the
     * row text, so a row position always equals a label index.
     */
    private List<String> menuPrompts = new ArrayList();

    private DialogMultiSelect(Context context, int theme, Builder builder) {
        super(context, theme);
        readValueFromBuilder(builder);
    }

    private DialogMultiSelect(Context context, Builder builder) {
        super(context);
        readValueFromBuilder(builder);
    }

    /**
     * Labels are added into this dialog's own list, so a later setMenuPrompt on the same Builder
     * does not change the rows of a dialog already built.
     */
    private void readValueFromBuilder(Builder builder) {
        context = builder.context;
        title = builder.title;
        subtitle = builder.subtitle;
        hideSubTitle = builder.hideSubTitle;
        showBoldText = builder.showBoldText;
        height = builder.height;
        width = builder.width;
        menuPrompts.addAll(builder.menuPrompt);
        callBack = builder.callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_multi_select);
        initView();
    }

    /**
     * Runs from onCreate after setContentView, so the ids resolve inside dialog_multi_select. A
     * null title or subtitle leaves the layout's own text in place, and both the bold flag and the
     * hide flag set the view state in either branch.
     */
    private void initView() {
        tv_title= (TextView) findViewById(R.id.tv_title);
        if (title != null)
            tv_title.setText(title);
        if (showBoldText){
            tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else{
            tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        tv_subtitle= (TextView) findViewById(R.id.tv_subtitle_switch);

        if (subtitle != null)
            tv_subtitle.setText(subtitle);
        if (hideSubTitle){
            tv_subtitle.setVisibility(View.GONE);
        }else{
            tv_subtitle.setVisibility(View.VISIBLE);
        }
        lv_menus = (ListView) findViewById(R.id.lv_menus);
        lv_menus.setAdapter(new AdapterMenu());
        lv_menus.setOnItemClickListener(this);
    }

    @Override
    public void show() {
        // The size is written after super.show(), which runs onCreate on the first show. The
        // Builder default of -2 is WindowManager.LayoutParams.WRAP_CONTENT.
        super.show();
        WindowManager.LayoutParams m = getWindow().getAttributes();
        m.height = height;
        m.width = width;
        getWindow().setAttributes(m);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes before the callback runs. The index is the adapter position: tapping
        // the third row reports 2, which is menuPrompts index 2.
        dismiss();
        if (callBack != null)
            callBack.onMenuClick(position);
    }

    class AdapterMenu extends BaseAdapter {
        @Override
        public int getCount() {
            return menuPrompts.size();
        }

        @Override
        public Object getItem(int position) {
            return menuPrompts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled. A TextView with a 35dp-based height and blue, 18sp, centred text is
         * made only when convertView is null, and every call resets the text for the position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(context);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context,35)));
                TextView tv_menu_prompt = (TextView) convertView;
                tv_menu_prompt.setTextColor(context.getResources().getColor(R.color.blue));
                tv_menu_prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                tv_menu_prompt.setGravity(Gravity.CENTER);
            }
            ((TextView) convertView).setText(menuPrompts.get(position));
            return convertView;
        }
    }

    /**
     * 菜单点击事件接口
     */
    public interface MenuCallBack {
        void onMenuClick(int index);
    }

    /**
     * Collects the options through chained setters, and nothing is built until show(). themeResId
     * stays -1 unless the two-argument constructor is used.
     */
    public static class Builder {
        private Context context;
        private int themeResId = -1;

        private CharSequence title; //标题
        private CharSequence subtitle; //副标题
        private boolean hideSubTitle = false;
        private boolean showBoldText = true;
        private int width = -2;
        private int height = -2;
        private List<String> menuPrompt = new ArrayList<String>();
        private MenuCallBack callBack;   //菜单回调


        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int resId) {
            this.context = context;
            themeResId = resId;
        }

        public Builder setTitle(CharSequence mTitle) {
            title = mTitle;
            return this;
        }


        /**
         * Resolves the string resource at once through the Builder's context.
         */
        public Builder setTitle(int mTitle) {
            title = context.getString(mTitle);
            return this;
        }

        /**
         * hideSubTitle and the showSubTitle methods all write the same flag, so whichever is
         * called last decides whether the subtitle is visible.
         */
        public Builder hideSubTitle() {
            hideSubTitle = true;
            return this;
        }

        public Builder showBoldText(boolean showBoldText) {
            this.showBoldText = showBoldText;
            return this;
        }

        public Builder showSubTitle(CharSequence mSubTitle) {
            this.subtitle = mSubTitle;
            hideSubTitle = false;
            return this;
        }

        public Builder showSubTitle(int mSubTitle) {
            this.subtitle = context.getString(mSubTitle);
            hideSubTitle = false;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * 设置菜单提示
         *
         * @param menuPrompt 菜单提示
         * @return Builder
         */
        public Builder setMenuPrompt(List<String> menuPrompt) {
            // Replaces the labels rather than appending to them. Passing null throws
            // NullPointerException from addAll after the clear has already run.
            this.menuPrompt.clear();
            this.menuPrompt.addAll(menuPrompt);
            return this;
        }

        /**
         * 菜单点击事件
         *
         * @param callBack 点击回调
         * @return Builder
         */
        public Builder setCallBack(MenuCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public void show() {
            // Only a positive theme id selects the themed constructor; the default -1 uses
            // Dialog's default theme.
            if (themeResId > 0) {
                new DialogMultiSelect(context, themeResId, this).show();
            } else {
                new DialogMultiSelect(context, this).show();
            }
        }
    }
}
