/*
 * Lists UPnP devices from the Cling library in a BaseAdapter, shows each by its friendly name and
 * highlights the one marked as current. addDevice, addDevices, removeDevice and clear change the
 * list and call notifyDataSetChanged. nowDevice stores the name that getView compares against to
 * choose the blue background.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.avutil.upnp.entity.ClingDevice;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

public class Adapter_DMR extends BaseAdapter {
    private List<ClingDevice> dmsList;
    private Context context;
    private String nowDevice = "";
    private int[] ResId = {R.drawable.roundedrectangle_green, R.drawable.roundedrectangle_orange, R.drawable.roundedrectangle_pink, R.drawable.roundedrectangle_blue};
    public Adapter_DMR(Context context) {
        this.context = context;
        dmsList = new ArrayList<ClingDevice>();
    }

    public List<ClingDevice> getDmsList() {
        return dmsList;
    }

    public void addDevice(ClingDevice device) {
        dmsList.add(device);
        Log.e("TAG", "addDevice: " + dmsList.size());
        notifyDataSetChanged();
    }

    /**
     * Stores the device's friendly name. If there are no details or the name is empty, it stores
     * the display string instead. getView compares each row's name to this string.
     */
    public void nowDevice(Device device) {
        nowDevice = "";
        if (device.getDetails() != null)
            nowDevice = device.getDetails().getFriendlyName();
        if ("".equals(nowDevice))
            nowDevice = device.getDisplayString();

        notifyDataSetChanged();
    }

    public void addDevices(List<ClingDevice> list) {
        dmsList.addAll(list);
        notifyDataSetChanged();
    }

    public void removeDevice(ClingDevice device) {
        dmsList.remove(device);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return dmsList.size();
    }

    @Override
    public Object getItem(int position) {
        return dmsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    class ViewHolder {
        TextView tv;
        LinearLayout ll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String name = null;
        ViewHolder holder = null;
        // Uses the view-holder pattern: a new view looks up its two children once and stores them
        // as its tag, and a recycled view reads them back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dmr, null);
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_background);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_dmr);
            holder = new ViewHolder();
            holder.ll = ll;
            holder.tv = tv;
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // A null entry hides the row's content and returns before the text or background is
        // touched.
        if (dmsList.get(position) == null) {
            holder.ll.setVisibility(View.INVISIBLE);
            return convertView;
        }
        Device device = dmsList.get(position).getDevice();
        // The name falls back to the display string only when the details or the friendly name are
        // null.
        if (device.getDetails() != null)
            name = device.getDetails().getFriendlyName();
        if (name == null) {
            name = dmsList.get(position).getDevice().getDisplayString();
        }

        holder.tv.setText(name);
        // Rows are matched to the current device by name, so every row whose name equals nowDevice
        // is highlighted.
        if (name.equals(nowDevice)) {
            convertView.setBackgroundResource(R.color.blue);
        } else
            convertView.setBackgroundResource(R.color.transparent);


        return convertView;
    }

    public void clear() {
        dmsList.clear();
        notifyDataSetChanged();
    }
}
