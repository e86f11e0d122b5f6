/*
 * Lists subtitle files for an AdapterView, showing each file's name and a selector icon that is
 * put in the selected state only for the one file passed to setSelected. Rows are reused through a
 * ViewHolder stored as the row view's tag.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;

import java.io.File;
import java.util.List;

public class AdapterSubtitles extends BaseAdapter {
    private Context context;
    private List<File> subtitleFiles;

    private File selectedFile;

    class ViewHolder {
        TextView tv_name;
        ImageView iv_selector;
    }

    public AdapterSubtitles(Context context, List<File> subtitleFiles) {
        this.context = context;
        this.subtitleFiles = subtitleFiles;
    }

    @Override
    public int getCount() {
        return subtitleFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return subtitleFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row to reuse, so one is inflated and its holder attached;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_subtitle, null);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.iv_selector = convertView.findViewById(R.id.tv_subtitle_selector);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        File file = subtitleFiles.get(position);

        holder.tv_name.setText(file.getName());
        // File equality compares paths, so a separately built File for the same path also matches;
        // while selectedFile is null no row is marked.
        if (file.equals(selectedFile)) {
            holder.iv_selector.setSelected(true);
        } else {
            holder.iv_selector.setSelected(false);
        }
        return convertView;
    }

    /**
     * Only stores the choice; visible rows redraw only after the caller notifies the adapter of a
     * data change.
     */
    public void setSelected(File file) {
        selectedFile = file;
    }
}
