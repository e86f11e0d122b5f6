/*
 * Lets the user pick a subtitle file from a list, switch subtitles with a toggle, or ask for a
 * reload. setSubTitles fills the list and marks the current file, showing the ll_no_subtitle view
 * instead when the list is empty. Picking a row reports the File and closes the popup; toggling
 * either way clears the selection and reports null; the reload label calls back only while the
 * toggle is on. All callbacks go to one optional onSelectSubtitleListener.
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
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterSubtitles;
import com.renlalia.wanyoucloud.renlalia.util.DensityUtil;
import com.renlalia.wanyoucloud.widgets.controls.MyToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PopSelectSubtitle extends PopupWindow implements AdapterView.OnItemClickListener, MyToggleButton.onToggleListener {
    public static final int ANCHOR_RIGHT = 1111;
    public static final int ANCHOR_TOP = 2222;
    public static final int ANCHOR_BOTTOM = 3333;
    public static final int ANCHOR_LEFT = 4444;

    private TextView mTvReload;
    private MyToggleButton tg_subtitle;
    private Activity activity;
    private View contentView;
    private int anchor = ANCHOR_RIGHT;
    /**
     * Refilled in place by setSubTitles rather than reassigned, because AdapterSubtitles was
     * constructed with this list object; onItemClick indexes into it by row position.
     */
    private List<File> subTitleFiles = new ArrayList<File>();
    private AdapterSubtitles adapter;
    private ListView lv_subtitles;
    private LinearLayout no_subtitle;

    onSelectSubtitleListener listener;

    public PopSelectSubtitle(Activity activity) {
        this(activity, ANCHOR_RIGHT);
    }

    public PopSelectSubtitle(Activity activity, int anchor) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_select_subtitles, null);
        setContentView(contentView);
        // 380 dp is converted to pixels for the screen density, and the height fills the window.
        setWidth(DensityUtil.dip2px(activity, 380));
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

        setFocusable(true);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_popup_video));

        mTvReload = (TextView) contentView.findViewById(R.id.tv_reload);
        tg_subtitle = (MyToggleButton) contentView.findViewById(R.id.tg_switch);
        tg_subtitle.setOnToggleListener(this);
        this.adapter = new AdapterSubtitles(this.activity, this.subTitleFiles);
        lv_subtitles = (ListView) contentView.findViewById(R.id.lv_subtitles);
        lv_subtitles.setAdapter(adapter);
        lv_subtitles.setOnItemClickListener(this);
        no_subtitle = (LinearLayout) contentView.findViewById(R.id.ll_no_subtitle);
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 字幕开关关闭时不重新加载字幕
                if (!tg_subtitle.getToggleValue()) {
                    return;
                }
                if (PopSelectSubtitle.this.listener != null) {
                    PopSelectSubtitle.this.listener.onReloadSubtitle();
                }
            }
        });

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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reports the file before marking it selected; the selection is kept in the adapter, so it
        // is still highlighted the next time the popup is shown even though it closes here.
        File subTitleFile = subTitleFiles.get(position);
        if (listener != null) {
            listener.onSelectSubtitle(subTitleFile);
        }
        adapter.setSelected(subTitleFile);
        adapter.notifyDataSetChanged();
        dismiss();
    }

    @Override
    public void onToggle(MyToggleButton toggleButton, boolean value) {
        // Only the list visibility follows the toggle value; the selection is cleared and null
        // reported in both directions, so a listener sees null whenever the toggle changes.
        if (value) {
            lv_subtitles.setVisibility(View.VISIBLE);
        } else {
            lv_subtitles.setVisibility(View.GONE);
        }
        adapter.setSelected(null);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectSubtitle(null);
        }
    }

    /**
     * selected is handed to the adapter as the highlighted file and may be null for none; an empty
     * fileList hides the list and shows the no-subtitle layout instead.
     */
    public void setSubTitles(List<File> fileList, File selected) {
        subTitleFiles.clear();
        subTitleFiles.addAll(fileList);
        adapter.setSelected(selected);
        adapter.notifyDataSetChanged();
        if (subTitleFiles.size() == 0) {
            lv_subtitles.setVisibility(View.GONE);
            no_subtitle.setVisibility(View.VISIBLE);
        } else {
            lv_subtitles.setVisibility(View.VISIBLE);
            no_subtitle.setVisibility(View.GONE);
        }
    }

    public void setOnSelectSubtitleListener(onSelectSubtitleListener listener) {
        this.listener = listener;
    }

    /**
     * onSelectSubtitle receives null from onToggle, so implementations must accept a null file.
     */
    public interface onSelectSubtitleListener {
        void onSelectSubtitle(File subTitle);

        void onReloadSubtitle();
    }
}
