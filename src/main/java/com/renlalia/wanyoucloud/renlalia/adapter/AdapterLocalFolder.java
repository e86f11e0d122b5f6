/*
 * Lists files and folders as rows with an icon and a name, using a BaseAdapter with a cached
 * ViewHolder. Directories and non-media files get a static icon. Image and video types get a Glide
 * thumbnail loaded straight from the node path, with no server branch or authorization here.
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
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;

import java.io.File;
import java.util.List;

public class AdapterLocalFolder extends BaseAdapter {
    private Context context;
    private List<AbsFile> files;

    public AdapterLocalFolder(Context context, List<AbsFile> files) {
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
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_folder, null);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_folder_name);
            holder = new ViewHolder();
            holder.iv_thumbnail = iv_thumbnail;
            holder.tv_name = tv_name;
            convertView.setTag(holder);
        }else {
            // Reuses the cached holder, so the icon and the name are always overwritten for the
            // new position.
            holder = (ViewHolder) convertView.getTag();
        }
        AbsFile absFile = files.get(position);
        holder.iv_thumbnail.setTag(null);
        if (absFile.isDirectory()) {
            holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(absFile));
        } else  {
            // An entry that is neither a directory nor a file gets the generic file drawable.
            if (absFile.isFile()) {
                int fileExt = FileUtil_lenovo.getFileExtension(absFile);
                // Only these file types (images and videos) get a Glide thumbnail, loaded from
                // the local path at 45dp. Other types use the static icon.
                switch (fileExt) {
                    case 11:
                    case 59:
                    case 58:
                    case 60:
                    case 61:
                    case 13:
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                        // Loads the node path as a local path at 45dp.
                        GlideApp.with(BaseApplication.getThis()).load(absFile.getNodePath())
                                .override(ScreenUtil.dp2px(context,45),ScreenUtil.dp2px(context,45))
                                .into(holder.iv_thumbnail);
                        break;
                    default:
                        holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(absFile));
                        break;
                }
            } else{
                holder.iv_thumbnail.setImageResource(R.drawable.list_file_file);
            }
        }
        // Unlike the other adapters, the name is not checked for null before endsWith.
        String showName = files.get(position).getFileName();
        // Removes one trailing separator, so "Music/" shows as "Music".
        if (showName.endsWith(File.separator)) {
            showName = showName.substring(0, showName.length() - 1);
        }
        holder.tv_name.setText(showName);

        return convertView;
    }

    class ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_name;
    }
}
