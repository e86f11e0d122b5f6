/*
 * A dropdown popup for picking a sort field (name, size or modification time) and a list or grid
 * display mode, which marks the current choices with indicator images and reports changes through
 * PopOderCallback. initList fills lasts with five indicator images in a fixed order: name, size,
 * time, list, grid. The constructors, onClick and disSelectAllOrder all index into that list, so
 * initList has to run before them. Each click hides every indicator, shows one for the sort field
 * and one at showmode + 3 for the display mode, calls the callback and dismisses. show dims the
 * host window, which needs the context to be an Activity, and dismiss restores it.
 */
package com.renlalia.wanyoucloud.renlalia.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

import java.util.ArrayList;
import java.util.List;

public class PopWindowOrderFile extends PopupWindow implements View.OnClickListener{
    private View contentView;
    private Context context;
    private View anchorView;
    private LinearLayout tv_order_name;
    private ImageView tv_order_name_head;
    private ImageView tv_order_name_last;
    private TextView tv_order_name_text;

    private LinearLayout tv_order_size;
    private ImageView tv_order_size_head;
    private ImageView tv_order_size_last;
    private TextView tv_order_size_text;

    private LinearLayout tv_order_time;
    private ImageView tv_order_time_head;
    private ImageView tv_order_time_last;
    private TextView tv_order_time_text;

    private LinearLayout view_by_list;
    private ImageView view_by_list_head;
    private ImageView view_by_list_last;
    private TextView view_by_list_text;

    private LinearLayout view_by_grid;
    private ImageView view_by_grid_head;
    private ImageView view_by_grid_last;
    private TextView view_by_grid_text;

    private PopOderCallback popOderCallback;


    /**
     * Expected to be "name", "size" or "mtime". Any other value gets -1 from getIndex, so no sort
     * indicator is shown.
     */
    private String sortBy = "name";
    /**
     * Toggled on every sort click, whichever field is tapped. Any value other than "asc" flips to
     * "asc".
     */
    private String sortDirection = "asc";
    /**
     * Filled only by initList. Indexes 0 to 2 are the sort indicators, 3 is list mode and 4 is
     * grid mode.
     */
    private List<ImageView> lasts = new ArrayList<>();
    /**
     * Set to 0 for list and 1 for grid by onClick. The mode indicator index is showmode + 3.
     */
    private int showmode;
    /**
     * Looked up only by the constructor that takes isShowSort, and hidden or shown together with
     * the three sort rows.
     */
    private View view;
    private boolean isShowSort=true;
    /**
     * initList runs first because the switch and disSelectAllOrder below read lasts.
     */
    public PopWindowOrderFile(Context context, View anchorView, View contentView, int width , int height, boolean focutable, String sortBy, String sortDirection, int showmode, PopOderCallback popOderCallback){
        super(contentView,width,height,focutable);
        this.context = context;
        this.anchorView = anchorView;
        this.contentView = contentView;
        this.sortBy = sortBy;
        this.sortDirection = sortDirection;
        this.showmode = showmode;
        this.popOderCallback = popOderCallback;
        initList();
        //设置popwindow的其他属性
        this.setTouchable(true);
        this.setFocusable(true);


        view_by_list = contentView.findViewById(R.id.view_by_list);
        view_by_list.setOnClickListener(this);

        view_by_grid = contentView.findViewById(R.id.view_by_grid);
        view_by_grid.setOnClickListener(this);

        tv_order_name = contentView.findViewById(R.id.tv_order_name);
        tv_order_name.setOnClickListener(this);
        tv_order_size = contentView.findViewById(R.id.tv_order_size);
        tv_order_size.setOnClickListener(this);
        tv_order_time = contentView.findViewById(R.id.tv_order_time);
        tv_order_time.setOnClickListener(this);
        disSelectAllOrder();		//clear all selected lables

        // For example, sortBy "size" shows lasts[1]. A value not listed leaves every sort
        // indicator hidden.
        switch (sortBy) {
            case "name":
                lasts.get(0).setVisibility(View.VISIBLE);
                break;
            case "size":
                lasts.get(1).setVisibility(View.VISIBLE);
                break;
            case "mtime":
                lasts.get(2).setVisibility(View.VISIBLE);
                break;
        }
        // 0 shows the list indicator at index 3; any other value shows the grid indicator at index
        // 4.
        if(showmode == 0)
            lasts.get(3).setVisibility(View.VISIBLE);
        else
            lasts.get(4).setVisibility(View.VISIBLE);
    }



