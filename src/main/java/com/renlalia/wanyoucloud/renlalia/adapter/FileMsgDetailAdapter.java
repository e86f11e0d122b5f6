/*
 * Binds file-message detail rows in a BaseQuickAdapter list. convert picks three text parts from
 * the message type, using the user name, the node's title and folder flag, and the content or
 * count. It then fills the title, file name, content and date views and chooses an icon from the
 * node. The content line is hidden whenever its text stays empty.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.bean.FileMessageDetailListData;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.clipe.CircleImageView;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

import java.util.List;

/**
 * desc: 消息的adapter
 */
public class FileMsgDetailAdapter extends BaseQuickAdapter<FileMessageDetailListData.ListBean, BaseViewHolder> {


    private Context mContext;

    public FileMsgDetailAdapter(Context context) {
        super(R.layout.item_file_msg_detail);
        mContext = context;
    }

    /**
     * Unlike the other constructor, this one takes a caller-supplied layout and list, and it
     * doesn't set mContext.
     */
    public FileMsgDetailAdapter(int layoutResId, List<FileMessageDetailListData.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileMessageDetailListData.ListBean item) {
        CircleImageView iv = helper.getView(R.id.iv_thumbnail_big);
        iv.setImageResource(R.drawable.icon_headportrait);
        helper.setText(R.id.tv_name, item.getUserName());
        // subject1 fills the title, subject2 the underlined file name and subject3 the content
        // line. Types 1 and 8, any type not listed, and type 6 with one file leave subject3 empty,
        // so the content view is hidden.
        String subject1 = "";
        String subject2 = "";
        String subject3 = "";
        if (item.getType() == 1) {
            // no text for this type
        } else if (item.getType() == 2) {//共享邀请
            subject1 = item.getUserName() + "与您共享了" + (item.getNodeInfo().getIs_dir() == 1 ? "文件夹" : "文件");
            subject3 = "权限为" + item.getContent();
            subject2 = item.getNodeInfo().getTitle();

        }else if (item.getType() == 3) {//权限变更
            subject1 = item.getUserName() + "将您在" + (item.getNodeInfo().getIs_dir() == 1 ? "文件夹" : "文件");
            subject3 = "共享权限变更为" + item.getContent();
            subject2 = item.getNodeInfo().getTitle();
        }else if (item.getType() == 4) {//取消共享
            subject1 = item.getUserName() + "取消了" + (item.getNodeInfo().getIs_dir() == 1 ? "文件夹" : "文件");
            subject2 = item.getNodeInfo().getTitle();
            subject3 = "的共享";
        }else if (item.getType() == 5) {//更新文件
            subject1 = item.getUserName() + "更新了" + (item.getNodeInfo().getIs_dir() == 1 ? "文件夹" : "文件");
            subject2 = item.getNodeInfo().getTitle();
        }else if (item.getType() == 6) {//文件分享
            subject1 = item.getUserName() + "与您分享了";
            // With a count above one, the content line adds the count, so a count of 3 gives
            // "等3个文件".
            if (item.getCount() > 1) {
                subject2 = item.getNodeInfo().getTitle();
                subject3 = "等" + item.getCount() + "个文件";
            }else {
                subject2 = item.getNodeInfo().getTitle();
            }
        }else if (item.getType() == 8) {//同步任务变更
            subject1 = (item.getNodeInfo().getIs_dir() == 1 ? "文件夹" : "文件") + item.getNodeInfo().getTitle() +"该同步任务变更为"+item.getCount();
        }

        TextView tv = helper.getView(R.id.tv_file_name);
        // setFlags replaces all of the paint's flags with just the underline flag.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helper.setText(R.id.tv_title, subject1)
                .setText(R.id.tv_content, subject3)
                .setText(R.id.tv_file_name, subject2)
                .setText(R.id.tv_date, TimeUtil.getModifyTimeFormat_mounth(item.getCreated() * 1000L))
                .setGone(R.id.tv_content, TextUtils.isEmpty(subject3));
        // Folders get the fixed folder icon, and files get an icon chosen from the extension of
        // their title.
        if (item.getNodeInfo().getIs_dir() == 1) {
            helper.setImageResource(R.id.iv_icon, R.drawable.list_file_folder);
        }else {
            helper.setImageResource(R.id.iv_icon, FileUtil_lenovo.getResIdForExtension(item.getNodeInfo().getTitle(), false));
        }
    }
}
