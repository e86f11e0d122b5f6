/*
 * Binds audio files into a BaseQuickAdapter list and marks the one whose node path equals
 * currentFile's: red title, audio icon shown, delete icon hidden. setCurrentFile must be called
 * before rows bind, because convert reads currentFile's node path for every row.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.res.Resources;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

public class AudioListBottomAdapter extends BaseQuickAdapter<AbsFile, BaseViewHolder> {
    private AbsFile currentFile = null;


    public AudioListBottomAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbsFile item) {
        // A zero time gives an empty string. Otherwise the time is taken as seconds and multiplied
        // by 1000 into milliseconds for TimeUtil.
        BaseViewHolder holder = helper.setText(R.id.tv_music_name, item.getFileName())
                .setText(R.id.tv_time, (item.getFileTime() == 0) ? "" : TimeUtil.getModifyTimeFormat(item.getFileTime() * 1000));
        Resources resources = getContext().getResources();
        // Other rows get the 333333 color, keep iv_audio invisible but still taking space, and
        // show the delete icon.
        holder.setTextColor(
                        R.id.tv_music_name,
                        (currentFile.getNodePath().equals(item.getNodePath())) ? resources.getColor(R.color.text_color_d0021b) : resources.getColor(R.color.text_color_333333)
                )
                .setVisible(R.id.iv_audio, currentFile.getNodePath().equals(item.getNodePath()))
                .setGone(R.id.music_delete_iv, currentFile.getNodePath().equals(item.getNodePath()));
    }

    public void setCurrentFile(AbsFile currentFile) {
        this.currentFile = currentFile;
    }
}
