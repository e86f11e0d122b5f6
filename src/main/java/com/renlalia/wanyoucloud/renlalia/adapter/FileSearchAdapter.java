/*
 * Search-result list adapter that shows each FileSearchBean as its name beside the icon resource
 * id the bean supplies. The context is stored but not used in binding.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.bean.FileSearchBean;

import java.util.List;

/**
 * desc: 搜索文件的adapter
 */
public class FileSearchAdapter extends BaseQuickAdapter<FileSearchBean, BaseViewHolder> {
    private Context mContext;
    public FileSearchAdapter(List<FileSearchBean> list , Context context) {
        super(R.layout.item_search_file_view, list);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FileSearchBean item) {
        helper.setText(R.id.tv_title, item.getName());
        helper.setImageResource(R.id.iv_icon,item.getResId());
    }
}
