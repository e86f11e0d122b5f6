/*
 * Shows a playlist of the user file list shared through MySubjects in a popup that slides in from
 * the bottom, the top or the right, where the user can pick a video or remove one. The constructor
 * inflates the layout, binds the shared list to a RecyclerView adapter and wires the click
 * handlers. show() places the window by the anchor and refreshes the play-mode label from shared
 * preferences. Both picking and removing report back through OnSelectVideoListener, so a listener
 * must be set to receive either event.
 */
package com.renlalia.wanyoucloud.renlalia.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.util.SharedPreferencesUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.DensityUtil;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.util.List;

public class PopVideoList extends PopupWindow {
    /**
     * Anchor codes fixed at construction; the same value picks the slide animation in the
     * constructor and the gravity used by show().
     */
    public static final int ANCHOR_BOTTOM = 3333;
    public static final int ANCHOR_TOP = 2222;
    public static final int ANCHOR_RIGHT = 1111;
    public static final int ANCHOR_LEFT = 4444;
    /**
     * Kept for show(), which places the window on this activity's content view and reads its
     * preferences.
     */
    private Activity activity;
    private View contentView;
    private int anchor;

    private AdapterVideoList mAdapterVideoList;
    private RecyclerView mRecycVideoList;
    private TextView mTvType;
    private ImageView mIvIcon;
    private TextView mTvFileNum;

    /**
     * Uses the right anchor, so the list slides in from the side and sits vertically centered.
     */
    public PopVideoList(Activity context) {
        this(context, ANCHOR_RIGHT);
    }

    public PopVideoList(final Activity context, int anchor) {
        super(context);
        this.activity = context;
        this.anchor = anchor;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_video_list, null);
        setContentView(contentView);
        // The width is 350 dp converted to pixels for the device density, and the height fills the
        // screen.
        setWidth(DensityUtil.dip2px(context, 350));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Only bottom, top and right set an animation style; any other anchor value keeps the
        // PopupWindow default.
        switch (anchor){
            case ANCHOR_BOTTOM: {
                setAnimationStyle(R.style.AnimBottom);
            }break;
            case ANCHOR_TOP: {
                setAnimationStyle(R.style.AnimTop);
            }break;
            case ANCHOR_RIGHT: {
                setAnimationStyle(R.style.AnimRight);
            }break;
        }

        mIvIcon = contentView.findViewById(R.id.iv_icon);
        mTvType = contentView.findViewById(R.id.tv_type);
        mTvFileNum = contentView.findViewById(R.id.tv_file_num);
        mRecycVideoList = contentView.findViewById(R.id.recycler_video);
        // A vertical, non-reversed list, one row per file.
        mRecycVideoList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        mAdapterVideoList = new AdapterVideoList();
        mRecycVideoList.setAdapter(mAdapterVideoList);
        // The same list object is given to the adapter and read again for the file count.
        final List<AbsFile> userFiles = MySubjects.getInstance().getUserFileSubject().getUserFiles();
        mAdapterVideoList.setNewData(userFiles);

