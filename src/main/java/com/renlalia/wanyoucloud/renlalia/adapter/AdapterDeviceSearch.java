/*
 * Shows each found DeviceBean's IP and name in a row layout chosen by the caller.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.data.DeviceBean;

/**
 * 搜索到的设备列表适配类
 */
public class AdapterDeviceSearch extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {


    /**
     * The given layout must contain tv_ip and tv_name views for convert to fill.
     */
    public AdapterDeviceSearch(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceBean item) {



        helper.setText(R.id.tv_ip, item.getIp())
                .setText(R.id.tv_name, item.getName());


    }


}
