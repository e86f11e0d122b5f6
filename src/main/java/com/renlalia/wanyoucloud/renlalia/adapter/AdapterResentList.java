/*
 * Binds a sectioned recent-files list: header rows show a date, and item rows show a file's icon
 * or thumbnail, name, size, time and selection box. Selection is kept in shared subjects from
 * MySubjects rather than in the adapter. A tap on the small box switches the shared mode, toggles
 * the file, recomputes the all-selected flag and redraws every row. Each bind then reads the mode
 * and the selected set to decide which box to show.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.bean.ResentlyBean;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

import java.io.File;
import java.util.List;

public class AdapterResentList extends BaseSectionQuickAdapter<ResentlyBean, BaseViewHolder> {

    /**
     * Starts negative so adjustText computes the width only once, on first use.
     */
    private int fileNameMaxWidth = -1;
    /**
     * Sent as the Authorization header on remote thumbnail requests.
     */
    private String authorization = "";

    public AdapterResentList(List<ResentlyBean> data, String authorization) {
        super(R.layout.adapter_recently_header, R.layout.adapter_recently_item, data);
        this.authorization = authorization;
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, ResentlyBean item) {
        // Header rows only carry a date string; they have no file.
        helper.setText(R.id.tv_date,item.getDate());
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ResentlyBean item) {
        AbsFile data = item.getAbsFile();
        // Item rows are expected to hold a file, since its fields are read without a null check.
        helper.setVisible(R.id.iv_collect, data.isCollect());
        TextView tv_file_name = (TextView) helper.getView(R.id.tv_file_name);
        TextView tv_file_time = (TextView) helper.getView(R.id.tv_file_time);
        ImageView iv_thumbnail = (ImageView) helper.getView(R.id.iv_thumbnail);
        TextView tv_size = (TextView) helper.getView(R.id.tv_size);
        ImageView iv_nonexist = (ImageView) helper.getView(R.id.iv_nonexist);
        final RelativeLayout rl_select_small = (RelativeLayout) helper.getView(R.id.rl_select_small);
        RelativeLayout rl_select_big = (RelativeLayout) helper.getView(R.id.rl_select_big);

        // An empty node path shows the nonexistent marker over the row.
        if (TextUtils.isEmpty(data.getNodePath())) {
            iv_nonexist.setVisibility(View.VISIBLE);
        } else {
            iv_nonexist.setVisibility(View.GONE);
        }

        // Cancels any pending Glide load on this reused view before a new icon or load is set.
        GlideApp.with(BaseApplication.getThis()).clear(iv_thumbnail);
        // Folders hide the size text; files show their formatted size; anything else gets the
        // folder icon.
        if (data.isDirectory()) {
            tv_size.setVisibility(View.GONE);
            iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(data));
        } else if (data.isFile()) {

            tv_size.setVisibility(View.VISIBLE);
            String size = FileUtil_lenovo.getSizeFormat(data.getFileSize());
            tv_size.setText(size);

            int fileExtension = FileUtil_lenovo.getFileExtension(data);
            int defaultRes = FileUtil_lenovo.getResIdForExtension(data);
            // Only these extension codes get a loaded thumbnail; other files show their static
            // icon.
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
                //本地文件，直接读文件
                if (data.isLocalFile()) {
                    GlideApp.with(BaseApplication.getThis())
                            .load(data.getNodePath())
                            .override(ScreenUtil.dp2px(getContext(), 45), ScreenUtil.dp2px(getContext(), 45))//大小
                            .into(iv_thumbnail);

                } else {
                    // For remote files, an empty thumbnail path falls back to the file's own node
                    // path, and either path is appended to the server's WebDAV base address.
                    String imagePath = data.getThumbnail();
                    if(TextUtils.isEmpty(imagePath)){
                        imagePath = data.getNodePath();
                    }
                    GlideUrl glideUrl_thumbnail = new GlideUrl(CommonData.getServerUrlWebdavPort() + imagePath, new LazyHeaders.Builder()
                            .addHeader("Authorization", authorization)
                            .build());
                    GlideApp.with(BaseApplication.getThis())
                            .load(glideUrl_thumbnail)
                            .placeholder(defaultRes)//默认显示图
                            .override(ScreenUtil.dp2px(getContext(), 45), ScreenUtil.dp2px(getContext(), 45))//大小
                            .into(iv_thumbnail);

                }
            } else {
                iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(data));
            }

        } else {
            iv_thumbnail.setImageResource(R.drawable.folder);
        }

        // A null name is shown as the text "null", and one trailing separator is trimmed, so
        // "Photos/" shows as "Photos".
        String fileName = data.getFileName();
        if (fileName == null) {
            fileName = "null";
        }
        if (fileName.endsWith(File.separator)) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        adjustText(tv_file_name, fileName);

        // A zero file time leaves the time blank; any other value is multiplied by 1000 before
        // formatting.
        if (data.getFileTime() == 0) {
            tv_file_time.setText("");
        } else {
            tv_file_time.setText(TimeUtil.getModifyTimeFormat(data.getFileTime() * 1000));
        }

        // Tapping the small box switches the shared mode to 1 and toggles this file. All-selected
        // is set when the selection count equals the number of file rows.
        rl_select_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将模式设置为多选
                MySubjects.getInstance().getModeSubject().setMode(1);
                MySubjects.getInstance().getModeSubject().Notify();

                //点击条目，将条目添加至选中列表
                MySubjects.getInstance().getSelectFileSubject().toggle(item.getAbsFile());
                // Header rows are skipped, so with 3 headers and 5 files the count is 5, and
                // selecting all 5 sets the all-selected flag.
                int fileCount = 0;
                for (ResentlyBean bean : getData()) {
                    if (!bean.isHeader()) {
                        fileCount++;
                    }
                }
                boolean isAllSelected = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == fileCount;
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(isAllSelected);
                MySubjects.getInstance().getSelectFileSubject().Notify();
                // The whole list is redrawn because the mode change can alter the box shown on
                // every row, not only this one.
                AdapterResentList.this.notifyDataSetChanged();
            }
        });

        // In mode 0 every row shows the small box. In any other mode, only files in the shared
        // selection show the big box.
        if (MySubjects.getInstance().getModeSubject().getMode() == 0) {
            rl_select_big.setVisibility(View.GONE);
            rl_select_small.setVisibility(View.VISIBLE);
        } else {
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().contains(item.getAbsFile())) {
                rl_select_big.setVisibility(View.VISIBLE);
                rl_select_small.setVisibility(View.GONE);
            } else {
                rl_select_big.setVisibility(View.GONE);
                rl_select_small.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shortens the name to fit one line within half the screen width; for a 1080-pixel-wide screen
     * the limit is 540. The width is cached in fileNameMaxWidth after the first call.
     */
    private void adjustText(TextView tv_file_name, String fileName) {

        if (fileNameMaxWidth < 0) {
            fileNameMaxWidth = ScreenUtil.getScreenWidth(getContext()) / 2;//最大宽度为屏幕宽度的一半
        }
        String adjustedText = TextUtil.getAdjustedMultiLineText(tv_file_name.getPaint(), fileName, fileNameMaxWidth, 1);
        tv_file_name.setText(adjustedText);
    }

}
