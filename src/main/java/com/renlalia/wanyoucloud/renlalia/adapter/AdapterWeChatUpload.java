/*
 * Fills a RecyclerView with file rows that show a name, a time, and either a static type icon or a
 * Glide thumbnail. Local files load thumbnails from their node path. Remote files build a WebDAV
 * URL from CommonData and send the constructor's authorization string as a request header. Taps go
 * to the FileCommonClick along with the constructor's from value. Names are fitted to two lines
 * within a width computed once from the screen size.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.DensityUtil;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

import java.io.File;
import java.util.List;

public class AdapterWeChatUpload extends RecyclerView.Adapter<AdapterWeChatUpload.MyTVHolder> {
    /**
     * Number of dp subtracted from the screen width to get the room left for the file name.
     * adjustText uses it.
     */
    private static final int DP_TEXT_FILE_NAME_WIDTH = 110;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private int spancount = 2;
    private FileCommonClick OnItemClickListener_r;
    /**
     * Passed unchanged as the last argument of every onItemClick call.
     */
    private int from;
    /**
     * Sent as the Authorization header on every remote thumbnail request.
     */
    private String authorization;
    private List<AbsFile> files;
    /**
     * Stays negative until adjustText first runs, then holds the cached pixel width.
     */
    private int fileNameMaxWidth = -1;

    public AdapterWeChatUpload(Context context, List<AbsFile> files, int from, String authorization) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        this.files = files;
        this.from = from;
        this.authorization = authorization;
    }

    public List<AbsFile> getFiles() {
        return files;
    }

    public void setFiles(List<AbsFile> files) {
        this.files = files;
    }

    public void setOnItemClickListener(FileCommonClick listener) {
        OnItemClickListener_r = listener;
    }

    public void setSpancount(int spancount) {
        this.spancount = spancount;
    }

    @Override
    public MyTVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_collection_lenovo, parent, false);

        return new MyTVHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyTVHolder holder, final int position) {
        // Set on every bind because directories show this icon and files hide it.
        holder.iv_select_small_ori.setImageResource(R.drawable.setting_navigation);
        final AbsFile file = files.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so the listener gets the row's current
                // place, while the file is the one captured at bind.
                final int pos = holder.getLayoutPosition();
                if (OnItemClickListener_r != null) {
                    OnItemClickListener_r.onItemClick(holder.itemView, pos, file, from);

                }
            }
        });


        if (file.isCollect()) {
            holder.iv_collect.setVisibility(View.VISIBLE);
        } else {
            holder.iv_collect.setVisibility(View.GONE);
        }

        // Clears the tag and the Glide request before any new image is set, so an image still
        // loading for the holder's previous file cannot replace this one.
        holder.iv_thumbnail.setTag(null);
        GlideApp.with(BaseApplication.getThis()).clear(holder.iv_thumbnail);

        if (file.isDirectory()) {
            holder.iv_thumbnail.setImageResource(R.drawable.nas_style_icon_folder_lenovo);
            // Directories show the small icon; the file branch below hides it.
            holder.iv_select_small_ori.setVisibility(View.VISIBLE);

        } else {
            int ext = FileUtil_lenovo.getFileExtension(file);


            holder.iv_select_small_ori.setVisibility(View.GONE);

            // Codes 13 and 65–68 here, and 11 and 58–61 in the next branch, follow the same
            // local-or-remote thumbnail logic. All other codes get the fixed icon for the
            // extension.
            if (ext == 13 || ext == 65 || ext == 66 || ext == 67 || ext == 68) {
                //load thumbnail
                if (file.isLocalFile()) {
                    // For a local file, the node path goes to Glide directly and the image is
                    // decoded at 45 dp square.
                    GlideApp.with(BaseApplication.getThis())
                            .load(file.getNodePath())
                            .override(ScreenUtil.dp2px(mContext,45),ScreenUtil.dp2px(mContext,45))
                            .into(holder.iv_thumbnail);
                } else {
                    // For a remote file, the server thumbnail path is used when present; if it is
                    // null or empty, the file's own node path is used instead.
                    String videoThumbFilePath = file.getThumbnail();
                    if (TextUtils.isEmpty(videoThumbFilePath)) {
                        videoThumbFilePath = file.getNodePath();
                    }
                    int resId = FileUtil_lenovo.getResIdForExtension(file);

                    // The URL is the WebDAV base from CommonData plus the path, for example base +
                    // "/a/b". The extension's icon is the placeholder until the load finishes.
                    GlideUrl glideUrl = new GlideUrl(
                            CommonData.getServerUrlWebdavPort() + videoThumbFilePath,
                            new LazyHeaders.Builder()
                                    .addHeader("Authorization", authorization)
                                    .build());
                    GlideApp.with(BaseApplication.getThis())
                            .load(glideUrl)
                            .placeholder(resId)
                            .override(ScreenUtil.dp2px(mContext,45),ScreenUtil.dp2px(mContext,45))
                            .into(holder.iv_thumbnail);
                }
            } else if (ext == 11 || ext == 58 || ext == 59 || ext == 60 || ext == 61) {
                if (file.isLocalFile()) {
                    GlideApp.with(BaseApplication.getThis())
                            .load(file.getNodePath())
                            .override(ScreenUtil.dp2px(mContext,45),ScreenUtil.dp2px(mContext,45))
                            .into(holder.iv_thumbnail);
                } else {
                    String thumbUrl = file.getThumbnail();
                    if (TextUtils.isEmpty(thumbUrl)) {
                        thumbUrl = file.getNodePath();
                    }

                    int resId = FileUtil_lenovo.getResIdForExtension(file);
                    GlideUrl glideUrl = new GlideUrl(CommonData.getServerUrlWebdavPort() + thumbUrl, new LazyHeaders.Builder()
                            .addHeader("Authorization", authorization)
                            .build());
                    GlideApp.with(BaseApplication.getThis())
                            .load(glideUrl)
                            .placeholder(resId)
                            .override(ScreenUtil.dp2px(mContext,45),ScreenUtil.dp2px(mContext,45))
                            .into(holder.iv_thumbnail);
                }
            } else {
                holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(file));

            }

        }
        String name = file.getFileName();
        // A null name is shown as the literal text "null".
        if (name == null) {
            name = "null";
        }
        // Strips one trailing separator, so a directory name like "Photos/" shows as "Photos".
        if (name.endsWith(File.separator)) {
            name = name.substring(0, name.length() - 1);
        }
        adjustText(holder.tv_name, name);

        // Zero means there is no time, so the time row is hidden. Otherwise the value is taken as
        // seconds and scaled to milliseconds: 1700000000 becomes 1700000000000.
        if (file.getFileTime() == 0) {
            holder.tv_time.setText("");
            holder.mLlTime.setVisibility(View.GONE);
        } else {
            holder.mLlTime.setVisibility(View.VISIBLE);
            holder.tv_time.setText(TimeUtil.getModifyTimeFormat(file.getFileTime() * 1000));
        }


    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows. Unlike the backup adapter, there is no extra row.
        return files == null ? 0 : files.size();
    }

    private void adjustText(TextView view, String text) {
        // Computed on first use and then reused: the screen width minus 110 dp. For example, 1080
        // px at density 3 gives 1080 − 330 = 750 px.
        if (fileNameMaxWidth < 0) {
            fileNameMaxWidth = ScreenUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, DP_TEXT_FILE_NAME_WIDTH);
        }

        // TextUtil fits the name to the view's paint and this width within at most two lines, and
        // the result is set as the text.
        String adjustText = TextUtil.getAdjustedMultiLineText(view.getPaint(), text, fileNameMaxWidth, 2);
        view.setText(adjustText);
    }

    class MyTVHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumbnail;
        TextView tv_name;
        TextView tv_time;
        RelativeLayout rl_select_small;
        RelativeLayout rl_select_big;
        ImageView iv_collect;
        ImageView iv_select_small_ori;
        LinearLayout mLlTime;

        MyTVHolder(View view) {
            super(view);

            iv_thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
            tv_name = (TextView) view.findViewById(R.id.tv_file_name);
            tv_time = (TextView) view.findViewById(R.id.tv_file_time);
            rl_select_small = (RelativeLayout) view.findViewById(R.id.rl_select_small);
            rl_select_big = (RelativeLayout) view.findViewById(R.id.rl_select_big);
            iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
            iv_select_small_ori = (ImageView) view.findViewById(R.id.iv_select_small_ori);
            mLlTime = (LinearLayout) view.findViewById(R.id.ll_time);
        }
    }
}
