package com.renlalia.wanyoucloud.renlalia.backup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.renlalia.wanyoucloud.R;

import java.util.List;

/**
 * Shows remote folders held as two parallel lists, where index i of folderNames belongs with index
 * i of folderIds. Only names are displayed. getCount follows folderNames, so folderIds must be at
 * least as long.
 */
public class AdapterRemoteFolder extends BaseAdapter {

    private Context context;
    private List<String> folderNames;
    private List<String> folderIds;

    public AdapterRemoteFolder(Context context, List<String> folderNames, List<String> folderIds) {
        this.context = context;
        this.folderNames = folderNames;
        this.folderIds = folderIds;
    }

    @Override
    public int getCount() {
        return folderNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Builds a new Pair on each call, so a click handler gets both the name and the id for a
        // position.
        return new Pair<String, String>(folderNames.get(position), folderIds.get(position));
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_backup_server_folders, null);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.iv_thumbnail = iv_thumbnail;
            holder.tv_name = tv_name;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the name is bound here; the thumbnail keeps whatever the layout gives it.
        String folderName = folderNames.get(position);
        holder.tv_name.setText(folderName);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_name;
    }

}
