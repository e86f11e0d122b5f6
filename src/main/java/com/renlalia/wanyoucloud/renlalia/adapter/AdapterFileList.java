/*
 * Shows a list of AbsFile entries as RecyclerView rows. Each row holds a name fitted to one line,
 * a modification time, a size for non-folders, a folder or type icon or a Glide thumbnail, a
 * collect marker, a missing-path marker and a selection area. onBindViewHolder fills a row from
 * the shared files list and passes taps and long presses to an optional FileCommonClick listener,
 * together with the from value given at construction. Selection lives in the MySubjects singleton:
 * the small selection area writes mode and selected files there, and each bind reads both back to
 * choose which selection area is visible.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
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

public class AdapterFileList extends RecyclerView.Adapter<AdapterFileList.MyTVHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<AbsFile> files;
    /**
     * Handed back unchanged on every click and long-click callback so the listener knows which
     * screen produced it.
     */
    private int from = -1;
    private FileCommonClick OnItemClickListener_r;
    private int spancount = 2;
    /**
     * Cached name width in pixels; negative until adjustText first runs.
     */
    private int fileNameMaxWidth = -1;
    /**
     * Used verbatim as the Authorization header on remote thumbnail requests.
     */
    private String authorization = "";
    /**
     * Stores the caller's list itself, so later changes to it are seen by getItemCount and the
     * next bind.
     */
    public AdapterFileList(Context context, List<AbsFile> beans, int from,String authorization) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        files = beans;
        this.from = from;
        this.authorization = authorization;
    }

    public void setOnItemClickListener(FileCommonClick mListener) {
        this.OnItemClickListener_r = mListener;
    }

    public void setSpancount(int spancount) {
        this.spancount = spancount;
    }

    @Override
    public MyTVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyTVHolder(mLayoutInflater.inflate(R.layout.item_collection_lenovo, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyTVHolder holder, final int pos) {
        final AbsFile absFile = files.get(pos);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at tap time from the holder's layout position, while the
                // file reported is the one captured at bind.
                int position = holder.getLayoutPosition();
                // Clicks are ignored while no listener is set, so rows can be bound before
                // setOnItemClickListener is called.
                if (OnItemClickListener_r != null)
                    OnItemClickListener_r.onItemClick(holder.itemView, position, absFile, from);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getLayoutPosition();
                if (OnItemClickListener_r != null)
                    OnItemClickListener_r.onItemLongClick(holder.itemView, position, absFile, from);
                // The long press is left unconsumed, which lets the framework still perform a
                // normal click on release.
                return false;
            }
        });
        if (absFile.isCollect()) {
            holder.iv_collect.setVisibility(View.VISIBLE);
        } else {
            holder.iv_collect.setVisibility(View.GONE);
        }

        // A null or empty node path shows the missing marker; otherwise it is removed from layout.
        if (TextUtils.isEmpty(absFile.getNodePath())) {
            holder.iv_nonexist.setVisibility(View.VISIBLE);
        } else {
            holder.iv_nonexist.setVisibility(View.GONE);
        }

        // Clearing cancels any in-flight Glide request for this recycled view, so an image meant
        // for an earlier row cannot appear here.
        GlideApp.with(BaseApplication.getThis()).clear(holder.iv_thumbnail);
        holder.iv_thumbnail.setTag(null);
        // Folders get the fixed folder icon and no size text. The alpha reset to fully opaque
        // makes sure a recycled view does not keep an earlier alpha.
        if (absFile.isDirectory()) {
            holder.mTvSize.setVisibility(View.GONE);
            holder.iv_thumbnail.setAlpha(1.0f);
            holder.iv_thumbnail.setImageResource(R.drawable.nas_style_icon_document_lenovo);
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));


        } else {

            // Everything that is not a directory takes this branch. The int code from
            // getFileExtension selects the thumbnail path only for the listed codes.
            int fileType = FileUtil_lenovo.getFileExtension(absFile);
            // file types that get an image thumbnail
            if (fileType == 11 || fileType == 59 ||
                    fileType == 58 || fileType == 60 ||
                    fileType == 61 || fileType == 13 ||
                    fileType == 65 ||fileType == 66 ||
                    fileType == 67 || fileType == 68) {
                // Local images are loaded from their node path and decoded at 45 dp square.
                if (absFile.isLocalFile()) {
                    GlideApp.with(BaseApplication.getThis())
                            .load(absFile.getNodePath())
                            .override(ScreenUtil.dp2px(mContext ,45), ScreenUtil.dp2px(mContext,45))
                            .into(holder.iv_thumbnail);
                } else {
                    // Remote thumbnails are fetched from the WebDAV base URL plus the thumbnail
                    // path, with authorization attached. The type icon shows while loading and on
                    // failure.
                    String thumb = absFile.getThumbnail();
                    int iconId = FileUtil_lenovo.getResIdForExtension(absFile);
                    if (!TextUtils.isEmpty(thumb)) {
                        Headers headers = new LazyHeaders.Builder()
                                .addHeader("Authorization",authorization)
                                .build();
                        GlideUrl glideUrl = new GlideUrl(CommonData.getServerUrlWebdavPort() + thumb,
                                headers);
                        GlideApp.with(BaseApplication.getThis())
                                .load(glideUrl)
                                .placeholder(iconId)
                                .error(iconId)
                                .override(ScreenUtil.dp2px(mContext ,45), ScreenUtil.dp2px(mContext,45))
                                .into(holder.iv_thumbnail);
                    } else {
                        // Without a thumbnail path the type icon goes through Glide too, keeping
                        // the request on this view trackable by the clear above.
                        GlideApp.with(BaseApplication.getThis())
                                .load(iconId)
                                .placeholder(iconId)
                                .error(iconId)
                                .override(ScreenUtil.dp2px(mContext ,45), ScreenUtil.dp2px(mContext ,45))
                                .into(holder.iv_thumbnail);
                    }
                }
            } else {
                holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(absFile));
            }
            // Size text is shown again for files because a recycled view may have hidden it for a
            // folder.
            holder.mTvSize.setVisibility(View.VISIBLE);
            holder.mTvSize.setText(FileUtil_lenovo.getSizeFormat(absFile.getFileSize()));

            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // A null name displays as "null". One trailing separator is removed, e.g. "docs/" shows as
        // "docs".
        String name = absFile.getFileName() == null ? "null" : absFile.getFileName();
        if (name.endsWith(File.separator)) {
            name = name.substring(0, name.length() - 1);
        }
        adjustText(holder.tv_name, name);

        // Zero means no time and clears the text. Other values are scaled by 1000 for TimeUtil,
        // e.g. 7 is passed as 7000.
        if (absFile.getFileTime() == 0) {
            holder.tv_time.setText("");
        } else {
            holder.tv_time.setText(TimeUtil.getModifyTimeFormat(absFile.getFileTime() * 1000));
        }

        // Tapping the small selection area sets the mode to 1 and notifies. It then toggles the
        // entry at the bind-time pos and flags all-selected when the selected count matches the
        // list size, e.g. 4 of 4 sets true.
        holder.rl_select_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySubjects.getInstance().getModeSubject().setMode(1);
                MySubjects.getInstance().getModeSubject().Notify();
                MySubjects.getInstance().getSelectFileSubject().toggle(files.get(pos));
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == files.size());
                MySubjects.getInstance().getSelectFileSubject().Notify();
            }
        });
        // Mode 0 always shows the small area. In other modes the big area shows when the selected
        // set contains this entry, using AbsFile equality.
        if (MySubjects.getInstance().getModeSubject().getMode() == 0) {
            holder.rl_select_big.setVisibility(View.GONE);
            holder.rl_select_small.setVisibility(View.VISIBLE);
        } else {
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().contains(files.get(pos))) {
                holder.rl_select_big.setVisibility(View.VISIBLE);
                holder.rl_select_small.setVisibility(View.GONE);
            } else {
                holder.rl_select_big.setVisibility(View.GONE);
                holder.rl_select_small.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list as zero rows.
        return files == null ? 0 : files.size();
    }

    /**
     * Computes half the screen width once and reuses it, e.g. 720 px gives 360. The name is then
     * fitted into one line of that width, measured with the TextView's paint.
     */
    private void adjustText(TextView tv, String name) {
        if (fileNameMaxWidth < 0) {
            int screenWidth = ScreenUtil.getScreenWidth(mContext);
            fileNameMaxWidth = (screenWidth) / 2 ;
        }
        tv.setText(TextUtil.getAdjustedMultiLineText(tv.getPaint(), name, fileNameMaxWidth, 1));
    }

    /**
     * Finds the child views of item_collection_lenovo once, so each bind works on cached
     * references.
     */
    class MyTVHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumbnail;
        ImageView iv_collect;
        TextView tv_name;
        TextView tv_time;
        RelativeLayout rl_select_small;
        RelativeLayout rl_select_big;
        ImageView iv_nonexist;
        TextView mTvSize;

        MyTVHolder(View itemView) {
            super(itemView);
            iv_thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            tv_name = (TextView) itemView.findViewById(R.id.tv_file_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_file_time);
            rl_select_small = (RelativeLayout) itemView.findViewById(R.id.rl_select_small);
            rl_select_big = (RelativeLayout) itemView.findViewById(R.id.rl_select_big);
            iv_collect = (ImageView) itemView.findViewById(R.id.iv_collect);
            mTvSize = itemView.findViewById(R.id.tv_size);
            iv_nonexist = itemView.findViewById(R.id.iv_nonexist);
        }
    }
}
