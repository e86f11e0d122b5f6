/*
 * Shows files as a sectioned grid in which header rows carry a date and item rows carry a square
 * thumbnail with backup, duration and selection markers. BaseSectionQuickAdapter calls
 * convertHeader for header entries and convert for file entries of the same TimeData list. Every
 * click is passed to the one FileCommonClick listener set through setOnItemClickListener. The
 * selection marker on each item is drawn from the adapter's own select set, while a tap on the
 * item body checks the shared MySubjects selection to decide between an open click and a select
 * click.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.unas.common_lib.utils.ShowTimeStyle;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.backup.WechatBackUp;
import com.renlalia.wanyoucloud.renlalia.bean.TimeData;
import com.renlalia.wanyoucloud.renlalia.preview.utils.ScreenParamConstants;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;
import com.renlalia.wanyoucloud.renlalia.util.GlideRequest;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class AdapterGridWechat extends BaseSectionQuickAdapter<TimeData, BaseViewHolder> {
    /**
     * Read by convert to draw the big selection marker. It can be replaced or read live through
     * setSelect and getSelect.
     */
    HashSet<AbsFile> select = new HashSet<>();
    private FileCommonClick OnItemClickListener_r;
    /**
     * Cell side in pixels, fixed when the adapter is created: 12 px is subtracted from the screen
     * width and the rest is split four ways. For example, 1080 gives (1080 - 12) / 4 = 267.
     */
    private int width = (ScreenParamConstants.screenWidth -12)/4;

    public AdapterGridWechat(int layoutResId, int sectionHeadResId, List<TimeData> data) {
        super(layoutResId, sectionHeadResId, data);
    }



    @Override
    protected void convertHeader(BaseViewHolder helper, TimeData item) {
        helper.setText(R.id.adapter_wechat_time,item.getDate());
        // Shows the header's big marker only when isSelected is exactly 1.
        helper.setVisible(R.id.adapter_wechat_select_r_big_all_header,item.getIsSelected() == 1);
        helper.getView(R.id.adapter_wechat_select_r_all_header).setOnClickListener(v -> {
            if (OnItemClickListener_r != null) {
                // Reports the header's own position and AbsFile. The trailing 1 is passed in every
                // callback of this adapter.
                OnItemClickListener_r.onSelectClick(v, getItemPosition(item),item.getAbsFile(), 1);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeData item) {
        AbsFile absFile = item.getAbsFile();
        // Shows the backup label when the backup list contains this file's node path.
        if (WechatBackUp.getInstance().getList().contains(absFile.getFullPath().nodePath())){
            helper.setVisible(R.id.adapter_wechat_backup_tv,true);
        }else {
            helper.setGone(R.id.adapter_wechat_backup_tv,true);

        }
        // The file type is decided from the file name. Images load directly from the node path,
        // and videos load from a file Uri, with the type icon as placeholder and both sized to
        // width by width.
        if (FileUtil_lenovo.checkImageName(absFile.getFileName())) {
            GlideRequest<Drawable> request = GlideApp.with(getContext()).load(absFile.getFullPath().nodePath())
                    .placeholder(FileUtil_lenovo.getResIdForExtension(absFile));
            request.override(width,width)
                    .into((ImageView) helper.getView(R.id.adapter_wechat_image_r));
            helper.setGone(R.id.adapter_wechat_backup_time,true);
        } else if (FileUtil_lenovo.checkVideoName(absFile.getFileName())) {
            File file = new File(absFile.getFullPath().nodePath());
            GlideRequest<Drawable> request = GlideApp.with(getContext()).load(Uri.fromFile(file))
                    .placeholder(FileUtil_lenovo.getResIdForExtension(absFile));
            request.override(width,width)
                    .into((ImageView) helper.getView(R.id.adapter_wechat_image_r));
            // Reads the duration synchronously on each bind. A value of 0 is used when it cannot
            // be read.
            helper.setText(R.id.adapter_wechat_backup_time, ShowTimeStyle.createTimeStyle(getLocalVideoDuration(absFile.getFullPath().nodePath())));
            helper.setVisible(R.id.adapter_wechat_backup_time,true);
        } else {
            // Clears any pending Glide load before setting the static icon, so an earlier image or
            // video request cannot replace it.
            GlideApp.with(getContext()).clear((ImageView) helper.getView(R.id.adapter_wechat_image_r));
            helper.setImageResource(R.id.adapter_wechat_image_r, FileUtil_lenovo.getResIdForExtension(absFile));
            helper.setGone(R.id.adapter_wechat_backup_time,true);
        }
        helper.getView(R.id.ll_start).setOnClickListener(v -> {
            // With nothing selected in the shared selection subject, a tap opens the item;
            // otherwise it toggles selection.
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0){
                if (OnItemClickListener_r != null) {
                    OnItemClickListener_r.onItemClick(v, getItemPosition(item),item.getAbsFile(), 1);
                }
            }else {
                if (OnItemClickListener_r != null) {
                    OnItemClickListener_r.onSelectClick(v, getItemPosition(item), item.getAbsFile(), 1);
                }
            }

        });

        //呈现选中框
        helper.setVisible(R.id.adapter_wechat_select_r,true);
        helper.setVisible(R.id.adapter_wechat_select_r_all,true);
        if (select.contains(absFile)) {
            helper.setVisible(R.id.adapter_wechat_select_r_big,true);
        } else {
            helper.setGone(R.id.adapter_wechat_select_r_big,true);
        }

        helper.getView(R.id.adapter_wechat_select_r).setOnClickListener(v -> {
            if (OnItemClickListener_r != null) {
                OnItemClickListener_r.onSelectClick(v, getItemPosition(item), item.getAbsFile(), 1);
            }
        });
        helper.getView(R.id.adapter_wechat_select_r_all).setOnClickListener(v -> {
            if (OnItemClickListener_r != null) {
                OnItemClickListener_r.onSelectClick(v, getItemPosition(item), item.getAbsFile(), 1);
            }
        });
        // Sets the image height to the same width, which makes every cell square.
        ViewGroup.LayoutParams layoutParams = helper.getView(R.id.adapter_wechat_image_r).getLayoutParams();
        layoutParams.height = width;
        helper.getView(R.id.adapter_wechat_image_r).setLayoutParams(layoutParams);
    }


    /**
     * Returns the duration in milliseconds as reported by the platform metadata retriever. Any
     * failure, including a missing duration that makes parseInt throw, returns 0. The retriever is
     * released in finally, and release errors are ignored.
     */
    public static int getLocalVideoDuration(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            int duration = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return duration;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void setSelect(HashSet<AbsFile> select) {
        // Stores the given set itself, so later changes the caller makes to it show on the next
        // bind.
        this.select = select;
    }

    public HashSet<AbsFile> getSelect() {
        // Returns the live set, not a copy.
        return select;
    }



    public void setOnItemClickListener(FileCommonClick listener) {
        this.OnItemClickListener_r = listener;
    }

}
