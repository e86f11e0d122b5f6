/*
 * A side popup that lists playback speeds. The chosen speed is saved under the "SPEED_KEP"
 * preference, highlighted in the list and passed to an optional listener. The anchor value chosen
 * at construction picks both the entry animation and where show() places the window. Because
 * show() re-reads the saved value each time, a change made elsewhere is reflected on the next
 * display.
 */
package com.renlalia.wanyoucloud.renlalia.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.util.SharedPreferencesUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PopDoubleSpeed extends PopupWindow {
    private Activity activity;
    private int anchor;
    private View contentView;
    public static final int ANCHOR_RIGHT = 1111;
    public static final int ANCHOR_TOP = 2222;
    public static final int ANCHOR_BOTTOM = 3333;
    /**
     * No case in the constructor or in show() handles this value.
     */
    public static final int ANCHOR_LEFT = 4444;
    private RecyclerView mRecycSpeed;

    public PopDoubleSpeed(Activity activity) {
        this(activity, ANCHOR_RIGHT);
    }

    public PopDoubleSpeed(Activity activity, int anchor) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_double_speed, null);
        setContentView(contentView);
        // The width is 250 dp converted to pixels, and the height fills the parent.
        setWidth(DensityUtil.dip2px(activity, 250));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        switch (anchor) {
            case ANCHOR_RIGHT:
                setAnimationStyle(R.style.AnimRight);
                break;
            case ANCHOR_TOP:
                setAnimationStyle(R.style.AnimTop);
                break;

            case ANCHOR_BOTTOM:
                setAnimationStyle(R.style.AnimBottom);
                break;
        }

        // Entries are matched by exact string comparison, so a saved value must be spelled as one
        // of these, e.g. "1.0" and not "1".
        List<String> speed = new ArrayList<String>() {
            {
                add("2.0");
                add("1.75");
                add("1.5");
                add("1.25");
                add("1.0");
                add("0.5");
            }
        };
        adapterSpeed = new AdapterSpeed(speed);
        adapterSpeed.setSpeed(SharedPreferencesUtils.getinstance(this.activity).getStringValue("SPEED_KEP"));

        adapterSpeed.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Persists the choice first, so the next show() highlights it again. The highlight
                // is then updated and the change is reported.
                SharedPreferencesUtils.getinstance(activity).setStringValue("SPEED_KEP", speed.get(position));

                adapterSpeed.setSpeed(speed.get(position));
                // The listener is read at click time, so one set after construction is still
                // called.
                if (listener != null)
                    listener.onSelectSpeed(speed.get(position));
                adapterSpeed.notifyDataSetChanged();
            }
        });


        mRecycSpeed = contentView.findViewById(R.id.video_speed);
        mRecycSpeed.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false));

        mRecycSpeed.setAdapter(adapterSpeed);
        setFocusable(true);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_popup_video));
    }

    /**
     * Declared after the constructor but assigned inside it, so it is non-null once construction
     * finishes.
     */
    private AdapterSpeed adapterSpeed;

    public void show() {
        // For ANCHOR_LEFT or any unlisted value, showAtLocation is not called, but the adapter
        // below is still refreshed.
        switch (anchor) {
            case ANCHOR_RIGHT:
                showAtLocation((activity.getWindow().getDecorView().<View>findViewById(android.R.id.content)), Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
                break;

            case ANCHOR_TOP:
                showAtLocation((activity.getWindow().getDecorView().<View>findViewById(android.R.id.content)), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case ANCHOR_BOTTOM:
                showAtLocation((activity.getWindow().getDecorView().<View>findViewById(android.R.id.content)), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
        if (adapterSpeed != null) {
            // Rebinds every row so the highlight follows the value saved in preferences.
            adapterSpeed.setSpeed(SharedPreferencesUtils.getinstance(activity).getStringValue("SPEED_KEP"));

            adapterSpeed.notifyDataSetChanged();
        }
    }

    onSelectSpeedListener listener;

    public void setOnSelectSpeedListener(onSelectSpeedListener listener) {
        this.listener = listener;
    }

    public interface onSelectSpeedListener {
        void onSelectSpeed(String  speed);
    }

    private class AdapterSpeed extends BaseQuickAdapter<String, BaseViewHolder> {

        private String speed;

        public AdapterSpeed(@Nullable List<String> data) {
            super(R.layout.item_speed, data);
        }

        public void setSpeed(String speed) {
            // An empty saved value is treated as "1.0", so normal speed is highlighted by default.
            this.speed = speed;
            if( "".equals(speed) )
                this.speed = "1.0";

        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, String item) {
            // The row matching the current speed is coloured to mark it, and all other rows are
            // white.
            if (item.equals(speed)) {
                helper.setText(R.id.item_speed1, item).setTextColor(R.id.item_speed1, getContext().getResources().getColor(R.color.text_color_2a7ddc));
            } else {
                helper.setText(R.id.item_speed1, item).setTextColor(R.id.item_speed1, getContext().getResources().getColor(R.color.white));
            }

        }
    }


}
