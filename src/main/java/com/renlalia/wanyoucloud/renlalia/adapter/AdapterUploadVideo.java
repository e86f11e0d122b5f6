/*
 * Renders date-grouped video thumbnails in a sectioned grid of square cells, each a quarter of the
 * screen width, with a duration label and a selection marker driven by TimeData's isSelected flag.
 * The shown duration comes from the value stored on AbsFile rather than from reading the file.
 * getLocalVideoDuration offers metadata-based reading as a separate static helper.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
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
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;

import java.io.File;
import java.util.List;

public class AdapterUploadVideo extends BaseSectionQuickAdapter<TimeData, BaseViewHolder> {
    /**
     * Set only by the three-argument constructor; the other two leave it at 0, and that 0 is what
     * reaches override and the cell height.
     */
    private int width;
    public AdapterUploadVideo(int layoutResId) {
        super(layoutResId);
    }

    public AdapterUploadVideo(int layoutResId, List<TimeData> data) {
        super(layoutResId, data);
    }

    public AdapterUploadVideo(int layoutResId, int sectionHeadResId, List<TimeData> data) {
        super(layoutResId, sectionHeadResId, data);
        // (screenWidth - 12) / 4 gives four columns; a 720 px screen gives 177 px.
        width=(ScreenParamConstants.screenWidth-12)/4;
        Log.e("TAGG","AdapterUploadVideo AdapterUploadVideo AdapterUploadVideo");
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, TimeData item) {
        helper.setText(R.id.adapter_wechat_time, item.getDate());
        // The header marker shows only for isSelected equal to 1.
        helper.setVisible(R.id.adapter_wechat_select_r_big_all_header,item.getIsSelected()==1?true:false);
        Log.e("TAGG","convertHeader convertHeader convertHeader");
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeData item) {
        AbsFile absFile = item.getAbsFile();
        File file2 = new File(absFile.getFullPath().nodePath());
        // Glide decodes a frame from the local video file, caching the source data, and shows the
        // placeholder until it loads.
        GlideApp.with(getContext()).load(Uri.fromFile(file2))
                .diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.backup_video).override(width,width).into(((ImageView)helper.getView(R.id.adapter_wechat_image_r)));
        // A duration of zero or less, meaning unknown, shows a fixed "00:00"; a positive value is
        // formatted by ShowTimeStyle.
        if (absFile.getDuration() > 0) {
            helper.setText(R.id.adapter_wechat_backup_time,ShowTimeStyle.createTimeStyle(absFile.getDuration()));
        } else {
            helper.setText(R.id.adapter_wechat_backup_time,"00:00");
        }
        helper.setVisible(R.id.adapter_wechat_backup_time, true);
        helper.setVisible(R.id.adapter_wechat_select_r, true);
        helper.setVisible(R.id.adapter_wechat_select_r_all,true);
        // The big marker shows for isSelected equal to 1; otherwise it is removed, taking no
        // layout space.
        if (item.getIsSelected()==1){
            helper.setVisible(R.id.adapter_wechat_select_r_big,true);
        }else {
            helper.setGone(R.id.adapter_wechat_select_r_big,true);
        }
        // Setting the height to the width makes each cell square.
        ViewGroup.LayoutParams layoutParams = helper.getView(R.id.adapter_wechat_image_r).getLayoutParams();
        layoutParams.height=width;
        helper.getView(R.id.adapter_wechat_image_r).setLayoutParams(layoutParams);
    }
    /**
     * Returns the duration metadata in milliseconds, or 0 on any failure, including a missing
     * value. The retriever is released in finally on every path.
     */
    public static int getLocalVideoDuration(String filePath){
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
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }
}
