/*
 * Feeds a ListView with folder-picker rows built from a caller-owned file list, with one icon and
 * a display name per entry. getView recycles rows through a tagged ViewHolder and cancels any
 * pending Glide load before binding. It then picks one of several icon paths by kind and extension
 * code. For remote entries with a thumbnail, the image is fetched from the server's WebDAV address
 * with the stored Authorization header.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;

import java.io.File;
import java.util.List;

/**
 * 移动到文件夹的列表
 */
public class AdapterMoveToFolder extends BaseAdapter {
    /**
     * The list is held by reference, so the owner must call notifyDataSetChanged after changing
     * it; count and items read it live.
     */
    private Context context;
    private List<AbsFile> files;
    /**
     * Sent unchanged as the Authorization header on every remote thumbnail request.
     */
    private String authorization = "";

    public AdapterMoveToFolder(Context context, List<AbsFile> files, String authorization) {
        this.context = context;
        this.files = files;
        this.authorization = authorization;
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
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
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
        final AbsFile file = files.get(position);

        // Clearing the tag and the Glide request first stops a load started for an earlier
        // position from landing in this reused row.
        holder.iv_thumbnail.setTag(null);
        GlideApp.with(BaseApplication.getThis()).clear(holder.iv_thumbnail);

        // Directories use the icon the extension helper returns. Entries that are neither
        // directory nor file get the generic file icon.
        if (file.isDirectory()) {
            holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(file));
        } else if (file.isFile()) {
            int fileExtension = FileUtil_lenovo.getFileExtension(file);
            int folder = FileUtil_lenovo.getResIdForExtension(file);
            // Only these extension codes get a loaded thumbnail; any other file code shows its
            // static icon.
            if (fileExtension == 11 ||
                    fileExtension == 59 ||
                    fileExtension == 58 ||
                    fileExtension == 60 ||
                    fileExtension == 61 ||
                    fileExtension == 13 ||
                    fileExtension == 65 ||
                    fileExtension == 66 ||
                    fileExtension == 67 ||
                    fileExtension == 68) {

                // Local files are loaded by Glide straight from their node path, scaled to 45 dp
                // by 45 dp.
                if (file.isLocalFile()) {
                    GlideApp.with(BaseApplication.getThis())
                            .load(file.getNodePath())
                            .override(ScreenUtil.dp2px(context, 45), ScreenUtil.dp2px(context, 45))
                            .into(holder.iv_thumbnail);

                } else {
                    // The extension icon serves as placeholder and error image, so a failed or
                    // slow fetch still shows a sensible icon.
                    int defaultRes = folder;
                    String imageNodePath = file.getThumbnail();
                    // The thumbnail path is appended to the server's WebDAV base address, and the
                    // Authorization header is added lazily to the request.
                    if (!TextUtils.isEmpty(imageNodePath)) {
                        GlideUrl glideUrl_thumbnail = new GlideUrl(CommonData.getServerUrlWebdavPort() + imageNodePath, new LazyHeaders.Builder()
                                .addHeader("Authorization", authorization)
                                .build());

                        GlideApp.with(BaseApplication.getThis())
                                .load(glideUrl_thumbnail)
                                .placeholder(defaultRes)
                                .error(defaultRes)
                                .override(ScreenUtil.dp2px(context, 45), ScreenUtil.dp2px(context, 45))
                                .into(holder.iv_thumbnail);
                    } else {
                        // With no thumbnail path, the default icon is still loaded through Glide,
                        // so the earlier clear and this load go through the same request pipeline.
                        GlideApp.with(BaseApplication.getThis())
                                .load(defaultRes)
                                .placeholder(defaultRes)//默认显示图
                                .error(defaultRes)//出错显示
                                .override(ScreenUtil.dp2px(context, 45), ScreenUtil.dp2px(context, 45))
                                .into(holder.iv_thumbnail);
                    }
                }

            } else {
                holder.iv_thumbnail.setImageResource(folder);
            }
        } else {
            holder.iv_thumbnail.setImageResource(R.drawable.list_file_file);
        }

        String fileName = files.get(position).getFileName();
        // A single trailing path separator is dropped for display, so "Docs/" shows as "Docs".
        if (fileName.endsWith(File.separator)) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        holder.tv_name.setText(fileName);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_name;
    }

}
