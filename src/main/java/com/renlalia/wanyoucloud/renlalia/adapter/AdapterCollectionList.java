/*
 * RecyclerView adapter that shows AbsFile entries with a thumbnail, name, size, modification time,
 * favourite and missing markers, and a selection area. Each bind reads the shared selection state
 * in MySubjects: mode 0 always shows the small select area, and any other mode shows the big area
 * for files already in the selected set. Clicks and long clicks go to an optional FileCommonClick
 * with the row's current position and a fixed tag of 1. Tapping the small area switches the shared
 * mode to 1, toggles the file and recomputes the all-selected flag before notifying observers.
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

public class AdapterCollectionList extends RecyclerView.Adapter<AdapterCollectionList.MyTVHolder> {
    /**
     * Held by reference; its size is compared with the selected count to decide the all-selected
     * flag.
     */
    private List<AbsFile> data;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * -1 means not yet computed. adjustText fills it once with half the screen width.
     */
    private int fileNameMaxWidth = -1;
    private FileCommonClick OnItemClickListener_r;
    /**
     * Sent as the Authorization header value on every remote thumbnail request.
     */
    private String authorization = "";


    public AdapterCollectionList(Context context, List<AbsFile> data, String authorization) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        this.data = data;
        this.authorization = authorization;
    }

    @Override
    public MyTVHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyTVHolder(mLayoutInflater.inflate(R.layout.item_collect_adapter_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final MyTVHolder holder, int position) {
        // Views are recycled, so every branch below sets visibility or content explicitly to
        // overwrite what a previous file left.
        final AbsFile fileBean = data.get(position);

        //收藏
        if (fileBean.isCollect()) {
            holder.iv_collect.setVisibility(View.VISIBLE);
        } else {
            holder.iv_collect.setVisibility(View.GONE);
        }
        //不存在
        if (TextUtils.isEmpty(fileBean.getNodePath())) {
            // An empty node path marks the entry as no longer existing.
            holder.iv_nonexist.setVisibility(View.VISIBLE);
        } else {
            holder.iv_nonexist.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind and capture this bind's fileBean. The position is
        // read at click time through getLayoutPosition, so it matches the row's place after any
        // later moves.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnItemClickListener_r == null) {
                    return;
                }
                int position = holder.getLayoutPosition();
                OnItemClickListener_r.onItemClick(holder.itemView, position, fileBean, 1);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the long press unconsumed.
                if (OnItemClickListener_r == null) {
                    return false;
                }
                int position = holder.getLayoutPosition();
                OnItemClickListener_r.onItemLongClick(holder.itemView, position, fileBean, 1);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        //加载缩略图
        holder.iv_thumbnail.setTag(null);
        // Cancels any Glide request still running for this reused view, so a thumbnail for a
        // previously bound file cannot land in this row.
        GlideApp.with(BaseApplication.getThis()).clear(holder.iv_thumbnail);
        // Directories get their type icon and hide the size. Files show a formatted size.
        if (fileBean.isDirectory()) {
            holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(fileBean));

            holder.mTvSize.setVisibility(View.GONE);
        } else if (fileBean.isFile()) {
            holder.mTvSize.setVisibility(View.VISIBLE);
            holder.mTvSize.setText(FileUtil_lenovo.getSizeFormat(fileBean.getFileSize()));

            // Numeric extension code from FileUtil_lenovo. Only the codes listed below get a
            // loaded thumbnail; all others get a static type icon.
            int fileType = FileUtil_lenovo.getFileExtension(fileBean);

            // 图片、视频类型加载缩略图
            if (fileType == 11
                    || fileType == 59
                    || fileType == 58
                    || fileType == 60
                    || fileType == 61
                    || fileType == 13
                    || fileType == 65
                    || fileType == 66
                    || fileType == 67
                    || fileType == 68) {
                // Local files load straight from their node path, scaled to a 45dp square.
                if (fileBean.isLocalFile()) {

                    GlideApp.with(BaseApplication.getThis()).load(fileBean.getNodePath()).override(ScreenUtil.dp2px(mContext, 45), ScreenUtil.dp2px(mContext, 45)).into(holder.iv_thumbnail);
                } else {
                    String thumUrl = fileBean.getThumbnail();

                    // When the server gives no thumbnail path, the file's own node path is
                    // requested instead.
                    if (TextUtils.isEmpty(thumUrl)) {
                        thumUrl = fileBean.getNodePath();
                    }

                    int resId = FileUtil_lenovo.getResIdForExtension(fileBean);
                    // The request URL is the WebDAV server base followed by the path. The type
                    // icon is used as the placeholder until the image arrives.
                    GlideUrl url = new GlideUrl(CommonData.getServerUrlWebdavPort() + thumUrl,
                            new LazyHeaders.Builder().addHeader("Authorization", authorization)
                                    .build());

                    GlideApp.with(BaseApplication.getThis()).load(url).placeholder(resId).override(ScreenUtil.dp2px(mContext, 45), ScreenUtil.dp2px(mContext, 45)).into(holder.iv_thumbnail);
                }
            } else {
                holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(fileBean));
            }
        } else {
            // Entries that are neither directory nor file get the folder drawable.
            holder.iv_thumbnail.setImageResource(R.drawable.folder);

        }


        String fileName = fileBean.getFileName();
        // A null name is shown as the text "null" rather than failing on endsWith.
        if (fileName == null) {
            fileName = "null";
        }
        // Drops one trailing separator, e.g. "Photos/" becomes "Photos".
        if (fileName.endsWith(File.separator)) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        adjustText(holder.tv_name, fileName);

        // A time of 0 shows nothing. Otherwise seconds are turned into milliseconds, e.g.
        // 1700000000 becomes 1700000000000, and the long literal keeps the product from
        // overflowing int.
        if (fileBean.getFileTime() == 0) {
            holder.tv_time.setText("");
        } else {
            holder.tv_time.setText(TimeUtil.getModifyTimeFormat(fileBean.getFileTime() * 1000L));
        }

        // Order matters: the mode is switched and announced before the selection changes. The
        // all-selected flag is set before the selection subject notifies, so observers see both.
        holder.rl_select_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入选择模式
                MySubjects.getInstance().getModeSubject().setMode(1);
                MySubjects.getInstance().getModeSubject().Notify();

                MySubjects.getInstance().getSelectFileSubject().toggle(fileBean);
                //判断是否全选
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == data.size());
                MySubjects.getInstance().getSelectFileSubject().Notify();
            }
        });

        // Outside mode 0, each row shows the big select area only if its file is in the shared
        // selected set.
        if (MySubjects.getInstance().getModeSubject().getMode() == 0) {
            holder.rl_select_big.setVisibility(View.GONE);
            holder.rl_select_small.setVisibility(View.VISIBLE);
        } else {
            //是否选择
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().contains(data.get(position))) {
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
        return data.size();
    }

    /**
     * 设置Item的点击事件
     *
     * @param itemClickListener
     */
    public void setOnItemClickListener(FileCommonClick itemClickListener) {
        this.OnItemClickListener_r = itemClickListener;
    }

    /**
     * Caches the row's views once at creation so binding does no findViewById lookups.
     */
    class MyTVHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_name;
        TextView tv_time;
        RelativeLayout rl_select_small, rl_select_big;//选择
        ImageView iv_collect;//收藏
        TextView mTvSize;//文件大小
        ImageView iv_nonexist;//不存在

        public MyTVHolder(View v) {
            super(v);
            iv_thumbnail = v.findViewById(R.id.iv_thumbnail);
            tv_name = v.findViewById(R.id.tv_file_name);
            tv_time = v.findViewById(R.id.tv_file_time);
            rl_select_small = v.findViewById(R.id.rl_select_small);
            rl_select_big = v.findViewById(R.id.rl_select_big);
            iv_collect = v.findViewById(R.id.iv_collect);
            mTvSize = v.findViewById(R.id.tv_size);
            iv_nonexist = v.findViewById(R.id.iv_nonexist);
        }
    }

    /**
     * Fits the name into a single line no wider than half the screen width, using the TextView's
     * own paint to measure.
     */
    private void adjustText(TextView view, final String text) {
        if (fileNameMaxWidth < 0) {
            fileNameMaxWidth = ScreenUtil.getScreenWidth(mContext) / 2;
        }
        view.setText(TextUtil.getAdjustedMultiLineText(view.getPaint(),
                text, fileNameMaxWidth, 1));
    }
}
