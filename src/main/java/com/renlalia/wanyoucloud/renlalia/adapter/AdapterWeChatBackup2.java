/*
 * Binds a list of files into RecyclerView rows that show the name, size, formatted time, a type
 * icon or Glide thumbnail, a backed-up marker and a selection toggle. getItemCount reports one row
 * more than the list. onBindViewHolder hides the content of that extra row and removes its
 * listeners. Whether a tap opens or selects depends on the selected-file count held by MySubjects,
 * and every tap goes to the FileCommonClick set through setOnItemClickListener. The selected set
 * is handed in through setSelect and read on each bind to choose the big or small tick.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.backup.WechatBackUp;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class AdapterWeChatBackup2 extends RecyclerView.Adapter<AdapterWeChatBackup2.ViewHolder> implements View.OnClickListener{
    private static final String TAG = "BackupWeChatAdapter";
    private Context mContext;
    /**
     * Read on every bind and every click. setmList swaps this reference without notifying
     * RecyclerView.
     */
    private List<AbsFile> mList;
    private FileCommonClick OnItemClickListener_r;
    /**
     * Files drawn as selected. Membership is decided by AbsFile equality and hashCode. setSelect
     * stores the caller's own set here, so changes the caller makes show at the next bind.
     */
    private HashSet<AbsFile> select = new HashSet<>();
    private String type = "";

    public AdapterWeChatBackup2(List<AbsFile> list, Context context) {
        mList = list;
        mContext = context;
    }

    public void setOnItemClickListener(FileCommonClick click) {
        OnItemClickListener_r = click;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wechat_backup2,
                parent,
                false);
        return new ViewHolder(view);
    }

    public List<AbsFile> getmList(){
        return mList;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions at or past the list size belong to the extra row added by getItemCount. For
        // example, with 3 files, position 3 takes the else branch.
        if (mList.size() > position) {
            final AbsFile file = mList.get(position);
            // The backed-up label shows only when this file's node path appears in the list kept
            // by the WechatBackUp singleton.
            if (WechatBackUp.getInstance().getList().contains(file.getFullPath().nodePath()))
                holder.tv_file_backup.setVisibility(View.VISIBLE);
            else
                holder.tv_file_backup.setVisibility(View.GONE);
            holder.ll_start.setVisibility(View.VISIBLE);
            holder.tv_file_size.setText(readableFileSize(file.getFileSize()));
            holder.adapter_wechat_name.setText(file.getFileName());
            // The pattern comes from a string resource. getFileTime is passed to Date unchanged,
            // so it is read as milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat(mContext.getString(R.string.data_simple));
            String date = dateFormat.format(new Date(file.getFileTime()));
            holder.adapter_wechat_time.setText(date);
            // Clears any pending Glide request first, so a load started for this view's earlier
            // file cannot land on the recycled row.
            GlideApp.with(mContext).clear(holder.adapter_wechat_img);
            // Sets a default icon for the extension. Every switch branch below replaces it, either
            // with a fixed drawable or with a Glide load.
            holder.adapter_wechat_img.setImageResource(FileUtil_lenovo.getResIdForExtension(file));
            // icon chosen by the extension type code
            switch (FileUtil_lenovo.getFileExtensionImage(file)){
                case 0:
                    holder.adapter_wechat_img.setImageResource(R.drawable.list_file_file);
                    break;
                case 1:
                    holder.adapter_wechat_img.setImageResource(R.drawable.list_file_html);
                    break;
                case 2:
                    holder.adapter_wechat_img.setImageResource(R.drawable.list_file_ppt);
                    break;
                case 3:
                case 4:
                    holder.adapter_wechat_img.setImageResource(R.drawable.list_file_text);
                    break;
                case 11:
                case 58:
                case 59:
                case 60:
                case 61:
                    // Loads the local file at the node path as the thumbnail and shows
                    // backup_video until the image arrives.
                    GlideApp.with(mContext).load(new File(file.getFullPath().nodePath()))
                            .placeholder(R.drawable.backup_video)
                            .into(holder.adapter_wechat_img);
                    break;
                case 12:
                case 62:
                case 63:
                case 64:
                    holder.adapter_wechat_img.setImageResource(R.drawable.list_file_music);
                    break;
                case 13:
                case 65:
                case 66:
                case 67:
                case 68:
                    holder.adapter_wechat_img.setImageResource(R.drawable.list_file_moive);
                    break;
                default:
                    holder.adapter_wechat_img.setImageResource(R.drawable.list_file_file);
                    break;


            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the layout position at click time, so onItemClick gets the row the
                    // item occupies now.
                    final int layoutPosition = holder.getLayoutPosition();
                    // With nothing selected, a tap is an open. Once anything is selected, taps go
                    // to onSelectClick with the position and file captured at bind time. Every
                    // callback in this adapter passes 1 as its last argument.
                    if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 0) {
                        if (OnItemClickListener_r != null) {
                            OnItemClickListener_r.onItemClick(holder.itemView,
                                    layoutPosition,
                                    mList.get(layoutPosition),
                                    1);
                        }

                    } else {
                        if (OnItemClickListener_r != null) {
                            OnItemClickListener_r.onSelectClick(holder.itemView,
                                    position,
                                    file,
                                    1);
                        }

                    }


                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final int layoutPosition = holder.getLayoutPosition();
                    // Reports the layout position and the current list element. Returning false
                    // leaves the long press unconsumed, so Android can still deliver a click on
                    // release.
                    OnItemClickListener_r.onItemLongClick(holder.itemView,
                            layoutPosition,
                            mList.get(layoutPosition),
                            1);
                    return false;
                }
            });
            // The selection area is shown on every content row. Only the choice of tick image
            // depends on whether the file is in select.
            holder.iv_select.setVisibility(View.VISIBLE);
            if (select.contains(file)) {
                holder.iv_select_big.setVisibility(View.VISIBLE);
                holder.iv_select_small.setVisibility(View.GONE);
            } else {
                holder.iv_select_big.setVisibility(View.GONE);
                holder.iv_select_small.setVisibility(View.VISIBLE);
            }
            // A tap on the tick area goes straight to onSelectClick, whatever the selection count.
            holder.iv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (OnItemClickListener_r != null) {
                        OnItemClickListener_r.onSelectClick(holder.itemView,
                                position,
                                file,
                                1);
                    }
                }
            });
        } else {
            // For the extra row, listeners are removed and the content block is hidden, so the row
            // is blank and does not respond to taps.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            holder.ll_start.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row past the list: 5 files give 6 rows. A null list gives 0 rows.
        return mList == null ? 0 : mList.size() + 1;
    }

    @Override
    public void onClick(View view) {

    }
    /**
     * Field names do not match the view ids. For example, adapter_wechat_name holds tv_file_name
     * and adapter_wechat_img holds iv_thumbnail.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView adapter_wechat_name;
        TextView adapter_wechat_time;
        ImageView adapter_wechat_img;
        TextView tv_file_backup;
        RelativeLayout iv_select;
        ImageView iv_select_big;
        ImageView iv_select_small;
        TextView tv_file_size;
        LinearLayout ll_start;

        public ViewHolder(View view) {
            super(view);
            adapter_wechat_name = (TextView) view.findViewById(R.id.tv_file_name);
            adapter_wechat_time = (TextView) view.findViewById(R.id.tv_file_time);
            adapter_wechat_img =  view.findViewById(R.id.iv_thumbnail);
            tv_file_backup = (TextView) view.findViewById(R.id.tv_file_backup);
            tv_file_size = (TextView) view.findViewById(R.id.tv_file_size);
            iv_select = (RelativeLayout) view.findViewById(R.id.iv_select);
            iv_select_big = (ImageView) view.findViewById(R.id.iv_select_big);
            iv_select_small = (ImageView) view.findViewById(R.id.iv_select_small);
            ll_start = view.findViewById(R.id.ll_start);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setmList (List<AbsFile> list) {mList = list;}

    public void setSelect (HashSet<AbsFile> list) {select = list;}

    public HashSet<AbsFile> getSelect() {return select;}




    /**
     * Picks the unit from the base-1024 logarithm and prints at most one decimal. For 1536 the log
     * ratio is about 1.06, which gives 1 group, so 1536/1024 = 1.5 and the result is "1.5 KB". For
     * 500 the result is "500 B". Zero or a negative size returns "0" with no unit.
     */
    public static String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


}
