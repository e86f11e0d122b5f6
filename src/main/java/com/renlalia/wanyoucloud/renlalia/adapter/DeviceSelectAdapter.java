/*
 * Binds each DeviceBean to a row of the layout id given to the constructor, showing its IP and its
 * name.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.data.DeviceBean;

public class DeviceSelectAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {


    public DeviceSelectAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceBean item) {
        // A null or empty device name falls back to the literal "U-NAS", while the IP is shown as
        // given.
        helper.setText(R.id.tv_ip, item.getIp())
                .setText(R.id.tv_name, TextUtils.isEmpty(item.getName()) ? "U-NAS" : item.getName());
    }
}
