/*
 * Supplies rows for a list of AbsFile entries, each shown from item_folder as an icon and a name.
 * Row views are reused through a ViewHolder kept in the view's tag. The adapter holds the caller's
 * list itself, so changes to that list appear after notifyDataSetChanged.
 */
package com.renlalia.wanyoucloud.renlalia.backup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.io.File;
import java.util.List;

public class AdapterBackupServerFolder extends BaseAdapter {

    private Context context;
    private List<AbsFile> files;

    public AdapterBackupServerFolder(Context context, List<AbsFile> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_folder, null);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_folder_name);
            holder = new ViewHolder();
            holder.iv_thumbnail = iv_thumbnail;
            holder.tv_name = tv_name;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Directories and regular files both take their icon from getResIdForExtension. An entry
        // that is neither gets the generic file icon.
        if (files.get(position).isDirectory()) {
            holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(files.get(position)));
        } else if (files.get(position).isFile()) {
            holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(files.get(position)));
        } else {
            holder.iv_thumbnail.setImageResource(R.drawable.list_file_file);
        }

        // A trailing separator is dropped for display, so "Camera/" becomes "Camera". The name
        // must not be null.
        String name = files.get(position).getFileName();
        if (name.endsWith(File.separator)) {
            name = name.substring(0, name.length() - 1);
        }
        holder.tv_name.setText(name);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_name;
    }
}
