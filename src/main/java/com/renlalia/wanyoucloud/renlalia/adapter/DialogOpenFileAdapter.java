/*
 * Lists the apps that can open a file as icon-and-label rows built from ResolveInfo entries. It
 * marks rows through a parallel Boolean list and reports taps to an OnItemClickListener. The
 * Boolean list and the listener are read while rows are bound, so changes to them appear only in
 * rows bound afterwards.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;

import java.util.ArrayList;
import java.util.List;

public class DialogOpenFileAdapter extends RecyclerView.Adapter<DialogOpenFileAdapter.ViewHolder> implements View.OnClickListener {


    private static final String TAG = "RecordsAdapter";
    /**
     * Row data; each entry's activityInfo supplies the icon and the label, both loaded through pm.
     */
    private List<ResolveInfo> mList;
    /**
     * Parallel to mList by position: true paints that row's icon background in dialog_openfile and
     * false in white, while null leaves the background untouched.
     */
    private List<Boolean> list;
    private ArrayList<Integer> integers;
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    /**
     * Taken from mContext in the constructor and reused for every loadIcon and loadLabel call.
     */
    private PackageManager pm;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_open_file, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public DialogOpenFileAdapter(List<ResolveInfo> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
        pm = mContext.getPackageManager();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // 该方法绑定数据
        holder.open_file_icon.setImageDrawable(mList.get(position).activityInfo.loadIcon(pm));
        holder.open_file_name.setText(mList.get(position).activityInfo.loadLabel(pm));
        // When set, list needs at least as many entries as mList, or get(position) throws
        // IndexOutOfBoundsException.
        if (list != null) {
            if (list.get(position)) {
                holder.open_file_icon.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_openfile));
            } else {
                holder.open_file_icon.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            }
        }
        // The listener is attached on each bind, so rows bound before setOnItemClickListener have
        // no click handler until they are rebound. The position passed is the one captured at bind
        // time.
        if (onItemClickListener != null) {
            holder.open_file.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    onItemClickListener.onClick(v, position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // 返回Item总条数
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        //定义内部控件

        ImageView open_file_icon;
        TextView open_file_name;
        ConstraintLayout open_file;

        public ViewHolder(View view) {
            super(view);
            //绑定控件
            open_file_icon = view.findViewById(R.id.adapter_open_file_icon);
            open_file_name = view.findViewById(R.id.adapter_open_file_name);
            open_file = view.findViewById(R.id.adapter_open_file);

        }
    }

    @Override
    public void onClick(View v) {

    }

    public List<Boolean> getList() {
        return list;
    }

    /**
     * Only stores the list; the caller must trigger a rebind, such as notifyDataSetChanged, before
     * the colours change.
     */
    public void setList(List<Boolean> list) {
        this.list = list;
    }


    /**
     * Replaces the row data without notifying, so getItemCount and the rows reflect it only after
     * the caller notifies.
     */
    public void setmList(List<ResolveInfo> mList) {
        this.mList = mList;
    }

    public void setIntegers(ArrayList<Integer> integers) {
        this.integers = integers;
    }

}
