/*
 * Shows a bottom sheet describing one AbsFile: icon, name, location and modification time, plus a
 * size line and, for folders, file and folder counts that refreshData fills in later. onCreate
 * calls initView before setData, because setData writes into the views that initView looks up, and
 * then sets up the window. The content sits in one container holding an info panel and a hierarchy
 * panel. Buttons switch between the panels with a two-part 3D rotation: applyRotation turns the
 * container from 0 to 90 degrees, and DisplayNextView swaps the visible panel at that point and
 * turns it back to 0. The close icon or either "known" button dismisses the dialog.
 */
package com.renlalia.wanyoucloud.renlalia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.animation.Rotate3DAnimation;
import com.renlalia.wanyoucloud.renlalia.bean.FileDetailTask;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;
import com.renlalia.wanyoucloud.widgets.controls.TextButton;

public class DialogFileDetail extends Dialog implements View.OnClickListener {
    /**
     * Must be non-null; setData reads it during onCreate.
     */
    private AbsFile absFile;
    private TextView tv_name;
    private TextView tv_folder;
    private TextView tv_size;
    private TextView tv_time;


    /**
     * Receives the same formatted time as tv_time.
     */
    private TextView tv_time_2;


    private final int MSG_FILE_SIZE = 10000;

    private TextButton tb_known_info;//了解信息返回
    private TextButton tb_view_hierarchy;//查看层次信息
    private TextButton tb_back;//返回层次信息界面
    private TextButton tb_known_hierarchy;//了解层次信息返回

    /**
     * Passed from onClick through applyRotation into DisplayNextView, which uses it to pick the
     * panel to show at the midpoint.
     */
    private static final int ANIMATION_SHOW_HIERARCHY = 1;
    private static final int ANIMATION_SHOW_INFO = 2;
    private FrameLayout layout_container;
    private LinearLayout layout_info;
    private LinearLayout layout_hierarchy;
    private ImageView mIvIcon;
    private LinearLayout mLlFolderNum;
    private LinearLayout mLlFileNum;
    private TextView mTvTitle;
    private TextView mTvFileNum;
    private TextView mTvFolderNum;
    private ImageView mIvClose;

    public DialogFileDetail(Context context, AbsFile absFile, int themeResId) {
        super(context, themeResId);
        this.absFile = absFile;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_file_detail);
        initView();
        setData();
        // Bottom gravity with zero decor padding lets the rounded-top background reach the window
        // edges.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setBackgroundDrawableResource(R.drawable.btn_bg_ffffff_radius_16_top);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    }

    private void initView() {
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mLlFolderNum = (LinearLayout) findViewById(R.id.ll_folder_num);
        mLlFileNum = (LinearLayout) findViewById(R.id.ll_file_num);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvFileNum = (TextView) findViewById(R.id.tv_file_num);
        mTvFolderNum = (TextView) findViewById(R.id.tv_folder_num);
        layout_container = findViewById(R.id.layout_container);
        layout_info = findViewById(R.id.layout_info);
        layout_hierarchy = findViewById(R.id.layout_hierarchy);

        tv_name = findViewById(R.id.tv_name);
        tv_folder = findViewById(R.id.tv_folder);
        tv_size = findViewById(R.id.tv_size);
        tv_time = findViewById(R.id.tv_time);
        tv_time_2 = findViewById(R.id.tv_time_2);

        tb_known_info = findViewById(R.id.btn_info_known);
        tb_known_info.setOnClickListener(this);
        tb_view_hierarchy = findViewById(R.id.btn_view_hierarchy);
        tb_view_hierarchy.setOnClickListener(this);
        tb_back = findViewById(R.id.btn_back);
        tb_back.setOnClickListener(this);
        tb_known_hierarchy = findViewById(R.id.btn_hierarchy_known);
        tb_known_hierarchy.setOnClickListener(this);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check means a tap on the close icon only dismisses a dialog that
                // is on screen.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    private void setData() {
        // Files hide both count rows. Folders show them, and refreshData later writes the counts.
        if (absFile.isFile()) {
            mTvTitle.setText(getContext().getString(R.string.file_information));
            mLlFileNum.setVisibility(View.GONE);
            mLlFolderNum.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(getContext().getString(R.string.folder_information));

            mLlFileNum.setVisibility(View.VISIBLE);
            mLlFolderNum.setVisibility(View.VISIBLE);
        }
        mIvIcon.setImageResource(FileUtil_lenovo.getResIdForExtension(absFile));
        tv_name.setText(absFile.getFileName());
        // Local items show their node path. Remote items get a space label chosen by spaceId (1, 2
        // or 3) followed by getLocation(), so spaceId 2 with location "/docs" shows the
        // bulletin-board label plus "/docs". Any other spaceId gives an empty location.
        String location = absFile.isLocalFile() ? absFile.getNodePath() : (absFile.getSpaceId() == 1 ? (getContext().getString(R.string.person_space) + absFile.getLocation()) : (absFile.getSpaceId() == 2 ? (getContext().getString(R.string.bulletin_board) + absFile.getLocation()) : (absFile.getSpaceId() == 3 ? (getContext().getString(R.string.share_space) + absFile.getLocation()) : "")));
        tv_folder.setText(location);
        // A time of 0 shows blank. A value that lies nearer the current time when read as
        // milliseconds than when read as seconds is passed on as milliseconds. Any other value
        // is treated as seconds and multiplied by 1000, e.g.
        // 1600000123 becomes 1600000123000.
        if (absFile.getFileTime() == 0) {
            tv_time.setText("");
            tv_time_2.setText("");
        } else if (Math.abs(absFile.getFileTime() - System.currentTimeMillis()) <= Math.abs(absFile.getFileTime() * 1000L - System.currentTimeMillis())) {
            tv_time.setText(TimeUtil.getModifyTimeFormat(absFile.getFileTime()));
            tv_time_2.setText(TimeUtil.getModifyTimeFormat(absFile.getFileTime()));
        } else {
            tv_time.setText(TimeUtil.getModifyTimeFormat(absFile.getFileTime() * 1000L));
            tv_time_2.setText(TimeUtil.getModifyTimeFormat(absFile.getFileTime() * 1000L));
        }
        // Only local items and files get a size here; for remote folders tv_size is filled later
        // by refreshData.
        if ((absFile != null && absFile.isLocalFile()) || absFile.isFile()) {
            if (tv_size != null)
                tv_size.setText(FileUtil_lenovo.getSizeFormat(absFile.getFileSize()));
        }
    }

