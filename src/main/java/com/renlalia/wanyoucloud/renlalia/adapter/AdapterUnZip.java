/*
 * Shows archive entries as rows titled with the item's title followed by the archive string
 * resource, with the icon visible only while the item is selected.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.bean.UnZipFileBean;

public class AdapterUnZip extends BaseQuickAdapter<UnZipFileBean, BaseViewHolder> {

    public AdapterUnZip() {
        super(R.layout.item_unzip_file_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, UnZipFileBean item) {
        helper.setText(R.id.tv_title, item.getTitle() + getContext().getString(R.string.archive))
                .setVisible(R.id.iv_icon, item.isSelect());
    }
}
