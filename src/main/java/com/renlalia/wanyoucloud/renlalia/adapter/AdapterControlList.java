/*
 * Lists playable files with name, time and type icon. The entry whose name equals the name given
 * at construction shows the suspend icon; all others show the play icon.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

import java.util.List;

/**
 * 播放控制列表适配类
 */
public class AdapterControlList extends BaseQuickAdapter<AbsFile, BaseViewHolder> {

    private List<AbsFile> list;
    /**
     * Fixed at construction and compared by exact string equality with each item's file name.
     */
    private String nowFileName = "";

    public AdapterControlList(String fileName, List<AbsFile> list) {
        // The passed list becomes the base adapter's data, so the caller's list is what is shown.
        super(R.layout.dialog_item_control_list, list);
        this.nowFileName = fileName;
    }

    @Override
    protected void convert(BaseViewHolder helper, AbsFile item) {
        helper.setText(R.id.item_name, item.getFileName())
                .setText(R.id.item_time, TimeUtil.getModifyTimeFormat(item.getFileTime() * 1000L));
        // A matching name marks the entry currently playing, so it gets the suspend icon instead
        // of play.
        helper.setImageResource(R.id.item_play, !nowFileName.equals(item.getFileName()) ? R.drawable.ufile_icon_play02 : R.drawable.ufile_icon_suspend);
        helper.setImageResource(R.id.item_icon, FileUtil_lenovo.getResIdForExtension(item));

    }


}