    /**
     * Same setup as the other constructor, plus isShowSort. When it is false, the three sort rows
     * and the view with id view are removed with GONE, leaving only the display-mode choices. The
     * layout must contain R.id.view here.
     */
    public PopWindowOrderFile(Context context, View anchorView, View contentView, int width , int height, boolean focutable, String sortBy, String sortDirection, int showmode,boolean isShowSort, PopOderCallback popOderCallback){
        super(contentView,width,height,focutable);
        this.context = context;
        this.anchorView = anchorView;
        this.contentView = contentView;
        this.sortBy = sortBy;
        this.sortDirection = sortDirection;
        this.showmode = showmode;
        this.popOderCallback = popOderCallback;
        this.isShowSort=isShowSort;
        initList();
        this.setTouchable(true);
        this.setFocusable(true);
        view=contentView.findViewById(R.id.view);
        tv_order_name = contentView.findViewById(R.id.tv_order_name);
        tv_order_name.setOnClickListener(this);
        tv_order_size = contentView.findViewById(R.id.tv_order_size);
        tv_order_size.setOnClickListener(this);
        tv_order_time = contentView.findViewById(R.id.tv_order_time);
        tv_order_time.setOnClickListener(this);

        view_by_list = contentView.findViewById(R.id.view_by_list);
        view_by_list.setOnClickListener(this);

        view_by_grid = contentView.findViewById(R.id.view_by_grid);
        view_by_grid.setOnClickListener(this);
        disSelectAllOrder();		//clear all selected lables

        switch (sortBy) {
            case "name":
                lasts.get(0).setVisibility(View.VISIBLE);
                break;
            case "size":
                lasts.get(1).setVisibility(View.VISIBLE);
                break;
            case "mtime":
                lasts.get(2).setVisibility(View.VISIBLE);
                break;
        }
        if(showmode == 0)
            lasts.get(3).setVisibility(View.VISIBLE);
        else
            lasts.get(4).setVisibility(View.VISIBLE);


        if(this.isShowSort){
            tv_order_name.setVisibility(View.VISIBLE);
            tv_order_size.setVisibility(View.VISIBLE);
            tv_order_time.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }else {
            tv_order_name.setVisibility(View.GONE);
            tv_order_size.setVisibility(View.GONE);
            tv_order_time.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }




    // 排序字段在lasts中的位置:0 名称,1 大小,2 时间
    private int getIndex(String Str) {
        switch (Str) {
            case "name":
                return 0;
            case "size":
                return 1;
            case "mtime":
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Negative indexes are ignored, so an unknown sort field simply leaves its indicator hidden.
     */
    private void Selected(int i) {
        if (i < 0) {
            return;
        }
        lasts.get(i).setVisibility(View.VISIBLE);
    }

    /**
     * The order of the adds at the end fixes the indexes used by getIndex and by showmode + 3. The
     * head and text views are looked up but are not put into lasts.
     */
    private void initList(){
        tv_order_name_head = contentView.findViewById(R.id.tv_order_name_head);
        tv_order_size_head = contentView.findViewById(R.id.tv_order_size_head);
        tv_order_time_head = contentView.findViewById(R.id.tv_order_time_head);
        view_by_list_head = contentView.findViewById(R.id.view_by_list_head);
        view_by_grid_head = contentView.findViewById(R.id.view_by_grid_head);


        tv_order_name_last = contentView.findViewById(R.id.tv_order_name_last);
        tv_order_size_last = contentView.findViewById(R.id.tv_order_size_last);
        tv_order_time_last = contentView.findViewById(R.id.tv_order_time_last);
        view_by_list_last = contentView.findViewById(R.id.view_by_list_last);
        view_by_grid_last = contentView.findViewById(R.id.view_by_grid_last);

        tv_order_name_text = contentView.findViewById(R.id.tv_order_name_text);
        tv_order_size_text = contentView.findViewById(R.id.tv_order_size_text);
        tv_order_time_text = contentView.findViewById(R.id.tv_order_time_text);
        view_by_list_text = contentView.findViewById(R.id.view_by_list_text);
        view_by_grid_text = contentView.findViewById(R.id.view_by_grid_text);

        lasts.add(tv_order_name_last);
        lasts.add(tv_order_size_last);
        lasts.add(tv_order_time_last);
        lasts.add(view_by_list_last);
        lasts.add(view_by_grid_last);
    }

    /**
     * Hides all five indicators, sort and display mode alike, so callers must re-show both kinds
     * afterwards.
     */
    private void disSelectAllOrder() {
        for (int i = 0; i < lasts.size(); i++) {
            lasts.get(i).setVisibility(View.GONE);
        }
    }

    //设置显示
    public void show(){
        WindowManager.LayoutParams wl= ((Activity)context).getWindow().getAttributes();
        // Half alpha dims the whole Activity window while the popup is open. dismiss sets it back
        // to 1.
        wl.alpha=0.5f;
        ((Activity)context).getWindow().setAttributes(wl);
        // Opens the popup directly below the anchor view.
        showAsDropDown(anchorView);
    }

    @Override
    public void dismiss(){
        WindowManager.LayoutParams wl = ((Activity)context).getWindow().getAttributes();
        // The alpha is restored before the popup closes. Every dismiss call, including the one at
        // the end of onClick, goes through this override.
        wl.alpha = 1f;
        ((Activity)context).getWindow().setAttributes(wl);
        super.dismiss();
    }



    @Override
    public void onClick(View v) {
        // Trace: sortDirection "asc", then a tap on name sets "desc", shows indexes 0 and showmode
        // + 3, and calls setSortBy("name", "desc"). A tap on grid sets showmode to 1, shows the
        // current sort index and index 4, then calls setShow(1).
        switch (v.getId()){
            case R.id.tv_order_name:
                disSelectAllOrder();
                sortBy = "name";
                sortDirection = "asc".equals(sortDirection) ? "desc" : "asc";
                Selected(getIndex(sortBy));
                Selected(showmode+3);
                popOderCallback.setSortBy(sortBy, sortDirection);
                break;
            case R.id.tv_order_size:
                sortBy = "size";
                sortDirection = "asc".equals(sortDirection) ? "desc" : "asc";
                disSelectAllOrder();
                Selected(getIndex(sortBy));
                Selected(showmode+3);
                popOderCallback.setSortBy(sortBy, sortDirection);
                break;
            case R.id.tv_order_time:
                sortBy = "mtime";
                sortDirection = "asc".equals(sortDirection) ? "desc" : "asc";
                disSelectAllOrder();
                Selected(getIndex(sortBy));
                Selected(showmode+3);
                popOderCallback.setSortBy(sortBy, sortDirection);
                break;
            case R.id.view_by_list:
                showmode = 0;
                disSelectAllOrder();
                Selected(getIndex(sortBy));
                Selected(showmode+3);
                popOderCallback.setShow(showmode);
                break;
            case R.id.view_by_grid:
                showmode = 1;
                disSelectAllOrder();
                Selected(getIndex(sortBy));
                Selected(showmode+3);
                popOderCallback.setShow(showmode);
                break;
        }
        // Runs after every click, including ids not matched by the switch, so the popup always
        // closes.
        dismiss();
    }

    /**
     * Disables only the three sort rows and fades them to half alpha. The list and grid rows stay
     * clickable.
     */
    public void setOrderUnClick(){
        this.tv_order_name.setClickable(false);
        this.tv_order_size.setClickable(false);
        this.tv_order_time.setClickable(false);
        this.tv_order_name.setAlpha(0.5f);
        this.tv_order_size.setAlpha(0.5f);
        this.tv_order_time.setAlpha(0.5f);
    }

    /**
     * setSortBy receives the field and its new direction. setShow receives 0 for list or 1 for
     * grid.
     */
    public interface PopOderCallback {
        void setSortBy(String sortby, String order);

        void setShow(int showmode);
    }
}
