/*
 * Binds files into rows of the collection layout through BaseQuickAdapter, taking selection from
 * each item's own select flag rather than from shared state. Files get a formatted size and either
 * a Glide-loaded thumbnail or a fixed type icon. Directories get a dash and the folder icon.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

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
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

import java.util.List;

public class ShareDetailAdapter extends BaseQuickAdapter<AbsFile, BaseViewHolder> {

    private Context mContext;
    private String authorization;

    /**
     * authorization is sent as a header on remote thumbnail requests; this constructor starts with
     * no data.
     */
    public ShareDetailAdapter(Context context,String authorization) {
        super(R.layout.item_collection_lenovo);
        mContext = context;
        this.authorization = authorization;
    }

    /**
     * Takes the layout and the initial data from the caller and uses the application context for
     * dp conversions.
     */
    public ShareDetailAdapter(int layoutResId, @Nullable List<AbsFile> data) {
        super(layoutResId, data);
        mContext = BaseApplication.getThis();
    }

    @Override
    protected void convert(BaseViewHolder helper, AbsFile itemData) {
        if (itemData.isFile()) {
            ImageView icon = helper.getView(R.id.iv_thumbnail);
            helper.setText(R.id.tv_size, FileUtil_lenovo.getSizeFormat(itemData.getFileSize()));
            int resId = FileUtil_lenovo.getFileExtension(itemData);
            // stands is the fixed icon shown for codes outside the list below.
            int stands = FileUtil_lenovo.getResIdForExtension(itemData);
            // Only these extension codes take the Glide path. Local files load from their node
            // path, and remote ones load from the server thumbnail URL with the authorization
            // header; both are scaled to a 45dp square.
            if(resId==11||resId==59||resId==58||resId==60||resId==61||resId==61||resId==13||resId==65||resId==66||resId==67||resId==68) {
                if(itemData.isLocalFile()){
                    GlideApp.with(BaseApplication.getThis()).load(itemData.getNodePath())
                            .override(ScreenUtil.dp2px(mContext,45),ScreenUtil.dp2px(mContext,45))
                            .into(icon);
                }else {
                    String url = itemData.getThumbnail();
                    int resdId = FileUtil_lenovo.getResIdForExtension(itemData);

                    if(!TextUtils.isEmpty(url)){
                        GlideUrl glideUrl = new GlideUrl(CommonData.getServerUrlWebdavPort() + url,
                                new LazyHeaders.Builder()
                                        .addHeader("Authorization", authorization)
                                        .build());
                        GlideApp.with(BaseApplication.getThis())
                                .load(glideUrl)
                                .placeholder(resdId)
                                .override(ScreenUtil.dp2px(mContext,45),ScreenUtil.dp2px(mContext,45))
                                .into(icon);
                    }else { //没有缩略图时显示本地图标
                        // With no thumbnail path, the type icon itself is loaded and also acts as
                        // the placeholder.
                        GlideApp.with(BaseApplication.getThis())
                                .load(resdId)
                                .placeholder(resdId)
                                .override(ScreenUtil.dp2px(mContext,45),ScreenUtil.dp2px(mContext,45))
                                .into(icon);
                    }
                }
            } else {
                icon.setImageResource(stands);
            }
        } else {
            helper.setText(R.id.tv_size, "-");
            helper.setImageResource(R.id.iv_thumbnail,R.drawable.nas_style_icon_document_lenovo);
        }


        // A zero time shows empty text. setGone hides a view when its flag is true, so the collect
        // badge shows only for collected items, and a selected item shows the big selector instead
        // of the small one.
        helper.setText(R.id.tv_file_name, itemData.getFileName())
                .setText(R.id.tv_file_time, itemData.getFileTime() == 0 ? "" : TimeUtil.getModifyTimeFormat(itemData.getFileTime() * 1000))
                .setGone(R.id.iv_collect, !itemData.isCollect())
                .setGone(R.id.rl_select_small, itemData.isSelect())
                .setGone(R.id.rl_select_big, !itemData.isSelect());
    }
}
