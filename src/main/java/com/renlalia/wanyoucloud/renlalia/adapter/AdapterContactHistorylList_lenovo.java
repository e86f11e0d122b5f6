/*
 * Shows contact history entries whose file names hold a name and a number separated by
 * underscores, together with the formatted modification time.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.text.TextUtils;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

/**
 * 联系记录列表适配类
 */
public class AdapterContactHistorylList_lenovo extends BaseQuickAdapter<AbsFile, BaseViewHolder> {
  
    public AdapterContactHistorylList_lenovo() {
        super(R.layout.item_contact_history_lenovo);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbsFile item) {
            // A null or empty name becomes "null" so the string operations below never see null.
            String name=item.getFileName();
        if (TextUtils.isEmpty(name)) {
            name = "null";
        }
        // 文件名格式：名称_号码_...
        String tvName="null";
        String tvNum="null";
        // Example: "name_12345_rest" gives tvName "name", leaves "12345_rest", then tvNum "12345".
        // A name with only one underscore keeps tvNum as "null".
        if (name.contains("_")){
            tvName=name.substring(0,name.indexOf("_"));
            name=name.substring(name.indexOf("_")+1);
        }
        if (name.contains("_")){
            tvNum=name.substring(0,name.indexOf("_"));
        }
        helper
                .setText(R.id.time, TimeUtil.getModifyTimeFormat(item.getFileTime()*1000L))
                .setText(R.id.tv_name, tvName)
                .setText(R.id.tv_num, tvNum);


    }


}