    /**
     * Ignored when data is null or the dialog is not showing. Status 2 writes all three numbers as
     * given, zeros included. Any other status writes "calculating" for each value that is not
     * above zero, so a size of 0 shows "calculating" while 4096 shows a formatted size.
     */
    public void refreshData(FileDetailTask.DataBean data) {
        if (data == null) return;
        if (!isShowing()) return;
        if (data.getStatus() == 2) {
            if (tv_size != null)
                tv_size.setText(FileUtil_lenovo.getSizeFormat(data.getSize()));
            if (mTvFileNum != null)
                mTvFileNum.setText(data.getFileCount() + "");
            if (mTvFolderNum != null)
                mTvFolderNum.setText(data.getDirCount() + "");
        } else {
            if (tv_size != null) {
                if (data.getSize() > 0) {
                    tv_size.setText(FileUtil_lenovo.getSizeFormat(data.getSize()));
                } else {
                    tv_size.setText(getContext().getString(R.string.calculating));
                }
            }

            if (mTvFileNum != null) {
                if (data.getFileCount() > 0) {
                    mTvFileNum.setText(data.getFileCount() + "");
                } else {
                    mTvFileNum.setText(getContext().getString(R.string.calculating));
                }
            }
            if (mTvFolderNum != null) {
                if (data.getDirCount() > 0) {
                    mTvFolderNum.setText(data.getDirCount() + "");
                } else {
                    mTvFolderNum.setText(getContext().getString(R.string.calculating));
                }
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onClick(View v) {
        // Both "known" buttons close the dialog. The other two buttons start the first half-turn,
        // each naming the panel to reveal.
        switch (v.getId()) {
            case R.id.btn_info_known:
            case R.id.btn_hierarchy_known:
                dismiss();
                break;
            case R.id.btn_view_hierarchy:
                applyRotation(ANIMATION_SHOW_HIERARCHY, 0, 90);
                break;
            case R.id.btn_back:
                applyRotation(ANIMATION_SHOW_INFO, 0, 90);
                break;
        }
    }

    private void applyRotation(int position, float start, float end) {
        // The pivot is the container's centre at call time, so the container must already be laid
        // out.
        final float centerX = layout_container.getWidth() / 2.0f;
        final float centerY = layout_container.getHeight() / 2.0f;

        // Create a 3D rotation with 500ms duration
        final Rotate3DAnimation rotation = new Rotate3DAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        // Fill-after holds the container at 90 degrees instead of snapping back to 0 before the
        // listener starts the second half.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());

        // Set up listener for second half of animation
        rotation.setAnimationListener(new DisplayNextView(position));

        // Start animation now
        layout_container.startAnimation(rotation);
    }

    /**
     * Listener for the first half-turn. At its end it swaps the panels and starts the turn from 90
     * back to 0, so the change happens at the midpoint of the flip.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private final int mAnimation;

        private DisplayNextView(int mAnimation) {
            this.mAnimation = mAnimation;
        }

        public void onAnimationEnd(Animation animation) {
            // Pre-load and set the rotation
            final float centerX = layout_container.getWidth() / 2.0f;
            final float centerY = layout_container.getHeight() / 2.0f;
            // The second half mirrors the first, with the same 500 ms duration and decelerating
            // interpolator, and ends at 0 degrees with the new panel facing the viewer.
            final Rotate3DAnimation rotation = new Rotate3DAnimation(90, 0, centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            // Finish second half of animation and ensure proper flipping
            if (mAnimation == ANIMATION_SHOW_HIERARCHY) {
                // The two panels share the container: one shows, the other is gone.
                layout_info.setVisibility(View.GONE);
                layout_hierarchy.setVisibility(View.VISIBLE);
            } else if (mAnimation == ANIMATION_SHOW_INFO) {
                layout_info.setVisibility(View.VISIBLE);
                layout_hierarchy.setVisibility(View.GONE);
                // Focus returns to the info panel when it becomes visible again.
                layout_info.requestFocus();
            }

            layout_container.startAnimation(rotation);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }
}
