/*
 * Fills rows of item_change_detail_lenovo with file change records: user name, action time, a
 * fixed avatar, and a content line. The record type picks an action string from titleArr. When a
 * destination path exists, the space type also picks a space label from spaceArr, which is placed
 * after the "to" string and before the path.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.text.TextUtils;

import cn.fentelin.unetworking.transport.model.bean.ChangeListData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;

/**
 * 文件变更记录列表适配类
 */
public class AdapterChangeDetailList2 extends BaseQuickAdapter<ChangeListData.ListBean, BaseViewHolder> {
    /**
     * Indexed by getSpaceType() minus one, so only space types 1 to 3 have a label (1 is
     * person_space, 3 is share_space).
     */
    private int[] spaceArr={R.string.person_space,R.string.bulletin_board,R.string.share_space,};
    /**
     * Indexed by getType() minus one: type 1 gives read_file and type 12 gives create_file_1, so
     * only types 1 to 12 have a title.
     */
    private int[] titleArr={R.string.read_file,
            R.string.new_folder_1,
            R.string.upload_file_1,
            R.string.copy_file_1,
            R.string.copy_folder_1,
            R.string.move_file_1,
            R.string.move_folder_1,
            R.string.delete_file_1,
            R.string.delete_folder_1,
            R.string.restore_file_1,
            R.string.restore_folder_1,
            R.string.create_file_1,};

    public AdapterChangeDetailList2() {
        super(R.layout.item_change_detail_lenovo);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChangeListData.ListBean item) {
        helper.setText(R.id.user_name,item.getUsername())
                .setText(R.id.actionTime,item.getActionTime())
                    .setImageResource(R.id.user_icon,R.drawable.icon_headportrait);
        // With no destination path the content is "action: fileName". A type of 0 or below sets no
        // content text.
        if(TextUtils.isEmpty(item.getDestFilePath())){
            //不存在目标文件
            if(item.getType()>0){
                helper.setText(R.id.content,getContext().getString(titleArr[item.getType()-1])+": "+item.getFileName());
            }
        }else{
            // Both type and space type must be positive before they are used as 1-based indexes.
            if(item.getType()>0&&item.getSpaceType()>0) {
                helper.setText(R.id.content, getContext().getString(titleArr[item.getType() - 1])
                                +": "+item.getFileName()
                                +getContext().getString(R.string.to)
                                + getContext().getString(spaceArr[item.getSpaceType() - 1]) + item.getDestFilePath());
            }
        }

    }


}
