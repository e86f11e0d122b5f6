/*
 * Binds AbsFile items for a RecyclerView through BaseQuickAdapter, whose convert fills each
 * recycled row with an icon or thumbnail, name and time. Directories show a fixed folder icon and
 * a navigation arrow. Image and video types get a Glide thumbnail from the local path or from the
 * server, and every other type gets a static icon. The authorization string passed to the
 * constructor is sent with each server thumbnail request.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

import java.io.File;

public class AdapterFileOperation2 extends BaseQuickAdapter<AbsFile, BaseViewHolder> {

    /**
     * Stays at -1 until adjustText first runs, then holds half the screen width in pixels.
     */
    private int fileNameMaxWidth = -1;
    private String authorization = "";

    public AdapterFileOperation2(String authorization) {
        super(R.layout.item_collection_lenovo);
        this.authorization = authorization;
    }

    @Override
    protected void convert(BaseViewHolder helper, AbsFile item) {
        ImageView iv_select_small = helper.getView(R.id.iv_select_small_ori);
        TextView tvName = helper.getView(R.id.tv_file_name);
        TextView tv_time = helper.getView(R.id.tv_file_time);
        ImageView iv_collect = helper.getView(R.id.iv_collect);
        LinearLayout linear_time = helper.getView(R.id.ll_time);
        ImageView iv_thumbnail = helper.getView(R.id.iv_thumbnail);
        // The arrow drawable is set on every bind, but it is shown only for directories below.
        iv_select_small.setImageResource(R.drawable.setting_navigation);
        if (item.isCollect()) {
            iv_collect.setVisibility(View.VISIBLE);
        } else {
            iv_collect.setVisibility(View.GONE);
        }
        // Clears any earlier Glide request on this recycled view, so a slow load for a previous
        // item cannot land on this one.
        GlideApp.with(BaseApplication.getThis()).clear(iv_thumbnail);
        iv_thumbnail.setTag(null);
        if (item.isDirectory()) {
            iv_select_small.setVisibility(View.VISIBLE);
            iv_thumbnail.setImageResource(R.drawable.nas_style_icon_folder_lenovo);
        } else {
            iv_select_small.setVisibility(View.GONE);
            int fileExt = FileUtil_lenovo.getFileExtension(item);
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
                    if (item.isLocalFile()) {
                        GlideApp.with(BaseApplication.getThis()).load(item.getNodePath())
                                .override(ScreenUtil.dp2px(getContext(), 45), ScreenUtil.dp2px(getContext(), 45))
                                .into(iv_thumbnail);
                    } else {
                        // Uses only the thumbnail path with no fallback to the node path. When it
                        // is empty, the type icon is loaded through Glide at the same 45dp size.
                        String nodePath = item.getThumbnail();


                        int rid = FileUtil_lenovo.getResIdForExtension(item);

                        if (!TextUtils.isEmpty(nodePath)) {
                            GlideUrl glideUrl = new GlideUrl(
                                    CommonData.getServerUrlWebdavPort() + nodePath
                                    , new LazyHeaders.Builder().addHeader("Authorization", authorization).build());

                            // Shows the type icon while loading and again if the request fails.
                            GlideApp.with(BaseApplication.getThis()).load(glideUrl)
                                    .placeholder(rid)
                                    .error(rid)
                                    .override(ScreenUtil.dp2px(getContext(), 45), ScreenUtil.dp2px(getContext(), 45))
                                    .into(iv_thumbnail);
                        } else {
                            GlideApp.with(BaseApplication.getThis()).load(rid)
                                    .placeholder(rid)
                                    .error(rid)
                                    .override(ScreenUtil.dp2px(getContext(), 45), ScreenUtil.dp2px(getContext(), 45))
                                    .into(iv_thumbnail);
                        }

                    }
                    break;
                default:
                    iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(item));
                    break;
            }
        }
        String showName = item.getFileName();
        if (showName == null) {
            // A null name is shown as the text "null".
            showName = "null";
        }
        if (showName.endsWith(File.separator)) {
            showName = showName.substring(0, showName.length() - 1);
        }
        adjustText(tvName, showName);

        // A time of 0 hides the whole time row, not just the text.
        if (item.getFileTime() == 0) {
            tv_time.setText("");
            linear_time.setVisibility(View.GONE);
        } else {
            linear_time.setVisibility(View.VISIBLE);
            // Multiplies by 1000L so the product is computed as a long; for example, a stored 1
            // reaches the formatter as 1000.
            tv_time.setText(TimeUtil.getModifyTimeFormat(item.getFileTime() * 1000L));
        }
    }

    /**
     * Limits the name to 1 line within half the screen width. The width is computed on the first
     * call and reused after that.
     */
    private void adjustText(final TextView textView, final String text) {
        if (fileNameMaxWidth < 0) {
            fileNameMaxWidth = ScreenUtil.getScreenWidth(getContext()) / 2;
        }
        textView.setText(TextUtil.getAdjustedMultiLineText(textView.getPaint(), text,
                fileNameMaxWidth, 1));
    }
}
