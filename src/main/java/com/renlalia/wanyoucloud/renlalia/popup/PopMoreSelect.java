/*
 * Builds a side panel of playback options: a four-column grid of six speed values and three
 * play-type labels, each highlighting the current choice. Both choices are stored through
 * SharedPreferencesUtils, the speed under "SPEED_KEP" and the play type under "VIDEO_PLAY_TYPE",
 * so they carry over between showings. The constructor reads the stored play type once, while
 * show() rereads the stored speed each time before redrawing the grid. A speed tap is also passed
 * to an optional onMoreSelectSpeedListener and leaves the panel open; play-type taps are only
 * stored and recoloured.
 */
package com.renlalia.wanyoucloud.renlalia.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.util.SharedPreferencesUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PopMoreSelect  extends PopupWindow implements View.OnClickListener {

    /**
     * 显示在右边
     */
    public static final int ANCHOR_RIGHT = 1111;
    /**
     * 显示在顶部
     */
    public static final int ANCHOR_TOP = 2222;
    /**
     * 显示在底部
     */
    public static final int ANCHOR_BOTTOM = 3333;
    /**
     * 显示在左边
     */
    public static final int ANCHOR_LEFT = 4444;
    private Activity activity;

    private View contentView;

    /**
     * Read by the constructor to pick the open animation and by show() to pick the gravity used
     * against the activity's content view.
     */
    private int anchor = ANCHOR_RIGHT;

    private RecyclerView mRecycSpeed;
    private List<String> mList;
    private AdapterSpeed adapterSpeed;
    /**
     * Optional; it is checked for null before each call, so speed taps still persist and move the
     * highlight when no listener is set.
     */
    onMoreSelectSpeedListener listener;
    TextView mTvClose;
    TextView mTvSingle;
    TextView mTvList;

    public PopMoreSelect(Activity activity) {
        this(activity, ANCHOR_RIGHT);
    }

    public PopMoreSelect(Activity activity, int anchor) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_more_select, null);
        setContentView(contentView);
        // 400 dp is converted to pixels for the screen density, and the height fills the window.
        setWidth(DensityUtil.dip2px(activity, 400));
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        switch (anchor) {
            case ANCHOR_TOP:
                setAnimationStyle(R.style.AnimTop);
                break;
            case ANCHOR_BOTTOM:
                setAnimationStyle(R.style.AnimBottom);
                break;
            case ANCHOR_RIGHT:
                setAnimationStyle(R.style.AnimRight);
                break;
        }
        mRecycSpeed = (RecyclerView) contentView.findViewById(R.id.recycle_speed);
        mTvClose = (TextView) contentView.findViewById(R.id.tv_close);
        mTvSingle = (TextView) contentView.findViewById(R.id.tv_single);
        mTvList = (TextView) contentView.findViewById(R.id.tv_list);


        // Must run after the three TextViews are looked up, because setPlayType recolours them;
        // "0" is passed as the default, so with nothing stored mTvClose is highlighted.
        setPlayType(SharedPreferencesUtils.getinstance(activity).getStringValue("VIDEO_PLAY_TYPE","0"));

        mTvClose.setOnClickListener(this);
        mTvSingle.setOnClickListener(this);
        mTvList.setOnClickListener(this);

        // Six speed strings, fastest first; in the four-column grid they fall as 2.0, 1.75, 1.5,
        // 1.25 on the first row and 1.0, 0.5 on the second. They are matched to the stored speed
        // as exact strings, so "1.0" and "1" do not match.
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
        this.adapterSpeed = new AdapterSpeed(speed);
        adapterSpeed.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                // Persists the tapped value, moves the highlight to it and notifies the listener;
                // notifyDataSetChanged rebinds every cell so the previously highlighted one turns
                // white again. The popup is not dismissed here.
                SharedPreferencesUtils.getinstance(activity).setStringValue("SPEED_KEP",speed.get(position));
                adapterSpeed.setSpeed(speed.get(position));
                if (listener != null){
                    listener.onMoreSelectSpeed(speed.get(position));
                }
                adapterSpeed.notifyDataSetChanged();
            }
        });
        mRecycSpeed.setLayoutManager(new GridLayoutManager(activity,4));
        mRecycSpeed.setAdapter(adapterSpeed);


        setFocusable(true);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_popup_video));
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
        // Re-syncs the highlight with the stored speed on every show, so the grid reflects the
        // stored value rather than the one seen at construction.
        if (adapterSpeed != null){
            adapterSpeed.setSpeed(SharedPreferencesUtils.getinstance(activity).getStringValue("SPEED_KEP"));
            adapterSpeed.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch both stores the chosen type and recolours the labels; the two steps are
        // independent, so their order within a branch does not matter.
        switch (v.getId()){
            case R.id.tv_close:
                SharedPreferencesUtils.getinstance(activity).setStringValue("VIDEO_PLAY_TYPE","0");
                setPlayType("0");
                break;
            case R.id.tv_single:
                setPlayType("1");
                SharedPreferencesUtils.getinstance(activity).setStringValue("VIDEO_PLAY_TYPE","1");
                break;
            case R.id.tv_list:
                setPlayType("2");
                SharedPreferencesUtils.getinstance(activity).setStringValue("VIDEO_PLAY_TYPE","2");
                break;

        }
    }

    public void setOnMoreSelectSpeedListener(onMoreSelectSpeedListener listener) {
        this.listener = listener;
    }
    public interface onMoreSelectSpeedListener{
        void onMoreSelectSpeed(String  speed);
    }
    private class AdapterSpeed extends BaseQuickAdapter<String, BaseViewHolder>{
        private String speed;

        public AdapterSpeed(List<String> mList) {
            super(R.layout.item_grid_speed,mList);
        }
        /**
         * Null is kept as is and matches no cell; only the empty string is mapped to "1.0", so the
         * 1.0 cell is highlighted in that case.
         */
        public void setSpeed(String speed) {
            this.speed = speed;
            if ("".equals(speed)){
                this.speed = "1.0";
            }

        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, String s) {
            // A cell equal to the selected speed gets the accent colour, and every other cell is
            // set white explicitly so a rebound view does not keep an earlier highlight.
            if (s.equals(speed)){
                baseViewHolder.setText(R.id.tv_speed,s).setTextColor(R.id.tv_speed,getContext().getResources().getColor(R.color.text_color_2a7ddc));
            }else{
                baseViewHolder.setText(R.id.tv_speed,s).setTextColor(R.id.tv_speed,getContext().getResources().getColor(R.color.white));
            }
        }
    }
    /**
     * 设置播放是单曲列表
     *
     * @param type
     */

    private void setPlayType(String type) {
        // All three labels are reset to white before one is highlighted, so at most one is
        // coloured; a type other than "0", "1" or "2" leaves all three white.
        mTvClose.setTextColor(activity.getResources().getColor(R.color.white));
        mTvSingle.setTextColor(activity.getResources().getColor(R.color.white));
        mTvList.setTextColor(activity.getResources().getColor(R.color.white));
        if ("0".equals(type)) {
            mTvClose.setTextColor(activity.getResources().getColor(R.color.text_color_7bd2ff));
        } else if ("1".equals(type)) {
            mTvSingle.setTextColor(activity.getResources().getColor(R.color.text_color_7bd2ff));
        } else if ("2".equals(type)) {
            mTvList.setTextColor(activity.getResources().getColor(R.color.text_color_7bd2ff));
        }
    }
}
