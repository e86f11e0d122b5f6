/*
 * Binds a list of files to recycled list rows showing a thumbnail, name, modification time, size
 * and selection markers. getView inflates a row once, caches its child views in a ViewHolder tag,
 * and then refreshes every field from the AbsFile at that position. Thumbnails come from Glide,
 * either from the local path or from the server with an Authorization header. Tapping the small
 * selection marker switches the shared MySubjects mode subject to 1 and toggles the file in the
 * shared selection subject. The selection state read back from that subject decides which marker
 * each row shows on the next bind.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import a_vcard.android.text.TextUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

import java.io.File;
import java.util.List;

public class AdapterFileLocal extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<AbsFile> files;
    /**
     * Not read anywhere in this class; the name width comes from the screen width in adjustText
     * instead.
     */
    private static final int DP_TEXT_FILE_NAME_WIDTH = 110;
    /**
     * Set to -1 until adjustText first runs, then cached as half the screen width in pixels for
     * every later row.
     */
    private int fileNameMaxWidth = -1;
    /**
     * Set through setMode. When it is 1, file rows hide their selection marker with INVISIBLE, so
     * only directories show one while the row keeps its layout space.
     */
    int mode = 99;
    /**
     * Sent unchanged as the Authorization header on every remote thumbnail request.
     */
    private String authorization="";

    public AdapterFileLocal(Context context, List<AbsFile> files, String authorization) {
        this.context = context;
        this.files = files;
        this.authorization=authorization;
    }

    public void setMode(int mode) {
        this.mode = mode;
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
        // Uses the position as the id, so ids are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection_lenovo, null);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_file_time);
            RelativeLayout rl_select_small = (RelativeLayout) convertView.findViewById(R.id.rl_select_small);
            RelativeLayout rl_select_big = (RelativeLayout) convertView.findViewById(R.id.rl_select_big);
            ImageView iv_collect = (ImageView) convertView.findViewById(R.id.iv_collect);
            ImageView iv_nonexist = (ImageView) convertView.findViewById(R.id.iv_nonexist);
            TextView tv_size = ((TextView) convertView.findViewById(R.id.tv_size));
            holder = new ViewHolder();
            holder.iv_thumbnail = iv_thumbnail;
            holder.tv_name = tv_name;
            holder.tv_time = tv_time;
            holder.rl_select_small = rl_select_small;
            holder.rl_select_big = rl_select_big;
            holder.iv_collect = iv_collect;
            holder.mTvSize = tv_size;
            holder.iv_nonexist = iv_nonexist;
            convertView.setTag(holder);
        }else {

            // Reuses the holder cached on a recycled row, so every field below must be overwritten
            // for both cases, or a previous file's state stays visible.
            holder = (ViewHolder) convertView.getTag();
        }
        AbsFile absFile = files.get(position);
        if (absFile.isCollect()){
            holder.iv_collect.setVisibility(View.VISIBLE);
        }else {
            holder.iv_collect.setVisibility(View.GONE);
        }
        // Shows the missing-file marker when isEmpty reports the node path empty.
        if (TextUtils.isEmpty(absFile.getNodePath())){
            holder.iv_nonexist.setVisibility(View.VISIBLE);
        }else {
            holder.iv_nonexist.setVisibility(View.GONE);
        }
        holder.iv_thumbnail.setTag(null);
        // Resets to visible first because a recycled row may have been a directory, whose size
        // label is hidden.
        holder.mTvSize.setVisibility(View.VISIBLE);
        if (absFile.isDirectory()) {
            holder.mTvSize.setVisibility(View.GONE);
            holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(absFile));
        } else  {
            holder.mTvSize.setText(FileUtil_lenovo.getSizeFormat(absFile.getFileSize()));
            int fileExt = FileUtil_lenovo.getFileExtension(absFile);
            // Only these file types (images and videos) get a Glide-loaded thumbnail. Every
            // other type shows the static icon.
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
                    if (absFile.isLocalFile()){
                        GlideApp.with(BaseApplication.getThis()).load(absFile.getNodePath())
                                .override(ScreenUtil.dp2px(context,45),ScreenUtil.dp2px(context,45))
                                .into(holder.iv_thumbnail);
                    }else {
                        // Prefers the server thumbnail path and falls back to the full node path
                        // when it is empty. The chosen path is appended directly to the server URL
                        // prefix with no separator added, and the type icon shows until the image
                        // arrives.
                        String nodePath = absFile.getThumbnail();
                        if (android.text.TextUtils.isEmpty(nodePath)) {
                            nodePath = absFile.getNodePath();
                        }
                        int rid = FileUtil_lenovo.getResIdForExtension(absFile);
                        GlideUrl glideUrl = new GlideUrl(
                                CommonData.getServerUrlWebdavPort() + nodePath
                                , new LazyHeaders.Builder().addHeader("Authorization", authorization).build());
                        GlideApp.with(BaseApplication.getThis()).load(glideUrl)
                                .placeholder(rid)
                                .override(ScreenUtil.dp2px(context, 40), ScreenUtil.dp2px(context, 40))
                                .into(holder.iv_thumbnail);
                    }
                    break;
                default:
                    holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(absFile));
                    break;
            }
        }
        String showName = absFile.getFileName();
        if (showName == null) {
            // A null name shows as the literal text "null" instead of throwing in the checks
            // below.
            showName = "null";
        }
        if (showName.endsWith(File.separator)) {
            // Drops only one trailing separator, for example "Photos/" becomes "Photos"; a name
            // ending in two separators keeps one.
            showName = showName.substring(0, showName.length() - 1);
        }
        adjustText(holder.tv_name, showName);

        // A time of 0 leaves the label blank. Any other value goes to the formatter unchanged,
        // whereas AdapterFileOperation2 multiplies it by 1000 first.
        if (absFile.getFileTime() == 0) {
            holder.tv_time.setText("");
        } else {
            holder.tv_time.setText(TimeUtil.getModifyTimeFormat(absFile.getFileTime()));
        }


        // A new listener is set on each bind, so a recycled row always toggles the file it
        // currently shows.
        holder.rl_select_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySubjects.getInstance().getModeSubject().setMode(1);
                MySubjects.getInstance().getModeSubject().Notify();
                MySubjects.getInstance().getSelectFileSubject().toggle(absFile);
                // All-selected is true when the selection size equals the list size. For example,
                // with 5 files and 4 selected, tapping the fifth gives 5 == 5.
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == files.size());
                MySubjects.getInstance().getSelectFileSubject().Notify();
            }
        });
        // Shows the big marker for selected files and the small one otherwise. Both visibilities
        // are always set because rows are recycled.
        if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().contains(absFile)) {
            holder.rl_select_big.setVisibility(View.VISIBLE);
            holder.rl_select_small.setVisibility(View.GONE);
            if (mode==1){
                if (absFile.isFile()){
                    holder.rl_select_big.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.rl_select_big.setVisibility(View.GONE);
            holder.rl_select_small.setVisibility(View.VISIBLE);
            if (mode==1){
                if (absFile.isFile()){
                    holder.rl_select_small.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    class ViewHolder {
        ImageView iv_thumbnail;
        ImageView iv_collect;
        ImageView iv_nonexist;
        TextView tv_name;
        TextView tv_time;
        TextView mTvSize;
        RelativeLayout rl_select_small;
        RelativeLayout rl_select_big;

    }

    /**
     * Fits the text into half the screen width on 1 line through TextUtil. The width is computed
     * once, on the first call.
     */
    private void adjustText(final TextView textView, final String text){
        if(fileNameMaxWidth < 0){
            fileNameMaxWidth = ScreenUtil.getScreenWidth(context)/2;
        }
        textView.setText(TextUtil.getAdjustedMultiLineText(textView.getPaint(), text,
                fileNameMaxWidth, 1));
    }
}
