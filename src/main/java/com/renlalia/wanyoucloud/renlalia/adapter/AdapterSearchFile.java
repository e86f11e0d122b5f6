/*
 * Feeds a ListView with search results from a caller-owned file list, showing an icon, the name
 * and the containing folder of each file. The search text set through setRegString is highlighted
 * in red at its first case-insensitive match in each name. getFileHierarchy turns a full path into
 * a readable location: local paths get their storage root replaced by a label, and remote paths
 * lose the server root prefix.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.util.List;

public class AdapterSearchFile extends BaseAdapter {
    private final static String TAG = "AdapterSearchFile";
    private Context context;
    private List<AbsFile> files;
    /**
     * Null or empty means no highlighting.
     */
    private String regString;

    public AdapterSearchFile(Context context, List<AbsFile> files) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated once and their views cached in a ViewHolder tag, then reused on later
        // calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_searched_file_list, null);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            TextView tv_file_location = (TextView) convertView.findViewById(R.id.tv_file_location);

            holder = new ViewHolder();
            holder.iv_thumbnail = iv_thumbnail;
            holder.tv_name = tv_name;
            holder.tv_location = tv_file_location;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Directories and files both take the extension helper's icon; only entries that are
        // neither get the generic file icon.
        if (files.get(position).isDirectory()) {
            holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(files.get(position)));
        } else if (files.get(position).isFile()) {
            holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(files.get(position)));
        } else {
            holder.iv_thumbnail.setImageResource(R.drawable.list_file_file);
        }

        String fileName = files.get(position).getFileName();
        //改变关键字颜色
        if (!TextUtils.isEmpty(regString)) {
            // Both sides are lower-cased, so "port" matches "Report.pdf" at index 2, and the red
            // span covers characters 2 to 6.
            int index = fileName.toLowerCase().indexOf(regString.toLowerCase());
            if (index >= 0) {
                SpannableStringBuilder spanString = new SpannableStringBuilder(fileName);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                // The span's end uses the search text's length, so the highlighted range is as
                // long as the query.
                spanString.setSpan(span, index, index + regString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv_name.setText(spanString);
            } else {
                holder.tv_name.setText(fileName);
            }
        } else {
            holder.tv_name.setText(fileName);
        }

        holder.tv_location.setText(getFileHierarchy(files.get(position)));

        return convertView;
    }

    /**
     * Only stores the text; the caller must call notifyDataSetChanged for visible rows to pick it
     * up.
     */
    public void setRegString(String regString) {
        this.regString = regString;
    }

    class ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_name;
        TextView tv_location;
    }

    /**
     * Returns the parent part of the file's full path, with a known root prefix swapped for a
     * label or removed.
     */
    private String getFileHierarchy(AbsFile file) {
        String filePath = file.getFullPath().nodePath();
        // Cuts at the last occurrence of the name, so "/a/b/c.txt" with name "c.txt" becomes
        // "/a/b/". If the name is not found, the full path is kept.
        int indexOf = filePath.lastIndexOf(file.getFileName());
        if (indexOf >= 0) {
            filePath = filePath.substring(0, indexOf);
        }
        // For the local server, the internal root is tried first, and the sdcard root only when an
        // sdcard is reported present.
        if (file.getAttachedServer() instanceof MyLocalHostServer) {

            if (filePath.startsWith(MyLocalHostServer.getInstance().getInternalRootDir().nodePath())) {
                filePath = filePath.replaceFirst(MyLocalHostServer.getInstance().getInternalRootDir().nodePath(), context.getString(R.string.internal_storage));
            } else {
                // 避免手机不支持sdcard或当前没有sdcard
                if (MyLocalHostServer.getInstance().isHasSdcard()
                        && filePath.startsWith(MyLocalHostServer.getInstance().getSdcardRootDir().nodePath())) {
                    filePath = filePath.replaceFirst(MyLocalHostServer.getInstance().getSdcardRootDir().nodePath(), context.getString(R.string.sdcard));
                }
            }
        } else {
            // For other servers the root prefix is stripped only when it is non-empty, so root
            // "/r" turns "/r/x/" into "/x/".
            String root = file.getAttachedServer().getRootDir().nodePath();
            if (filePath.startsWith(root) && !TextUtils.isEmpty(root)) {
                filePath = filePath.substring(root.length());
            }
        }
        return filePath;
    }
}
