/*
 * Shows a side list of channel names and reports which row was tapped. setData refills the backing
 * list, marks the selected index in AdapterChannels and redraws; a tap hands the row position to
 * an optional onSelectChannelListener and then closes the popup.
 */
package com.renlalia.wanyoucloud.renlalia.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterChannels;
import com.renlalia.wanyoucloud.renlalia.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PopSelectChannel extends PopupWindow implements AdapterView.OnItemClickListener {
    public static final int ANCHOR_RIGHT = 1111;
    public static final int ANCHOR_TOP = 2222;
    public static final int ANCHOR_BOTTOM = 3333;
    public static final int ANCHOR_LEFT = 4444;


    private Activity activity;
    private View contentView;
    private int anchor = ANCHOR_RIGHT;
    /**
     * Refilled in place by setData rather than reassigned, because AdapterChannels was constructed
     * with this list object.
     */
    List<String> channels = new ArrayList<String>();
    private AdapterChannels adapter;
    private ListView lv_channel;

    onSelectChannelListener listener;

    public PopSelectChannel(Activity activity) {
        this(activity, ANCHOR_RIGHT);
    }

    public PopSelectChannel(Activity activity, int anchor) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_select_channels, null);
        setContentView(contentView);
        // 300 dp is converted to pixels for the screen density, and the height fills the window.
        setWidth(DensityUtil.dip2px(activity, 300));
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        switch (anchor) {
            case ANCHOR_TOP:
                setContentView(contentView);
                setAnimationStyle(R.style.AnimTop);
                break;
            case ANCHOR_BOTTOM:
                setAnimationStyle(R.style.AnimBottom);
                break;
            case ANCHOR_RIGHT:
                setContentView(contentView);
                setAnimationStyle(R.style.AnimRight);
                break;
        }

        // Focusable so the popup takes input focus, letting the back key close it.
        setFocusable(true);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.video_play_right_bg));
        // Built while channels is still empty; rows appear only after setData fills the list and
        // calls notifyDataSetChanged.
        this.adapter = new AdapterChannels(activity, channels);
        lv_channel = (ListView) contentView.findViewById(R.id.lv_channel);
        lv_channel.setAdapter(adapter);
        lv_channel.setOnItemClickListener(this);
    }

    public void show() {
        switch (anchor) {

            case ANCHOR_TOP:
                showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case ANCHOR_BOTTOM:
                showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case ANCHOR_RIGHT:
                showAtLocation(activity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
                break;
        }
    }

    /**
     * channel is a row index handed to the adapter as the selected entry; passing an empty datas
     * list clears every row.
     */
    public void setData(List<String> datas, int channel) {
        channels.clear();
        channels.addAll(datas);
        adapter.setSelected(channel);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onSelectChannel(position);
        }
        dismiss();
    }

    public void setOnSelectChannelListener(onSelectChannelListener listener) {
        this.listener = listener;
    }

    public interface onSelectChannelListener {
        void onSelectChannel(int channel);
    }

}
