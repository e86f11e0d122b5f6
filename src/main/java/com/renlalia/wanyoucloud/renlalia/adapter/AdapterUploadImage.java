/*
 * Renders a sectioned grid of local images and videos grouped under date headers, each cell square
 * at a quarter of the screen width. Headers show the date and an all-selected marker. Each item
 * chooses image or video loading from FileUtil_lenovo's extension code. Video items read their
 * duration from the file's metadata during binding through getLocalVideoDuration. All selection
 * markers follow each TimeData's isSelected flag.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.unas.common_lib.utils.ShowTimeStyle;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.bean.TimeData;
import com.renlalia.wanyoucloud.renlalia.preview.utils.ScreenParamConstants;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;

import java.io.File;
import java.util.List;

public class AdapterUploadImage extends BaseSectionQuickAdapter<TimeData, BaseViewHolder> {
    /**
     * Four columns share the screen width less 12 px, e.g. (1080 - 12) / 4 = 267 px. It is read
     * once per adapter from ScreenParamConstants, so that value must be set before construction.
     */
    private int width = (ScreenParamConstants.screenWidth - 12) / 4;

    public AdapterUploadImage(int layoutResId, int sectionHeadResId, List<TimeData> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, TimeData item) {
        helper.setText(R.id.adapter_wechat_time, item.getDate());
        // The all-selected marker shows only when isSelected equals 1; any other value hides it.
        helper.setVisible(R.id.adapter_wechat_select_r_big_all_header, item.getIsSelected() == 1);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeData item) {

        AbsFile absFile = item.getAbsFile();
        int resid = FileUtil_lenovo.getFileExtensionImage(absFile);
        // Only the two codes handled below load a thumbnail; any other code loads nothing and
        // leaves the duration label as it was.
        switch (resid) {
            // 图片
            case 11:
                File file = new File(absFile.getFullPath().nodePath());
                GlideApp.with(getContext()).load(file).placeholder(R.drawable.backup_image).override(width, width).into((ImageView) helper.getView(R.id.adapter_wechat_image_r));
                // Images have no duration, so the label is removed, taking no layout space.
                helper.setGone(R.id.adapter_wechat_backup_time, true);

                break;
            // 视频
            case 13:
                File file2 = new File(absFile.getFullPath().nodePath());
                // DiskCacheStrategy.DATA caches the source data, and Glide decodes a frame from
                // the video file as the thumbnail.
                GlideApp.with(getContext()).load(Uri.fromFile(file2))
                        .diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.backup_video).override(width, width).into((ImageView) helper.getView(R.id.adapter_wechat_image_r));
                // The duration is read synchronously from the file's metadata on every bind, then
                // formatted by ShowTimeStyle; a failed read yields 0.
                helper.setText(R.id.adapter_wechat_backup_time, ShowTimeStyle.createTimeStyle(getLocalVideoDuration(absFile.getFullPath().nodePath())));
                helper.setVisible(R.id.adapter_wechat_backup_time, true);
                break;
        }

        helper.setVisible(R.id.adapter_wechat_select_r, true);
        helper.setVisible(R.id.adapter_wechat_select_r_all, true);
        if (item.getIsSelected() == 1) {
            helper.setVisible(R.id.adapter_wechat_select_r_big, true);
        } else {
            // setGone, rather than hiding with setVisible, so the hidden marker takes no layout
            // space.
            helper.setGone(R.id.adapter_wechat_select_r_big, true);
        }
        // Setting the height to the computed width makes each cell square.
        ViewGroup.LayoutParams layoutParams = helper.getView(R.id.adapter_wechat_image_r).getLayoutParams();
        layoutParams.height = width;
        helper.getView(R.id.adapter_wechat_image_r).setLayoutParams(layoutParams);

    }

    /**
     * Returns the duration metadata in milliseconds, or 0 when the source can't be opened or the
     * value is missing or unparsable; parseInt of a null value throws and lands in the catch.
     */
    public static int getLocalVideoDuration(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            int duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return duration;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Released in finally so the retriever is freed on every path; its own exceptions
                // are swallowed so they can't replace the returned value.
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }
}
