/*
 * ListView adapter that shows AbsFile entries as folder rows with an icon and a name. Rows are
 * reused through a ViewHolder stored in the view's tag.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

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

/**目录列表
 *
 */
public class AdapterCopyToFolder extends BaseAdapter {

    private Context context;
    private List<AbsFile> files;

    public AdapterCopyToFolder(Context context, List<AbsFile> files) {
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
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no view to reuse, then stores the holder as the tag so later
        // calls skip findViewById.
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
        //设置图标
        AbsFile fileBean = files.get(position);
        holder.iv_thumbnail.setTag(null);
        // Directories and files both take the extension-based icon. Any other entry gets
        // list_file_file.
        if (fileBean.isDirectory()) {
            holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(fileBean));
        } else if (fileBean.isFile()) {
            holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(fileBean));
        } else {
            holder.iv_thumbnail.setImageResource(R.drawable.list_file_file);

        }
        // Drops one trailing separator, e.g. "Docs/" becomes "Docs".
        String text = files.get(position).getFileName();
        if (text.endsWith(File.separator)) {
            text = text.substring(0, text.length() - 1);
        }
        holder.tv_name.setText(text);
        return convertView;
    }


    /**
     * Holds the row's two views so they are looked up once per inflated row.
     */
    class ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_name;
    }
}
