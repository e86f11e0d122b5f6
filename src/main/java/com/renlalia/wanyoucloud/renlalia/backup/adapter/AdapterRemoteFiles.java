/*
 * Shows remote file names held as plain strings. Each row is built from item_backup_server_files
 * and reused through the same ViewHolder tag pattern. getItem returns the name string at that
 * position, and the list passed in is kept by reference.
 */
package com.renlalia.wanyoucloud.renlalia.backup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.util.List;

public class AdapterRemoteFiles extends BaseAdapter {

    private Context context;
    private List<String> files;

    public AdapterRemoteFiles(Context context, List<String> files) {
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
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_backup_server_files, null);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.iv_thumbnail = iv_thumbnail;
            holder.tv_name = tv_name;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String fileName = files.get(position);
        holder.tv_name.setText(fileName);

        // The icon depends only on the name. It is set on every bind, which overwrites the icon
        // left by a reused row.
        holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(fileName, false));
        return convertView;
    }

    class ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_name;
    }

}