        // Registering iv_close sends its taps to the child click listener below instead of the
        // item click listener.
        mAdapterVideoList.addChildClickViewIds(R.id.iv_close);
        mAdapterVideoList.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.iv_close: {
                        // The entry is removed from the shared list held by the subject, not from
                        // a copy. For example, with [A, B (selected), C], closing A at position 0
                        // leaves [B, C].
                        MySubjects.getInstance().getUserFileSubject().getUserFiles().remove(position);
                        // Tells the subject's other observers that the list changed before this
                        // popup redraws its rows.
                        MySubjects.getInstance().getUserFileSubject().Notify();
                        mAdapterVideoList.notifyDataSetChanged();
                        mTvFileNum.setText(String.format(context.getString(R.string.playlist_1), userFiles.size()));
                        // The list is read again to find where the selected file now sits. In the
                        // example above B moves from index 1 to 0, so setCurrentPosition(0) is
                        // sent.
                        List<AbsFile> newUserFiles = MySubjects.getInstance().getUserFileSubject().getUserFiles();
                        if (newUserFiles != null && newUserFiles.size() > 0) {
                            for (int i = 0; i < newUserFiles.size(); i++) {
                                if (newUserFiles.get(i).isSelect()) {
                                    if (listener != null) {
                                        listener.setCurrentPosition(i);
                                    }
                                    // Stops at the first selected file; if none is selected, or
                                    // the list is now empty, the listener is not called.
                                    break;
                                }
                            }
                        }
                    }break;
                }
            }
        });
        mAdapterVideoList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (listener != null) {
                    // The file is taken from the adapter's data at the tapped position and passed
                    // on together with that index.
                    listener.onSelectVideo(mAdapterVideoList.getData().get(position), position);
                }
            }
        });

        // The count shown on opening is the list size formatted into the playlist_1 string, and
        // the close handler updates it again after each removal.
        mTvFileNum.setText(String.format(context.getString(R.string.playlist_1), userFiles.size()));

        // Focusable, with a background drawable, so the popup takes focus while it is open.
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popup_video));
    }

    /**
     * Shows the window on the activity's content view with a gravity that matches the anchor; an
     * anchor value with no case here does not show the window.
     */
    public void show() {
        switch (anchor){
            case ANCHOR_BOTTOM: {
                showAtLocation(activity.getWindow().getDecorView()
                        .<View>findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }break;
            case ANCHOR_TOP: {
                showAtLocation(activity.getWindow().getDecorView()
                        .<View>findViewById(android.R.id.content), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            }break;
            case ANCHOR_RIGHT: {
                showAtLocation(activity.getWindow().getDecorView()
                        .<View>findViewById(android.R.id.content), Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
            }break;
        }

        // The play mode comes from the VIDEO_PLAY_TYPE preference and defaults to "0". "0" hides
        // the icon and label but keeps their space, "1" shows single-episode cycle, "2" shows list
        // loop, and any other value leaves the views as they were.
        String type = SharedPreferencesUtils.getinstance(activity).getStringValue("VIDEO_PLAY_TYPE", "0");
        if ("0".equals(type)) {
            mIvIcon.setVisibility(View.INVISIBLE);
            mTvType.setVisibility(View.INVISIBLE);
        } else if ("1".equals(type)) {
            mIvIcon.setVisibility(View.VISIBLE);
            mTvType.setVisibility(View.VISIBLE);
            mTvType.setText(R.string.single_episode_cycle);
            mIvIcon.setImageResource(R.drawable.icon_singlesetcycle_video);
        } else if ("2".equals(type)) {
            mIvIcon.setVisibility(View.VISIBLE);
            mTvType.setVisibility(View.VISIBLE);
            mTvType.setText(R.string.list_loop);
            mIvIcon.setImageResource(R.drawable.icon_lstloop_video);
        }
        // Redraws the rows so each shows the current selection state, which may have changed while
        // the popup was closed.
        if(mAdapterVideoList!=null){
            mAdapterVideoList.notifyDataSetChanged();
        }
    }

    private class AdapterVideoList extends BaseQuickAdapter<AbsFile, BaseViewHolder> {
        public AdapterVideoList() {
            super(R.layout.video_play_list_item);
        }

        /**
         * A selected file gets the highlight text color and the check icon on iv_close; any other
         * file gets white text and the delete icon. The file-type icon is chosen from the file's
         * extension.
         */
        @Override
        protected void convert(BaseViewHolder holder, AbsFile file) {
            holder.setText(R.id.tv_name, file.getFileName())
                    .setTextColor(R.id.tv_name, file.isSelect() ?
                            getContext().getResources().getColor(R.color.text_color_7bd2ff)
                            : getContext().getResources().getColor(R.color.white))
                    .setImageResource(R.id.iv_close, file.isSelect() ?
                            R.drawable.icon_check_video
                            : R.drawable.icon_delete_video);
            ImageView view = holder.getView(R.id.iv_icon);
            view.setImageResource(FileUtil_lenovo.getResIdForExtension(file));
        }
    }

    /**
     * Implemented by the player screen. onSelectVideo receives a tapped file and its index;
     * setCurrentPosition receives the selected file's new index after a removal.
     */
    public interface OnSelectVideoListener{
        void onSelectVideo(AbsFile file, int position);
        void setCurrentPosition(int currentPosition);
    }

    /**
     * May be null; both click handlers check it before calling.
     */
    OnSelectVideoListener listener;
    public void setOnSelectVideoListener(OnSelectVideoListener listener) {
        this.listener = listener;
    }
}
