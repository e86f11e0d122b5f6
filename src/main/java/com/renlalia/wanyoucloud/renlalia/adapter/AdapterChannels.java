package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

import java.util.List;

/**
 * Lists audio tracks by name and marks the selected one, in the rows of the subtitle list.
 */
public class AdapterChannels extends BaseAdapter {
    private Context context;
    private List<String> channels;

    /**
     * Position of the marked track; -1 marks none.
     */
    private int selected = -1;

    class ViewHolder {
        TextView tv_name;
        ImageView iv_selector;
    }

    public AdapterChannels(Context context, List<String> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_subtitle, null);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.iv_selector = convertView.findViewById(R.id.tv_subtitle_selector);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(channels.get(position));
        // Both states are set explicitly because convertView may come from another position.
        holder.iv_selector.setSelected(position == selected);
        return convertView;
    }

    /**
     * Does not refresh the list; the caller must notify the adapter for the mark to move.
     */
    public void setSelected(int position) {
        selected = position;
    }
}
