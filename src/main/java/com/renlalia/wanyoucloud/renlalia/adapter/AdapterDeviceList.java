/*
 * Lists UPnP cast devices by friendly name and shows in blue the one whose name equals curname.
 * The row's original text colours are kept in the view's tag so reused rows can be set back to
 * them.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.avutil.upnp.entity.ClingDevice;

import android.content.res.ColorStateList;
import android.widget.TextView;

import java.util.List;

import org.fourthline.cling.model.meta.Device;

/**
 * 投屏设备列表适配类
 */
public class AdapterDeviceList extends BaseQuickAdapter<ClingDevice, BaseViewHolder> {

    private List<Device> list;
    /**
     * Scratch field that is recomputed on every convert call.
     */
    private String friendName = "";
    private String curname = "";

    public AdapterDeviceList(List<ClingDevice> list, String curname) {
        super(R.layout.dialog_item_device_list, list);
        this.curname = curname;
    }

    @Override
    protected void convert(BaseViewHolder helper, ClingDevice item) {
        // Reset so that a device with no details cannot inherit the previous row's name.
        friendName = null;
        if (item.getDevice().getDetails() != null) {
            friendName = item.getDevice().getDetails().getFriendlyName();
        }
        // Falls back to the device's display string when there are no details or no friendly name.
        if (friendName == null) {
            friendName = item.getDevice().getDisplayString();
        }
        TextView tv = helper.getView(R.id.select_device);
        // The first bind of a view saves its default colours under the select_device key. Later
        // non-matching binds restore them, because a reused row may have been turned blue.
        if (tv.getTag(R.id.select_device) == null) {
            tv.setTag(R.id.select_device, tv.getTextColors());
        }
        if(curname.equals(friendName)){
            helper.setTextColor(R.id.select_device, getContext().getResources().getColor(R.color.blue));
        } else {
            tv.setTextColor((ColorStateList) tv.getTag(R.id.select_device));
        }
        helper.setText(R.id.select_device, friendName);
    }


}
