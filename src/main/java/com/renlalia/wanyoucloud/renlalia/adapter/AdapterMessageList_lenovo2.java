/*
 * Binds file-message rows in a quick adapter, each showing a user name, a formatted creation time,
 * an unread-count badge, a default avatar and a check icon. showSelectBar stores one flag for all
 * rows and redraws them. convert then picks the visible layout from that flag on every bind.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import cn.fentelin.unetworking.transport.model.bean.FileMessageListData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.clipe.CircleImageView;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

public class AdapterMessageList_lenovo2 extends BaseQuickAdapter<FileMessageListData.ListBean, BaseViewHolder> {
    private boolean isShow;

    public AdapterMessageList_lenovo2() {
        super(R.layout.item_file_message_lenovo);
    }

    public void showSelectBar(boolean show){
        isShow = show;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, FileMessageListData.ListBean item) {
        helper.setText(R.id.text_message, item.getUserName())
                .setText(R.id.time, TimeUtil.getModifyTimeFormat(item.getCreated() * 1000L));
        // Counts above 99 are capped at the text 99, so 150 shows 99 and 7 shows 7. A count of
        // zero or less hides the badge.
        if (item.getMsgCount()>0){
            helper.setText(R.id.tv_unread_num,item.getMsgCount()>99?"99":""+item.getMsgCount())
                    .setGone(R.id.tv_unread_num,false);
        }else {
            helper.setGone(R.id.tv_unread_num,true);
        }
        // ll_1 is hidden while the select bar is on and ll_2 while it is off, so exactly one of
        // them shows.
        helper.setGone(R.id.ll_1, isShow).setGone(R.id.ll_2, !isShow);
        CircleImageView compressed = helper.getView(R.id.iv_thumbnail_big);
        // The avatar is reset to the default head icon on every bind, so a recycled row never
        // keeps another row's picture.
        compressed.setImageResource(R.drawable.icon_headportrait);
        if (item.isSelect()){
            helper.setImageResource(R.id.iv_select_small_ori,R.drawable.icon_check_list);
        }else {
            helper.setImageResource(R.id.iv_select_small_ori,R.drawable.icon_uncheck_list);
        }
    }

}
