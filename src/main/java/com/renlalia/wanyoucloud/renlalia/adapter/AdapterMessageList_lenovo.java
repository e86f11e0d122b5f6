/*
 * Binds message rows in a quick adapter, each showing a title, a formatted creation time, an
 * unread marker and a check icon. One shared flag switches every row between two layouts.
 * showSelectBar stores that flag and redraws all rows, so convert reads it on every bind.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import cn.fentelin.unetworking.transport.model.bean.MessageListData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

public class AdapterMessageList_lenovo extends BaseQuickAdapter<MessageListData.ListBean, BaseViewHolder> {
    private boolean isShow;

    public AdapterMessageList_lenovo() {
        super(R.layout.item_message_lenovo);
    }

    public void showSelectBar(boolean show){
        isShow = show;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageListData.ListBean item) {
        // The unread marker is hidden when status equals 2 and shown for any other value. The
        // created value is multiplied by 1000 as a long before formatting, so 5 becomes 5000.
        helper.setGone(R.id.iv_unread, item.getStatus() == 2)
                .setText(R.id.text_message,item.getTitle())
                .setText(R.id.time,TimeUtil.getModifyTimeFormat(item.getCreated() *1000L));
        // With the select bar on, ll_1 is hidden and ll_2 is shown; with it off, the reverse.
        helper.setGone(R.id.ll_1, isShow).setGone(R.id.ll_2, !isShow);
        // The check icon follows the item's own select flag, so the caller must change that flag
        // and redraw for a tap to show.
        if (item.isSelect()){
            helper.setImageResource(R.id.iv_select_small_ori,R.drawable.icon_check_list);
        }else {
            helper.setImageResource(R.id.iv_select_small_ori,R.drawable.icon_uncheck_list);
        }
    }

}
