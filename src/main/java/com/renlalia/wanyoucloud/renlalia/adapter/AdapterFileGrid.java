/*
 * Shows a list of AbsFile entries as RecyclerView grid cells. Each cell holds a name fitted to one
 * line, a modification time, a folder or type icon or a Glide thumbnail, a collect marker, a
 * missing-path marker and a selection marker. onBindViewHolder fills a cell from the shared files
 * list and passes taps and long presses to the FileCommonClick listener, together with the from
 * value given at construction. Selection state is kept in the MySubjects singleton rather than
 * here: the small selection icon writes to it, and every bind reads it back to pick which
 * selection icon shows.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class AdapterFileGrid extends RecyclerView.Adapter<AdapterFileGrid.MyTVHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<AbsFile> files;
    /**
     * Passed back unchanged with every click and long-click callback, so the listener can tell
     * which screen the adapter serves.
     */
    private int from = -1;
    private FileCommonClick OnItemClickListener_r;
    private int spancount = 2;
    /**
     * Pixel width that names are fitted to, cached after first use. A negative value means it is
     * not computed yet.
     */
    private int fileNameMaxWidth = -1;

    /**
     * Sent as-is as the Authorization header value on every remote thumbnail request.
     */
    private String authorization = "";

    /**
     * Keeps the caller's list reference as given, so getItemCount and every bind read whatever
     * that list holds at the time.
     */
    public AdapterFileGrid(Context context, List<AbsFile> beans, int from,String authorization) {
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
        return new MyTVHolder(mLayoutInflater.inflate(R.layout.item_file_list_r, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyTVHolder holder, final int pos) {
        final AbsFile absFile = files.get(pos);
        holder.tv_name.setText(files.get(pos).getFileName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so the listener gets the holder's
                // current layout position, while absFile stays the entry bound here.
                int position = holder.getLayoutPosition();
                OnItemClickListener_r.onItemClick(holder.itemView, position, absFile, from);

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getLayoutPosition();
                OnItemClickListener_r.onItemLongClick(holder.itemView, position, absFile, from);
                // Returning false leaves the long press unconsumed, so the framework may still
                // deliver a normal click when the finger lifts.
                return false;
            }
        });
        // Drops any tag left on the recycled thumbnail view by the entry it showed before.
        holder.iv_thumbnail.setTag(null);

        // A time of 0 is treated as unknown and shows blank. Any other value is multiplied by 1000
        // before formatting, so a stored 5 reaches TimeUtil as 5000.
        if (absFile.getFileTime() == 0) {
            holder.mTvFileTime.setText("");
        } else {
            holder.mTvFileTime.setText(TimeUtil.getModifyTimeFormat(absFile.getFileTime() * 1000));
        }
        // Cancels any pending Glide load on this recycled view, so a late result for the previous
        // entry cannot land in this cell.
        GlideApp.with(BaseApplication.getThis()).clear(holder.iv_thumbnail);
        // An entry that reports neither directory nor file keeps the blank image left by the clear
        // above.
        if (absFile.isDirectory()) {
            holder.iv_thumbnail.setImageResource(R.drawable.nas_style_icon_document_lenovo);
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
        } else if (absFile.isFile()) {
            // getFileExtension gives an int code. Only the codes listed below take a thumbnail
            // path; all others show the static icon from getResIdForExtension.
            int fileType = FileUtil_lenovo.getFileExtension(absFile);
            // file types that get an image thumbnail
            if (fileType == 11 || fileType == 59
                    || fileType == 58 || fileType == 60
                    || fileType == 61 || fileType == 13
                    || fileType == 65 || fileType == 66
                    || fileType == 67 || fileType == 68) {
                // Local files are decoded straight from their node path, downsized to 45 dp
                // square.
                if (absFile.isLocalFile()) {
                    GlideApp.with(BaseApplication.getThis())
                            .load(absFile.getNodePath())
                            .override(ScreenUtil.dp2px(mContext,45), ScreenUtil.dp2px(mContext,45))
                            .into(holder.iv_thumbnail);
                } else {
                    // For remote entries, the server's thumbnail path is appended to the WebDAV
                    // base URL. The type icon covers both the wait and a failed load.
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
                        // With no thumbnail path, Glide loads the type icon itself, so sizing and
                        // cancellation stay the same as for real thumbnails.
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
        }
        // An empty or null node path marks the entry as missing on the server side of this view.
        if (TextUtils.isEmpty(absFile.getNodePath())) {
            holder.iv_nonexist.setVisibility(View.VISIBLE);
        } else {
            holder.iv_nonexist.setVisibility(View.INVISIBLE);
        }
        // A null name shows as the text "null". A single trailing separator is dropped, e.g.
        // "photos/" becomes "photos".
        String name = absFile.getFileName() == null ? "null" : absFile.getFileName();
        if (name.endsWith(File.separator)) {
            name = name.substring(0, name.length() - 1);
        }
        // Replaces the raw name set at the start of the bind with the one-line fitted version.
        adjustText(holder.tv_name, name);

        if (absFile.isCollect()) {
            holder.iv_collect.setVisibility(View.VISIBLE);
        } else {
            holder.iv_collect.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(absFile.getNodePath())) {
            holder.iv_nonexist.setVisibility(View.VISIBLE);
        } else {
            holder.iv_nonexist.setVisibility(View.GONE);
        }

        // Tapping the small icon sets the mode to 1 and notifies first. It then toggles the entry
        // at the bind-time pos and sets the all-selected flag when the selected count equals the
        // list size, e.g. 10 selected of 10 gives true, 9 of 10 gives false.
        holder.iv_select_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySubjects.getInstance().getModeSubject().setMode(1);
                MySubjects.getInstance().getModeSubject().Notify();
                MySubjects.getInstance().getSelectFileSubject().toggle(files.get(pos));
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == files.size());
                MySubjects.getInstance().getSelectFileSubject().Notify();

            }
        });
        // In mode 0 only the small icon shows. In any other mode the big icon shows when the
        // selected set contains this entry, which depends on how AbsFile defines equality.
        if (MySubjects.getInstance().getModeSubject().getMode() == 0) {
            holder.iv_select_big.setVisibility(View.GONE);
            holder.iv_select_small.setVisibility(View.VISIBLE);
        } else {
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().contains(absFile)) {
                holder.iv_select_big.setVisibility(View.VISIBLE);
                holder.iv_select_small.setVisibility(View.GONE);
            } else {
                holder.iv_select_big.setVisibility(View.GONE);
                holder.iv_select_small.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return files == null ? 0 : files.size();
    }

    /**
     * The width is computed once per adapter as half the screen width, e.g. 1080 px gives 540.
     * TextUtil then fits the name to that width in one line, using the TextView's own paint for
     * measurement.
     */
    private void adjustText(TextView tv, String name) {
        if (fileNameMaxWidth < 0) {
            int screenWidth = ScreenUtil.getScreenWidth(mContext);
            fileNameMaxWidth = (screenWidth) / 2 ;
        }
        tv.setText(TextUtil.getAdjustedMultiLineText(tv.getPaint(), name, fileNameMaxWidth, 1));
    }

    /**
     * Looks up the child views of item_file_list_r once per holder, so binds reuse them without
     * searching the view tree again.
     */
    class MyTVHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumbnail;
        ImageView iv_collect;
        TextView tv_name;
        TextView mTvFileTime;
        ImageView iv_nonexist;
        ImageView iv_select_small;
        ImageView iv_select_big;

        MyTVHolder(View itemView) {
            super(itemView);
            iv_nonexist = (ImageView) itemView.findViewById(R.id.iv_nonexist);
            iv_thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            tv_name = (TextView) itemView.findViewById(R.id.name);
            iv_select_small = (ImageView) itemView.findViewById(R.id.iv_select_small);
            iv_select_big = (ImageView) itemView.findViewById(R.id.iv_select_big);
            iv_collect = (ImageView) itemView.findViewById(R.id.iv_collect);
            mTvFileTime = itemView.findViewById(R.id.tv_file_time);

        }
    }
}
