/*
 * Lists the local folders currently selected for backup in a ListView, taken from the keys of the
 * shared path map. Each path's storage root is replaced by a localized label, and the text is
 * shortened to fit the screen. The list is a snapshot of the map: notifyDataSetChanged rebuilds it
 * before refreshing, so callers change the map and then call notifyDataSetChanged. Row order
 * follows the HashMap's key order.
 */
package com.renlalia.wanyoucloud.renlalia.backup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.data.SmartPath;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.model.MyLocalHostServer;
import com.renlalia.wanyoucloud.renlalia.util.DensityUtil;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterSelectedFolders extends BaseAdapter {
    /**
     * Width in dp kept free beside the name; adjustFileName converts it to pixels and subtracts it
     * from the screen width.
     */
    private static final int NAME_TEXT_MARGINS = 70;

    private Context context;
    private HashMap<String, String> pathMap;
    private List<String> watchFolderList;
    private String internalPathPrefix;
    /**
     * Stays null when there is no SD card root, which getView checks before using it.
     */
    private String sdCardPathPrefix;
    private String internalStorage;
    private String sdCard;


    public AdapterSelectedFolders(Context context, HashMap<String, String> pathMap) {

        this.context = context;
        this.pathMap = pathMap;
        watchFolderList = new ArrayList<>();
        internalPathPrefix = MyLocalHostServer.getInstance().getInternalRootDir().nodePath();
        SmartPath sdcardRootDir = MyLocalHostServer.getInstance().getSdcardRootDir();
        if (sdcardRootDir != null) {
            sdCardPathPrefix = sdcardRootDir.nodePath();
        }
        internalStorage = context.getString(R.string.internal_storage);
        sdCard = context.getString(R.string.sdcard);
        generateKeyList();
    }

   

    @Override
    public int getCount() {
        return watchFolderList.size();
    }

    @Override
    public Object getItem(int position) {
        return watchFolderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
		    convertView = LayoutInflater.from(context).inflate(R.layout.item_backup_selected_folders,null);
            ImageView iv_mImageView = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_mTextView = (TextView) convertView.findViewById(R.id.tv_file_name);
            viewHolder.iv_thumbnail = iv_mImageView;
            viewHolder.tv_name = tv_mTextView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String path = watchFolderList.get(position);
        String showText = path;
        // Internal storage is tried first, and only the leading root is replaced. For example, the
        // internal root followed by /DCIM becomes the internal-storage label followed by /DCIM.
        // Paths under neither root are shown unchanged.
        if (path.startsWith(internalPathPrefix)) {
            showText = path.replaceFirst(internalPathPrefix, internalStorage);
        } else if (!TextUtils.isEmpty(sdCardPathPrefix) && path.startsWith(sdCardPathPrefix)) {
            showText = path.replaceFirst(sdCardPathPrefix, sdCard);
        }
        adjustFileName(viewHolder.tv_name, showText);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_name;
    }

        /**
         * Copies the map's keys; later map changes are not seen until this runs again.
         */
        public void generateKeyList() {
            watchFolderList.clear();
            watchFolderList.addAll(pathMap.keySet());
        }

        private void adjustFileName(TextView textView, String name) {
            int screenWidth = ScreenUtil.getScreenWidth(context);
            int margins = NAME_TEXT_MARGINS;
            // The name may use the screen width minus 70 dp in pixels; TextUtil shortens it with
            // an ellipsis to fit.
            int maxWidth = screenWidth - DensityUtil.dip2px(context,margins) ;
            String adjustedName = TextUtil.getAdjustedEllipsizeText(textView.getPaint(),name,maxWidth);
            textView.setText(adjustedName);
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilds the list first so getCount and getView see the current map.
            generateKeyList();
            super.notifyDataSetChanged();
        }
    }
