/*
 * Binds a list of shared-link files into RecyclerView rows and turns row taps into selection
 * changes. Each bind fills the row's time from the underlying link record, picks an icon by
 * extension, fits the name to one line of half the screen width, and shows the big or small select
 * marker. Which marker shows depends on the selection and mode subjects shared through MySubjects.
 * A tap toggles that file in the select-file subject, recomputes the all-selected flag from the
 * selected count against the list size, and notifies. It then sets and notifies mode 1 while
 * anything is selected, or mode 2 when nothing is.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.adapters.ShareFileAdapter;
import cn.fentelin.unetworking.transport.model.bean.ShareLinkListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;

import java.io.File;
import java.util.List;

public class AdapterShareLinkList extends RecyclerView.Adapter<AdapterShareLinkList.MyTVHolder> {
    private FileCommonClick onItemClickListener;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private String authorization;
    /**
     * The list is held by reference, and getItemCount and the all-selected check both read its
     * current size, so changes to it need a notify call on this adapter to stay in step.
     */
    private List<AbsFile> data;
    private static final int DP_TEXT_FILE_NAME_WIDTH = 110;
    /**
     * -1 means not yet measured; adjustText computes the limit once from the screen width and
     * reuses it for every later row.
     */
    private int fileNameMaxWidth = -1;

    public AdapterShareLinkList(Context mContext, List<AbsFile> data, String authorization) {
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.data = data;
        this.authorization = authorization;
    }

    @Override
    public AdapterShareLinkList.MyTVHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new MyTVHolder(mLayoutInflater.inflate(R.layout.item_collect_adapter_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyTVHolder holder, final int position) {
        final AbsFile absFile = data.get(position);
        if (absFile instanceof ShareFileAdapter) {
            // The cast assumes every ShareFileAdapter wraps a ShareLinkListData.LinkListBean; any
            // other origin type would throw ClassCastException here.
            ShareLinkListData.LinkListBean originFile = (ShareLinkListData.LinkListBean) absFile.getOriginFile();
            if (originFile != null) {
                String time = originFile.getTime();
                holder.tv_time.setText(time);
            } else {
                // Clearing the time on every other path keeps a recycled holder from showing the
                // previous row's time.
                holder.tv_time.setText("");
            }
        } else {
            holder.tv_time.setText("");
        }


        holder.iv_collect.setVisibility(View.GONE);

        // A fresh listener is set on each bind so it captures the file bound at this position,
        // which is why absFile is final.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySubjects.getInstance().getSelectFileSubject().toggle(absFile);
                // All-selected is true only when the counts match: 5 of 5 selected sets it, and
                // toggling one off gives 4 of 5 and clears it.
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == data.size());
                MySubjects.getInstance().getSelectFileSubject().Notify();

                // Mode is set after the selection notify, so mode listeners see the updated
                // selection; any selection gives 1 and none gives 2.
                if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 0) {
                    MySubjects.getInstance().getModeSubject().setMode(1);
                    MySubjects.getInstance().getModeSubject().Notify();
                } else {
                    MySubjects.getInstance().getModeSubject().setMode(2);
                    MySubjects.getInstance().getModeSubject().Notify();
                }

            }
        });


        holder.mTvSize.setVisibility(View.GONE);

        // 消除缩略图复用
        holder.iv_thumbnail.setTag(null);

        int resid = FileUtil_lenovo.getResIdForExtension(absFile);

        holder.iv_thumbnail.setImageResource(resid);

        String originname = absFile.getFileName();
        // A null name is shown as the literal text "null", so the endsWith check below cannot
        // throw.
        if (originname == null) originname = "null";
        // A single trailing separator is dropped, so "docs/" displays as "docs", while a name of
        // just "/" becomes empty.
        if (originname.endsWith(File.separator)) originname = originname.substring(0, originname.length() - 1);
        // 调整文件名
        adjustText(holder.tv_name, originname);

        // In mode 0 every row shows the small marker whatever is selected. In any other mode the
        // big marker marks rows whose file is in the selected set, matched by contains and so by
        // the file's equals.
        if (MySubjects.getInstance().getModeSubject().getMode() == 0) {
            holder.rl_select_big.setVisibility(View.GONE);
            holder.rl_select_small.setVisibility(View.VISIBLE);
        } else {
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

    public void setOnItemClickListener(FileCommonClick listener) {
        onItemClickListener = listener;
    }


    /**
     * Holds each child view looked up once per inflated row, so rebinding does not search the view
     * tree again.
     */
    class MyTVHolder extends RecyclerView.ViewHolder {

        TextView tv_name;

        TextView tv_time;


        RelativeLayout rl_select_big;

        RelativeLayout rl_select_small;


        ImageView iv_thumbnail;
        ImageView iv_collect;
        TextView mTvSize;

        public MyTVHolder(View itemView) {
            super(itemView);
            iv_thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tv_name = itemView.findViewById(R.id.tv_file_name);
            tv_time = itemView.findViewById(R.id.tv_file_time);
            rl_select_small = itemView.findViewById(R.id.rl_select_small);
            rl_select_big = itemView.findViewById(R.id.rl_select_big);
            iv_collect = itemView.findViewById(R.id.iv_collect);
            mTvSize=itemView.findViewById(R.id.tv_size);
        }
    }

    // 调整文本,宽度上限为屏幕宽度的一半,显示一行
    private void adjustText(TextView textView, String text) {
        if (fileNameMaxWidth < 0) {
            fileNameMaxWidth = ScreenUtil.getScreenWidth(mContext) / 2;
        }
        // TextUtil fits the name to at most one line within the limit; on a 1080 px wide screen
        // that limit is 540 px.
        textView.setText(TextUtil.getAdjustedMultiLineText(textView.getPaint(), text, fileNameMaxWidth, 1));
    }
}
